package com.baidu.game.publish.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayAccount;
import com.baidu.game.example.GameDriver;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.pay.model.SubOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game lists the user's active subscriptions (BDGameSDK.getSubList). */
@RunWith(RobolectricTestRunner.class)
public class SubListTest {

    private GameDriver driver;
    private final Map<String, List<SubOrder>> lists = new HashMap<>();

    @After
    public void tearDown() {
        PlayAccount.reset();
        driver.stop();
    }

    private IResponse<List<SubOrder>> answer(final String call) {
        return (code, msg, list) -> {
            driver.game.answer(call).onResponse(code, msg, null);
            lists.put(call, list);
        };
    }

    @Test
    public void activeSubscriptionsAreListedAndFilteredByType() {
        driver = PayTest.startAsGuest("1", true);
        PlayAccount.pays(true);
        PlayAccount.price("gems_4", BillingClient.SkuType.SUBS, "USD", 4990000, "P1M");
        PayTest.pay(driver, PayTest.order("sub1", 4), "pay");
        driver.awaitAnswer("pay");
        BDGameSDK.getSubList(driver.game, answer("all"));
        BDGameSDK.getSubList(driver.game, PayOrderInfo.ProductType.SUBS, answer("subs"));
        BDGameSDK.getSubList(driver.game, PayOrderInfo.ProductType.ONETIME, answer("onetime"));
        assertEquals(Integer.valueOf(0), driver.awaitAnswer("all"));
        driver.awaitAnswer("subs");
        driver.awaitAnswer("onetime");
        assertEquals(1, lists.get("all").size());
        assertEquals("gems_4", lists.get("all").get(0).getSubProductId());
        assertEquals("sub1", lists.get("subs").get(0).getCpOrderId());
        assertEquals(0, lists.get("onetime").size());
    }

    @Test
    public void withNoUserTheCallIsRefused() {
        driver = PayTest.startAsGuest("1", false);
        assertFalse(BDGameSDK.getSubList(driver.game, answer("all")));
    }
}
