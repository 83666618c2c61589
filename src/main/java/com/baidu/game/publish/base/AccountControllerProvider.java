/*
 * Hands out one cached instance each of five account and authentication controllers, all reached
 * through the singleton returned by getInstance. Each getter first returns its cached controller
 * after pointing it at the caller's ViewControllerManager. Otherwise it tries to build a named
 * implementation class by reflection, passing the manager (and, for authentication, the listener).
 * If loading, construction or the cast fails, it falls back to a built-in class. A reset method
 * clears one cache so the next getter call builds afresh, and the caches are plain fields shared
 * by every caller of the singleton.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.account.m.AccountController;
import com.baidu.game.publish.base.account.m.ChangePasswordController;
import com.baidu.game.publish.base.account.m.DefaultAccountController;
import com.baidu.game.publish.base.account.m.DefaultThirdPartyController;
import com.baidu.game.publish.base.account.m.GuestAccountController;
import com.baidu.game.publish.base.account.m.GuestAccountControllerBase;
import com.baidu.game.publish.base.account.m.ThirdPartyController;
import com.baidu.game.publish.base.authenticate.BaseAuthenticateController;
import com.baidu.game.publish.base.controller.ViewControllerManager;

import java.lang.reflect.Constructor;

public class AccountControllerProvider {

    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * object once another thread has assigned it.
     */
    private static volatile AccountControllerProvider instance = null;

    private AccountController accountController = null;

    private GuestAccountController guestAccountController = null;

    private ThirdPartyController thirdPartyController = null;
    private ChangePasswordController changePasswordController = null;

    private BaseAuthenticateController authenticateController = null;

    /**
     * 私有构造器
     */
    private AccountControllerProvider() {

    }

    /**
     * 返回唯一实例
     */
    public static AccountControllerProvider getInstance() {
        // Double-checked locking: the outer test skips the lock after creation, and the inner test
        // stops two threads that both passed the outer test from each creating an instance.
        if (instance == null) {
            synchronized (AccountControllerProvider.class) {
                if (instance == null) {
                    instance = new AccountControllerProvider();
                }
            }
        }
        return instance;
    }

    public AccountController getAccountController(ViewControllerManager manager) {

        // A cached controller is reused and only its manager is swapped, so whatever it holds from
        // an earlier screen stays until resetAccountController clears it.
        if (accountController != null) {
            accountController.setManager(manager);
            return accountController;
        }

        // Class.forName throws if the class is absent, and the cast throws ClassCastException if
        // it does not implement AccountController. Both are caught and printed, which leaves the
        // field null so the default below is built.
        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.account.phonecode.AutoLoginViewController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(ViewControllerManager.class);
            accountController = (AccountController) constructor.newInstance(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (accountController == null) {
            accountController = new DefaultAccountController(manager);
        }

        return accountController;
    }

    /**
     * After this, the next getAccountController call repeats the reflective lookup with the
     * manager it is then given.
     */
    public void resetAccountController() {
        accountController = null;
    }

    public void release() {
    }

    public GuestAccountController getGuestAccountController(ViewControllerManager manager) {

        if (guestAccountController != null) {
            guestAccountController.setManager(manager);
            return guestAccountController;
        }

        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.account.phonecode.BindPhoneViewController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(ViewControllerManager.class);
            guestAccountController = (GuestAccountController) constructor.newInstance(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback is an anonymous subclass that adds nothing to GuestAccountControllerBase.
        if (guestAccountController == null) {
            guestAccountController = new GuestAccountControllerBase(manager) {
            };
        }

        return guestAccountController;
    }

    public void resetGuestAccountController() {
        guestAccountController = null;
    }

    public ThirdPartyController getThirdPartyController(ViewControllerManager manager) {

        if (thirdPartyController != null) {
            thirdPartyController.setManager(manager);
            return thirdPartyController;
        }

        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.account.phonecode.ChangeBindPhoneViewController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(ViewControllerManager.class);
            thirdPartyController = (ThirdPartyController) constructor.newInstance(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (thirdPartyController == null) {
            thirdPartyController = new DefaultThirdPartyController(manager);

        }

        return thirdPartyController;
    }

    public void resetThirdPartyController() {
        thirdPartyController = null;
    }

    public ChangePasswordController getChangePasswordController(ViewControllerManager manager) {

        if (changePasswordController != null) {
            changePasswordController.setManager(manager);
            return changePasswordController;
        }

        try {
            // The reflective target sits in a different package from the imported
            // ChangePasswordController used as the fallback. The loaded object must still be
            // assignable to the imported type, or the cast fails and the fallback is built.
            Class<?> clazz = Class.forName("com.baidu.game.publish.account.controller.ChangePasswordController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(ViewControllerManager.class);
            changePasswordController = (ChangePasswordController) constructor.newInstance(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (changePasswordController == null) {
            changePasswordController = new ChangePasswordController(manager);
        }

        return changePasswordController;
    }

    public void resetChangePasswordController() {
        changePasswordController = null;
    }


    /**
     * The listener is used only when a new controller is built: a cached controller keeps the
     * listener it was made with, and the fallback below is constructed without one.
     */
    public BaseAuthenticateController getAuthenticateController(ViewControllerManager manager,
                                                             BaseAuthenticateController.AuthenticateListener callback) {
        if (authenticateController != null) {
            authenticateController.setManager(manager);
            return authenticateController;
        }

        try {
            Class<?> clazz = Class.forName("com.baidu.game.publish.base.authenticate.AuthenticateController");
            Constructor<?> constructor = clazz.getDeclaredConstructor(ViewControllerManager.class,
                    BaseAuthenticateController.AuthenticateListener.class);
            authenticateController = (BaseAuthenticateController) constructor.newInstance(manager, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (authenticateController == null) {
            authenticateController = new BaseAuthenticateController(manager);
        }

        return authenticateController;
    }

    public void resetAuthenticateController() {
        authenticateController = null;
    }

}
