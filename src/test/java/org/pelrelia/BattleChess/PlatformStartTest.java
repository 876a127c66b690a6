package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.syrerel.platform.AccountBean;
import cn.syrerel.platform.database.AccountBusiness;

import java.util.Arrays;

import org.junit.Test;

public class PlatformStartTest extends OnDevice {
    @Test
    public void gameVersionIsTheManifestVersionName() throws Exception {
        run("initGameVersion");
        assertEquals("1.0.10", lua("on_gameVersion"));
    }

    @Test
    public void platformStartGivesSavedAccountsServerListAndAnnouncement() throws Exception {
        AccountBusiness saved = new AccountBusiness();
        // Accounts merged before initUnitedPlatform are the saved ones it reports, their ids
        // joined with a trailing comma.
        saved.mergeAccount(new AccountBean(1001, "alice", "Alice", null, ""), "x1");
        saved.mergeAccount(new AccountBean(1002, "bob", "Bob", null, ""), "x2");

        run("initUnitedPlatform 0");

        assertEquals("1001,1002,", lua("on_account_list_finish"));
        // Each server field arrives as its own call in the form index#Key#value, and the seven
        // calls from S1's Name call on must come in this order.
        assertEquals(Arrays.asList(
                "android_add_server_list(1#Name#S1 Iron Keep)", "android_add_server_list(1#ServerID#1)",
                "android_add_server_list(1#Status#1)", "android_add_server_list(1#Type#0)",
                "android_add_server_list(1#CreateTime#2026-01-01)", "android_add_server_list(1#Address#127.0.0.1:9001)",
                "android_add_server_list(1#Recommend#1)"), lua().subList(lua().indexOf("android_add_server_list(1#Name#S1 Iron Keep)"),
                lua().indexOf("android_add_server_list(1#Name#S1 Iron Keep)") + 7));
        assertEquals("2", lua("on_server_list_finish"));
        assertEquals("Welcome to the winter season: double rewards this week.", lua("information_announcement"));

        run("chooseServer 2 S2", "Platform.guestLogin");
        // The second comma-separated field of the login callback is expected to be the chosen
        // server's id, 2.
        assertEquals("2", lua("on_login_united_platform_success_android").split(",")[1]);
    }

    @Test
    public void refusedServerListFinishesWithZero() throws Exception {
        device.server.data.remove("sandboxServers");
        run("initUnitedPlatform 1");
        assertEquals("0", lua("on_server_list_finish"));
        assertNull(lua("android_add_server_list"));
    }

    @Test
    public void serverThatDoesNotAnswerGivesTheNetworkErrorToastAndNoLuaCall() throws Exception {
        device.close();
        run("initUnitedPlatform 0");
        assertShown("toast 网络连接失败，请检查网络");
        assertNull(lua("on_server_list_finish"));
        assertFalse(lua().stream().anyMatch(call -> call.startsWith("information_announcement")));
    }
}
