/*
 * Maps a share platform to its handler, loading each platform's class by name so only the platform
 * classes present at runtime are needed. Each case looks up a constructor taking an Activity and a
 * ShareCallback and calls it with the given arguments. Any reflection failure is printed and
 * replaced by a NoOpShare, so the caller still gets a handler that reports failure through the
 * callback.
 */
package com.baidu.game.publish.base.share;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ShareFactory {
    public enum SharePlatform {
        Facebook,
        Google,
        Wechat,
        Twitter, QQ, Weibo
    }

    public enum ShareType {
        Photo,  Link
    }

    public static ShareHandler createShareHandler(Activity activity, SharePlatform platform, ShareCallback callback) {

        try {
            // Switching on a null platform throws NullPointerException, which none of the catches
            // below handle.
            switch (platform) {
                case Facebook:
                    Class<?> clazz = Class.forName("com.baidu.game.publish.share.FacebookShare");
                    // getDeclaredConstructor also finds non-public constructors; if one cannot be
                    // accessed, newInstance throws IllegalAccessException and the factory falls
                    // back to NoOpShare.
                    Constructor<?> constructor = clazz.getDeclaredConstructor(Activity.class, ShareCallback.class);

                    return (ShareHandler) constructor.newInstance(activity, callback);
                case Google:
                    clazz = Class.forName("com.baidu.game.publish.share.GoogleShare");
                    constructor = clazz.getDeclaredConstructor(Activity.class, ShareCallback.class);

                    return (ShareHandler) constructor.newInstance(activity, callback);
                case Wechat:
                    clazz = Class.forName("com.baidu.game.publish.share.WechatShare");
                    constructor = clazz.getDeclaredConstructor(Activity.class, ShareCallback.class);

                    return (ShareHandler) constructor.newInstance(activity, callback);
                case Twitter:
                    clazz = Class.forName("com.baidu.game.publish.share.TwitterShare");
                    constructor = clazz.getDeclaredConstructor(Activity.class, ShareCallback.class);

                    return (ShareHandler) constructor.newInstance(activity, callback);
                case QQ:
                    clazz = Class.forName("com.baidu.game.publish.share.QQShare");
                    constructor = clazz.getDeclaredConstructor(Activity.class, ShareCallback.class);

                    return (ShareHandler) constructor.newInstance(activity, callback);
                case Weibo:
                    clazz = Class.forName("com.baidu.game.publish.share.WeiboShare");
                    constructor = clazz.getDeclaredConstructor(Activity.class, ShareCallback.class);

                    return (ShareHandler) constructor.newInstance(activity, callback);
                default:
                    return new NoOpShare(activity, callback);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // The platform constructor itself threw; its exception is the cause of this one.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // The named platform class is not on the classpath of this build.
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions; the handler then fails every share
        // request immediately.
        return new NoOpShare(activity, callback);
    }
}
