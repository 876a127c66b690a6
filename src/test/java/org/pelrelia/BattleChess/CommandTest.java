/*
 * Drives account commands through the console lines the game sends and through
 * Platform.submitCommand. It then checks either the value passed to a Lua callback or the recorded
 * "cmd:result" strings. The tests cover activation codes, phone binding, phone registration,
 * password recovery and change, requests made before the time sync answers, and commands refused
 * while logged out.
 */
package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.syrerel.platform.listener.CommandListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommandTest extends OnDevice {
    private final List<String> results = new ArrayList<>();
    /**
     * Records each command as "cmd:result" and drops the message.
     */
    private final CommandListener listener = (result, cmd, message) -> results.add(cmd + ":" + result);

    @Test
    public void activationCodeWorksOnce() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "checkActivationCode GIFT-2026-A");
        // The Lua callback gets 1 for the first use of a code.
        assertEquals("1", lua("on_checkActivationCodes"));
        run("checkActivationCode GIFT-2026-A");
        // Reusing the code gives 2, and so does an unknown code.
        assertEquals("2", lua("on_checkActivationCodes"));
        run("checkActivationCode NO-SUCH-CODE");
        assertEquals("2", lua("on_checkActivationCodes"));
    }

    @Test
    public void phoneBindingReplacesTheStoredPassword() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "bindingPhoneNumber 1380");
        // A number that is too short is refused with 2.
        assertEquals("2", lua("on_bindingPhoneNumber"));
        run("bindingPhoneNumber 13800000000");
        assertEquals("1", lua("on_bindingPhoneNumber"));
        run("bindingPhoneCode 99999 newpw");
        assertEquals("2", lua("on_bindingPhoneCode"));

        // device.server.smsCode gives the code that was sent to that number.
        run("bindingPhoneCode " + device.server.smsCode("13800000000") + " newpw");
        assertEquals("1", lua("on_bindingPhoneCode"));
        // After binding, the stored password is the new one given with the code.
        assertEquals("newpw", platform().getUserInfo().getPassword());
        run("loginWithUserID 1 1001");
        // A later login by saved user ID succeeds, which makes two success callbacks in all.
        assertEquals(2, lua().stream().filter(c -> c.startsWith("on_login_united_platform_success_android")).count());
    }

    @Test
    public void phoneRegistrationThenFindAndChangePassword() throws Exception {
        run("initUnitedPlatform 0");
        platform().registerCommandListener(listener);
        platform().submitCommand(6, params("phone", "13900000001"));
        settle();
        platform().phoneReg("13900000001", device.server.smsCode("13900000001"), "first");
        settle();
        assertEquals("13900000001", platform().getUserInfo().getUserName());

        platform().submitCommand(3, params("phone", "13900000001"));
        settle();
        // A wrong code gives 4:2, and the right code then gives 4:1, so the login with the new
        // password succeeds.
        platform().submitCommand(4, params("phone", "13900000001", "code", "0000x", "password", "second"));
        settle();
        platform().submitCommand(4, params("phone", "13900000001", "code", device.server.smsCode("13900000001"),
                "password", "second"));
        settle();
        platform().submitCommand(5, params("email", "player@example.org"));
        settle();
        assertEquals(List.of("6:1", "3:1", "4:2", "4:1", "5:1"), results);
        assertTrue(platform().loginWithAccount("13900000001", "second"));
        settle();

        // Command 7 needs only the new password and takes the user from the current login. It also
        // updates the stored password.
        platform().submitCommand(7, params("password", "third"));
        settle();
        assertEquals("7:1", results.get(results.size() - 1));
        assertEquals("third", platform().getUserInfo().getPassword());
        assertTrue(platform().loginWithUserInfo());
        settle();
        assertEquals(3, lua().stream().filter(c -> c.startsWith("on_login_united_platform_success_android")).count());
    }

    @Test
    public void smsAskedBeforeTheTimeSyncIsSentOnceItArrives() throws Exception {
        // init is called straight on the device, so the command below is submitted before the time
        // sync has answered.
        device.call("initUnitedPlatform", List.of("0"));
        platform().registerCommandListener(listener);
        platform().submitCommand(3, params("phone", "13900000002"));
        settle();
        // Each time sync's answer may send the deferred request: once or twice, never not at all.
        assertNotNull(device.server.smsCode("13900000002"));
        assertFalse(results.isEmpty());
        // Every recorded result must be 3:1, however many times the request was sent.
        assertTrue(results.stream().allMatch("3:1"::equals));
    }

    @Test
    public void commandsThatNeedALoginSendNothingWhenLoggedOut() throws Exception {
        run("initUnitedPlatform 0", "bindingPhoneNumber 13800000000", "checkActivationCode GIFT-2026-A");
        // Nothing is sent while logged out: there is no SMS code and no Lua callback for either
        // command.
        assertShown("toast 请先登录");
        assertNull(device.server.smsCode("13800000000"));
        assertNull(lua("on_bindingPhoneNumber"));
        assertNull(lua("on_checkActivationCodes"));
    }
}
