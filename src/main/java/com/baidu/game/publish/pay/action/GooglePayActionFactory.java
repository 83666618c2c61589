/*
 * Starts the pay server requests for the logged-in user. Each request method reads the user id
 * from LoginService and, if it is empty, returns false without sending anything. Otherwise it
 * builds the matching coder from the context, the user id and its own arguments, hands it to a new
 * RequestExecutor with the callback wrapped by MainThreadCallback, and returns true. The boolean
 * therefore tells only whether a request was sent, and the server's answer reaches the caller
 * through the callback.
 */
package com.baidu.game.publish.pay.action;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PayUser;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.pay.coder.PayOrderCoder;
import com.baidu.game.publish.pay.coder.PayOrderStatusCoder;
import com.baidu.game.publish.pay.coder.PayResultCoder;
import com.baidu.game.publish.pay.coder.PaySubListCoder;
import com.baidu.game.publish.pay.coder.PaySubOrderCoder;
import com.baidu.game.publish.pay.coder.SetPayAgeLimitCoder;
import com.baidu.game.publish.pay.model.SubOrder;

import java.util.List;

/**
 * 支付相关接口工厂类
 */

public class GooglePayActionFactory {

    /**
     * 获取当前登录用户对应的支付用户信息，未登录时返回null
     */
    public static PayUser getPayUser(Context context) {
        // Returns null when no login user exists; otherwise the pay user is built from that login
        // user.
        LoginService service = LoginService.getInstance();
        LoginUser loginUser = service.getLoginUser();
        if (loginUser == null) {
            return null;
        } else {
            return PayUser.fromLoginUser(loginUser);
        }
    }

    /**
     * 发起创建订单请求，未登录时返回false
     */
    public static boolean requestCreateOrderCode(Context context, PayOrderInfo orderInfo, ResultCallback<Void> callback) {
        LoginService service = LoginService.getInstance();
        String userId = service.getUserId();
        // A null order becomes an empty PayOrderInfo before the login check, so the coder never
        // receives null, though a request with no order fields set is still sent.
        if (orderInfo == null) {
            orderInfo = new PayOrderInfo();
        }
        // When the user id is empty, the callback is never invoked, so callers must handle the
        // false return themselves.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        PayOrderCoder coder =
                PayOrderCoder.newInstance(context, orderInfo, userId);
        // Each call builds a fresh executor, and the call returns as soon as the request is handed
        // off, before any answer arrives.
        RequestExecutor.create().request(coder, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 发起创建订阅订单请求，未登录时返回false
     */
    public static boolean requestCreateSubCode(Context context, PayOrderInfo orderInfo, ResultCallback<Void> callback) {
        LoginService service = LoginService.getInstance();
        String userId = service.getUserId();
        if (orderInfo == null) {
            orderInfo = new PayOrderInfo();
        }
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        PaySubOrderCoder coder =
                PaySubOrderCoder.newInstance(context, orderInfo, userId);
        RequestExecutor.create().request(coder, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 请求订单支付结果，未登录时返回false
     */
    public static boolean requestPayResult(Context context, PayOrderInfo orderInfo, String subId, ResultCallback<Void> callback) {
        LoginService service = LoginService.getInstance();
        String userId = service.getUserId();
        if (orderInfo == null) {
            orderInfo = new PayOrderInfo();
        }
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        PayResultCoder coder = PayResultCoder.newInstance(context, orderInfo, userId, subId);
        RequestExecutor.create().request(coder, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 查询当前用户订阅商品列表，未登录时返回false
     */
    public static boolean requestSubListByUser(Context context, Integer productType, ResultCallback<List<SubOrder>> callback) {
        // A null product type is sent as an empty goods type, and a value such as 3 is sent as
        // "3".
        String goodsType = "";
        if (productType != null) {
            goodsType = productType + "";
        }
        LoginService service = LoginService.getInstance();
        String userId = service.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        PaySubListCoder coder = PaySubListCoder.newInstance(context, goodsType, userId);
        RequestExecutor.create().request(coder, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 查询订单支付状态，未登录时返回false
     */
    public static boolean checkOrderStatus(Context context, String orderId, ResultCallback<Void> callback) {
        LoginService service = LoginService.getInstance();
        String userId = service.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The order id is passed on as given, with no null or empty check; only the user id is
        // checked.
        PayOrderStatusCoder coder = PayOrderStatusCoder.newInstance(context, userId, orderId);
        RequestExecutor.create().request(coder, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 设置支付年龄限制，未登录时返回false
     */
    public static boolean setPayAgeLimit(Context context, String ageLimit, ResultCallback<String> callback) {
        LoginService service = LoginService.getInstance();
        String userId = service.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        // The age limit text is passed to the coder unchanged, and the callback receives a String
        // result rather than Void.
        SetPayAgeLimitCoder coder = SetPayAgeLimitCoder.newInstance(context, userId, ageLimit);
        RequestExecutor.create().request(coder, MainThreadCallback.wrap(callback));
        return true;
    }
}
