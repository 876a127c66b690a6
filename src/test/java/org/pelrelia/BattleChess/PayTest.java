package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.syrerel.platform.WebViewActivity;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Test;

public class PayTest extends OnDevice {
    @Test
    public void channelPayIsUnpaidByDefault() throws Exception {
        channelLogin();
        // With no setNextPayResult call the pay stays unpaid, since Device.resetApp sets
        // BDGameSDK's nextPayResult to its UNPAID value.
        run("qiHooMobilePay 6 pkg1 Gold");
        assertEquals("0", lua("on_inAppPurchases"));
        assertShown("toast 支付失败：unpaid");
    }

    @Test
    public void channelPayPaidByTheTestsCallGivesOne() throws Exception {
        channelLogin();
        BDGameSDK.setNextPayResult(0);
        run("mobilePay 6 pkg1 Gold desc code");
        assertEquals("1", lua("on_inAppPurchases"));
        assertTrue(shown.stream().anyMatch(line -> line.startsWith("toast 支付成功:401")));

        run("xiaomiMobilesPay 6 pkg1", "lenovoMobilePay 6 pkg1 p1");
        // Exactly two (0) calls are expected: the paid call above reported 1, and each of the two
        // later pays reports 0.
        assertEquals(2, lua().stream().filter(c -> c.equals("on_inAppPurchases(0)")).count());
    }

    @Test
    public void orderRefusedByTheServerGivesDataErrorToast() throws Exception {
        channelLogin();
        run("mmMobilesPay 6");
        assertShown("toast 数据异常，请稍后再试");
        assertEquals("0", lua("on_inAppPurchases"));
    }

    @Test
    public void withoutChannelSessionNoOrderIsAskedFor() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "qiHooMobilePay 6 pkg1 Gold");
        // A platform account login alone gives no channel session, so the callback never runs.
        assertNull(lua("on_inAppPurchases"));
    }

    @Test
    public void webPayReportsThePageResultWhenThePlayerLeaves() throws Exception {
        channelLogin();
        run("webMobilePay pkg1");
        assertTrue(device.top() instanceof WebViewActivity);
        assertShown("web " + System.getProperty("platform.url") + "/103/?sessionid=" + platform().getSessionID()
                + "&packageid=pkg1");
        // Success and then failure gives 1, so the first result is the one that counts. Further
        // down, failure gives 2, leaving with no result gives 4, and a link without the slash
        // before ? still works.
        run("go sccmd://PAY_RESULT/?type=success&msg=ok", "go sccmd://PAY_RESULT/?type=failure&msg=late", "back");
        assertEquals("1", lua("on_inAppPurchases"));

        run("webMobilePay pkg1", "go sccmd://PAY_RESULT/?type=failure&msg=no", "tap 返回");
        assertEquals("2", lua("on_inAppPurchases"));

        run("webMobilePay pkg1", "back");
        assertEquals("4", lua("on_inAppPurchases"));

        run("webMobilePay pkg1", "go sccmd://PAY_RESULT?type=success&msg=ok", "back");
        assertEquals("1", lua("on_inAppPurchases"));
    }

    @Test
    public void loggedOutWebPayOpensNoPage() throws Exception {
        run("initUnitedPlatform 0", "webMobilePay pkg1");
        assertShown("toast 请先登录");
        assertFalse(device.top() instanceof WebViewActivity);
    }
}
