/*
 * Tests the login paths the game reaches through console lines, including channel SDK, account,
 * registration, guest and auto-login. It also covers account switching, float-view switch results,
 * wrong passwords, logins made before the time sync answers, undecodable replies and unknown saved
 * IDs. Success shows through the Lua callback on_login_united_platform_success_android, whose
 * value is the user ID, the console command's type number and the session ID, joined by commas.
 * Toasts and the account database are checked as well.
 */
package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.syrerel.platform.AccountBean;
import cn.syrerel.platform.BackgroundTask;
import cn.syrerel.platform.database.AccountBusiness;
import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.util.EvpUtil;

import com.baidu.gamesdk.BDGameSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends OnDevice {
    @Test
    public void channelLoginThenPlatformThirdPartyLogin() throws Exception {
        // The first fastLogin only logs in to the channel SDK and shows its float view. The
        // platform login and its Lua callback come from the second fastLogin.
        run("initUnitedPlatform 0", "fastLogin 1 -1");
        assertShown("toast 登录成功");
        assertTrue(BDGameSDK.isFloatViewShown());
        assertNull(lua("on_login_united_platform_success_android"));

        run("fastLogin 1 -1");
        String userId = String.valueOf(platform().getUserInfo().getUserID());
        assertEquals(userId + ",1," + platform().getSessionID(), lua("on_login_united_platform_success_android"));
        assertTrue(UnitedPlatFormHelper.getInstance().isLoginState());
    }

    @Test
    public void accountLoginSavesTheAccountWithItsPasswordEncrypted() throws Exception {
        run("initUnitedPlatform 0", "registerLogin 1 carol pw1", "loginWithAccount 2 alice secret1");

        assertEquals("1002,2," + platform().getSessionID(), lua("on_login_united_platform_success_android"));
        // The newest login is at index 0 and the earlier registration at index 1.
        assertEquals("alice", platform().getAccountAt(0).getUserName());
        assertEquals("carol", platform().getAccountAt(1).getUserName());
        assertEquals(2, UnitedPlatFormHelper.getAccountCount());
        List<AccountBean> rows = new AccountBusiness().queryAll();
        assertEquals(2, rows.size());
        String stored = (String) ReflectionHelpers.getField(rows.get(0), "password");
        // The row's password is stored encrypted and decrypts back to the password that was typed.
        assertNotEquals("secret1", stored);
        assertEquals("secret1", EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_CBC, stored));

        run("loginWithUserID 1 1001", "loginOnlyWithUserID 1002", "loginWithUserInfo 1");
        // Each of the three logins by saved ID, by ID only and with kept user info succeeds,
        // giving five callbacks with the first two.
        assertEquals(5, lua().stream().filter(c -> c.startsWith("on_login_united_platform_success_android")).count());
    }

    @Test
    public void guestKeepsItsPasswordAndLogsInAgainAsTheSameUser() throws Exception {
        run("initUnitedPlatform 0", "Platform.guestLogin");
        // The guest's user ID is the first field of the callback value.
        String first = lua("on_login_united_platform_success_android").split(",")[0];
        File guestFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gdf.dt");
        String kept = new String(Files.readAllBytes(guestFile.toPath()));
        // gdf.dt holds the guest's password encrypted, and it matches the password from the login
        // reply.
        assertEquals(platform().getUserInfo().getPassword(), EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_CBC, kept));

        run("Platform.guestLogin", "Platform.autoLogin false");
        // A second guest login and an auto-login both return the same user, so there are three
        // callbacks for that ID.
        assertEquals(3, lua().stream().filter(c -> c.startsWith("on_login_united_platform_success_android(" + first + ",")).count());
    }

    @Test
    public void autoLoginUsesTheNewestSavedAccount() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "loginWithAccount 1 bob pw2", "Platform.autoLogin true");
        // Auto-login picks the most recent account, which here is the second one logged in.
        assertEquals("bob", platform().getUserInfo().getUserName());
        assertEquals(3, lua().stream().filter(c -> c.startsWith("on_login_united_platform_success_android")).count());
    }

    @Test
    public void switchAccountLogsOutAndTheSessionLossReachesLua() throws Exception {
        channelLogin();
        run("switchAccount");
        // The switch shows a session-loss toast and calls on_change_account_login(1), and a fresh
        // fastLogin logs in to the channel again.
        assertShown("toast 会话失效，请重新登录");
        assertEquals("1", lua("on_change_account_login"));

        run("fastLogin 1 -1");
        assertEquals("bd10001", BDGameSDK.getLoginUid());
    }

    @Test
    public void floatViewSwitchResultsGiveTheirToasts() throws Exception {
        channelLogin();
        BDGameSDK.getSuspendWindowChangeAccountListener().onResponse(0, "", null);
        // Codes 0, -21 and -20 each give their own toast, and each also calls
        // on_change_account_login(1).
        BDGameSDK.getSuspendWindowChangeAccountListener().onResponse(-21, "", null);
        BDGameSDK.getSuspendWindowChangeAccountListener().onResponse(-20, "", null);
        settle();
        assertShown("toast 账号切换成功，请稍后", "toast 百度账号切换失败", "toast 百度账号切换失败,请重新登录");
        assertEquals(3, lua().stream().filter(c -> c.equals("on_change_account_login(1)")).count());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "loginWithAccount 1 alice wrong");
        assertShown("toast 用户名或密码错误");
        // A refused login leaves the helper logged out.
        assertFalse(UnitedPlatFormHelper.getInstance().isLoginState());
    }

    @Test
    public void loginBeforeTheTimeSyncIsSentOnceTheTimeArrives() throws Exception {
        device.call("initUnitedPlatform", List.of("0"));
        platform().loginWithAccount("dave", "pw4");
        // The login is requested before the time sync answers and must still complete.
        settle();
        // Each time sync's answer may send the deferred login: once or twice, never not at all.
        assertEquals("dave", platform().getUserInfo().getUserName());
        assertNotNull(lua("on_login_united_platform_success_android"));
    }

    @Test
    public void loginReplyWhoseUserDoesNotDecodeFailsAndLeavesNoUser() throws Exception {
        run("initUnitedPlatform 0");
        // Context id 2 sends the reply to the account login's handling. The user object has no
        // UserID or UserName, so UserInfo.decode returns null.
        DataHandler reply = new DataHandler(2); // the account login's context id
        byte[] body = "{\"isSuccess\":true,\"data\":{\"sessionID\":\"s1\",\"user\":{\"NickName\":\"x\"}}}".getBytes();
        reply.handlerMessage(body, 0, body.length);
        BackgroundTask task = ReflectionHelpers.getField(platform(), "backgroundTask");
        // Handing the reply straight to the background task bypasses the network.
        task.receiveData(reply);
        settle();
        assertShown("toast 登录失败");
        // The failed decode leaves no user and no Lua success callback.
        assertNull(platform().getUserInfo());
        assertNull(lua("on_login_united_platform_success_android"));
    }

    @Test
    public void unknownSavedUserIdSendsNothing() throws Exception {
        run("initUnitedPlatform 0");
        // An ID with no saved account returns false, and the console command leads to no success
        // callback.
        assertFalse(platform().loginWithUserID(999));
        run("loginWithUserID 1 999");
        assertNull(lua("on_login_united_platform_success_android"));
    }
}
