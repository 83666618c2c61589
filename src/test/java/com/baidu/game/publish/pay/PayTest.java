package com.baidu.game.publish.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayAccount;
import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.publish.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Locale;

/** The game pays an order through Google Play (BDGameSDK.pay). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private GameDriver driver;
    private final Locale locale = Locale.getDefault();

    /** Starts the game on a server with the given guest-pay setting and logs a guest in. */
    static GameDriver startAsGuest(String allowGuestPay, boolean login) {
        ExampleGameActivity.loginAfterInit = false;
        try {
            StubServer server = new StubServer();
            server.config().allowGuestPay = allowGuestPay;
            GameDriver driver = new GameDriver(server.start());
            if (login) {
                BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
                driver.await(BDGameSDK::isLogined);
                driver.closeAnnouncement();
            }
            return driver;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            ExampleGameActivity.loginAfterInit = true;
        }
    }

    static PayOrderInfo order(String serial, int type) {
        PayOrderInfo orderInfo = new PayOrderInfo();
        orderInfo.setCooperatorOrderSerial(serial);
        orderInfo.setCpUid(BDGameSDK.getLoginUid());
        orderInfo.setProductName("gems");
        orderInfo.setProductId("gems_" + type);
        orderInfo.setExtInfo("{\"role\":\"r1\"}");
        orderInfo.productType = type;
        return orderInfo;
    }

    /** Pays as the game does, a while after any earlier pay (the SDK drops repeats within 1 s). */
    static boolean pay(GameDriver driver, PayOrderInfo orderInfo, String call) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        return BDGameSDK.pay(driver.game, orderInfo, "game-ext", driver.game.answer(call));
    }

    static String message(GameDriver driver, String call) {
        String line = null;
        for (String answer : driver.game.answers) {
            if (answer.startsWith(call + " ")) {
                line = answer;
            }
        }
        return line.substring(line.indexOf(' ', call.length() + 1) + 1);
    }

    @After
    public void tearDown() {
        PlayAccount.reset();
        Locale.setDefault(locale);
        driver.stop();
    }

    @Test
    public void unpaidFlowOfEachTypeCancelsAfterTheServerOrder() {
        driver = startAsGuest("1", true);
        int[] types = {1, 2, 4};
        for (int type : types) {
            assertTrue(pay(driver, order("unpaid" + type, type), "pay" + type));
            assertEquals(Integer.valueOf(ResultCode.PAY_CANCEL), driver.awaitAnswer("pay" + type));
        }
        assertEquals(0, driver.server.orderStatus("unpaid1"));
        assertEquals(0, driver.server.orderStatus("unpaid2"));
        assertEquals(0, driver.server.subStatus("unpaid4"));
    }

    @Test
    public void paidOneTimeIsVerifiedAndConsumed() {
        driver = startAsGuest("1", true);
        PlayAccount.pays(true);
        PlayAccount.price("gems_1", BillingClient.SkuType.INAPP, "USD", 1990000, null);
        pay(driver, order("one1", 1), "pay");
        assertEquals(Integer.valueOf(ResultCode.PAY_SUCCESS), driver.awaitAnswer("pay"));
        assertEquals(1, driver.server.orderStatus("one1"));
        assertEquals(0, PlayAccount.owned());
    }

    @Test
    public void paidForeverIsVerifiedAndKeptOwned() {
        driver = startAsGuest("1", true);
        PlayAccount.pays(true);
        pay(driver, order("forever1", 2), "pay");
        assertEquals(Integer.valueOf(ResultCode.PAY_SUCCESS), driver.awaitAnswer("pay"));
        assertEquals(1, driver.server.orderStatus("forever1"));
        assertEquals(1, PlayAccount.owned());
    }

    @Test
    public void paidSubscriptionStartsOnTheServer() {
        driver = startAsGuest("1", true);
        PlayAccount.pays(true);
        PlayAccount.price("gems_4", BillingClient.SkuType.SUBS, "USD", 4990000, "P1M");
        pay(driver, order("sub1", 4), "pay");
        assertEquals(Integer.valueOf(ResultCode.PAY_SUCCESS), driver.awaitAnswer("pay"));
        assertEquals(1, driver.server.subStatus("sub1"));
    }

    @Test
    public void ordersThatFailTheChecksAreRefusedWithTheirMessage() {
        driver = startAsGuest("1", false);
        assertFalse(pay(driver, order("nouser", 1), "nouser"));
        driver.await(() -> true);
        BDGameSDK.loginAuto(driver.game, driver.game.answer("login"));
        driver.await(BDGameSDK::isLogined);
        driver.closeAnnouncement();
        PayOrderInfo badSerial = order("bad serial", 1);
        PayOrderInfo notJson = order("notjson", 1);
        notJson.setExtInfo("role=r1");
        PayOrderInfo array = order("array", 1);
        array.setExtInfo("[\"r1\"]");
        PayOrderInfo noProduct = order("noproduct", 1);
        noProduct.setProductId("");
        assertFalse(pay(driver, badSerial, "serial"));
        assertFalse(pay(driver, notJson, "json"));
        assertFalse(pay(driver, array, "array"));
        assertFalse(pay(driver, noProduct, "product"));
        String[][] expected = {{"nouser", "bdp_sdk_pay_error_6"}, {"serial", "bdp_sdk_pay_error_5"},
                {"json", "bdp_sdk_pay_error_8"}, {"array", "bdp_sdk_pay_error_8"}, {"product", "bdp_sdk_pay_error_2"}};
        for (String[] callAndMessage : expected) {
            assertEquals(callAndMessage[0], Integer.valueOf(ResultCode.PAY_FAIL), driver.game.last(callAndMessage[0]));
            assertEquals(callAndMessage[0], driver.game.getString(ResourceUtils.getStringId(driver.game, callAndMessage[1])), message(driver, callAndMessage[0]));
        }
    }

    @Test
    public void guestBindsBeforePayingWhereTheServerSaysSo() {
        driver = startAsGuest("0", true);
        assertTrue(pay(driver, order("guest1", 1), "pay1"));
        driver.awaitScreen(BindPhoneActivity.class);
        driver.back();
        assertEquals(Integer.valueOf(ResultCode.PAY_CANCEL), driver.awaitAnswer("pay1"));
        assertEquals(-1, driver.server.orderStatus("guest1"));
        pay(driver, order("guest2", 1), "pay2");
        driver.awaitScreen(BindPhoneActivity.class);
        driver.await(() -> viewShown("bind_et_phone"));
        ((EditText) driver.view("bind_et_phone")).setText("5550002");
        driver.click("btn_next");
        driver.await(() -> viewShown("et_code"));
        ((EditText) driver.view("et_code")).setText(driver.server.smsCode("+1", "5550002"));
        driver.click("btn_submit");
        driver.await(() -> viewShown("btn_confirm"));
        driver.click("btn_confirm");
        assertEquals(Integer.valueOf(ResultCode.PAY_CANCEL), driver.awaitAnswer("pay2"));
        assertEquals(0, driver.server.orderStatus("guest2"));
    }

    @Test
    public void japaneseAgeLimitDialogsEndThePayment() {
        Locale.setDefault(Locale.JAPAN);
        driver = startAsGuest("1", true);
        driver.server.config().payAgeLimit = true;
        PlayAccount.price("gems_1", BillingClient.SkuType.INAPP, "JPY", 6000000000L, null);
        pay(driver, order("age1", 1), "pay1");
        driver.await(() -> driver.top() instanceof CashierDeskActivity && viewShown("teenage_age_item"));
        ((LinearLayout) driver.view("teenage_age_item")).getChildAt(0).performClick();
        driver.click("age_button_ok");
        assertEquals(Integer.valueOf(ResultCode.PAY_FAIL), driver.awaitAnswer("pay1"));
        pay(driver, order("age2", 1), "pay2");
        driver.await(() -> driver.top() instanceof CashierDeskActivity && viewShown("button_ok"));
        driver.click("button_ok");
        assertEquals(Integer.valueOf(ResultCode.PAY_FAIL), driver.awaitAnswer("pay2"));
        assertEquals(-1, driver.server.orderStatus("age2"));
    }

    private boolean viewShown(String id) {
        try {
            return driver.view(id).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }
}
