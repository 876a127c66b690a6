/*
 * Tests the platform's data paths: caching of the online config, data sync kinds, channel-type
 * login and orders, the server account list, the device ID file, and pay notify URLs. Each test
 * starts the app through OnDevice and registers listeners that record each callback as a
 * "kind:result:text" or "kind:result" string. It then makes a call and settles the device before
 * asserting. A result of 1 marks success in every expectation.
 */
package cn.syrerel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import cn.syrerel.platform.database.AccountBusiness;
import cn.syrerel.platform.util.DeviceUtil;
import cn.syrerel.platform.util.EvpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.pelrelia.BattleChess.OnDevice;
import org.robolectric.RuntimeEnvironment;

public class PlatformDataTest extends OnDevice {
    private final List<String> data = new ArrayList<>();
    private final List<String> logins = new ArrayList<>();

    private void listen() throws Exception {
        // Starts the platform through the console before the listeners are added.
        run("initUnitedPlatform 0");
        // For example, a successful kind-4 sync with no text is recorded as "4:1:null".
        platform().registerDataConfigureListener((result, kind, text) -> data.add(kind + ":" + result + ":" + text));
        // Login records drop the text and keep only kind and result.
        platform().registerLoginProcessListener((result, kind, text) -> logins.add(kind + ":" + result));
    }

    @Test
    public void onlineConfigIsCachedAndReadAgainAtTheNextStart() throws Exception {
        listen();
        platform().syncDataConfig(4);
        settle();
        // Kind 4 reports no text, so the fetched config is read through getOnlineConfig instead.
        assertEquals("4:1:null", data.get(0));
        assertEquals("on", platform().getOnlineConfig().get("feedback"));
        Context context = RuntimeEnvironment.getApplication();
        File cache = new File(context.getFilesDir(), "onlineconfig.dt");
        // The config reply is written to onlineconfig.dt in the app's files folder.
        assertTrue(new String(Files.readAllBytes(cache.toPath())).contains("\"feedback\":\"on\""));

        // Overwriting the cache and initialising again shows that a new start reads the file,
        // since feedback then reads off.
        Files.write(cache.toPath(), "{\"feedback\":\"off\"}".getBytes());
        platform().initPlatform(device.top());
        assertTrue(platform().getOnlineConfig().isOFF("feedback"));
    }

    @Test
    public void dataSyncsReportTheirKinds() throws Exception {
        listen();
        platform().syncDataConfig(2);
        settle();
        platform().syncDataConfig(5);
        settle();
        platform().syncDataConfig(8, params("tables", "3"));
        settle();
        platform().checkVersionUpdate();
        settle();
        // checkVersionUpdate reports under kind 2, like syncDataConfig(2), so four calls give four
        // records.
        assertEquals(4, data.size());
        assertTrue(data.get(0).startsWith("2:1:{"));
        // Kind 5's text is a JSON array, while the other kinds' texts are objects.
        assertTrue(data.get(1).startsWith("5:1:["));
        assertTrue(data.get(2).startsWith("8:1:{"));
        assertTrue(data.get(3).startsWith("2:1:{"));
    }

    @Test
    public void channelTypeLoginAndOrderReachTheirEndpoints() throws Exception {
        listen();
        // Channel type 9 logs in with a token, and the login is reported as kind 2 with result 1.
        platform().thirdSdkLogin(9, params("token", "qh-token-1"));
        settle();
        assertEquals(List.of("2:1"), logins);
        // The resulting user name is the token behind a "tp340_" prefix.
        assertEquals("tp340_qh-token-1", platform().getUserInfo().getUserName());

        platform().getPayOrderId(9, params("fee", "6", "packageid", "pkg1"));
        settle();
        assertTrue(data.get(0).startsWith("7:1:341"));

        // Verification is called with type 102, a different number from the one used for login and
        // order.
        platform().verifyPayOrderNotify(102, params("purchaseData", "p", "signatureData", "s"));
        settle();
        assertTrue(data.get(1).startsWith("9:1:{"));
    }

    @Test
    public void serverAccountListKeepsOneRowPerUserAndItsPasswordlessNewestSendsNoLogin() throws Exception {
        listen();
        platform().loginWithAccount("amy", "a1");
        settle();
        int id = platform().getUserInfo().getUserID();
        // The server list names the logged-in user without a password, and the table must still
        // hold a single row for that user.
        platform().setAccountListData(new JSONArray().put(new JSONObject().put("UserID", id).put("UserName", "amy")));
        List<AccountBean> rows = new AccountBusiness().queryAll();
        assertEquals(1, rows.size());
        // The row keeps the password saved at login, encrypted, even though the list entry has
        // none.
        assertEquals("a1", EvpUtil.decrypt(EvpUtil.CRYPT_TYPE_DES_CBC, rows.get(0).password));
        assertFalse(platform().autoLogin(false));
    }

    @Test
    public void deviceIdIsReadBackFromItsFileWhenTheAndroidIdChanges() {
        Context context = RuntimeEnvironment.getApplication();
        String first = DeviceUtil.getUUID(context);
        // Changing ANDROID_ID after the first read must not change the ID, because it is read back
        // from its file.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "another-android-id");
        assertEquals(first, DeviceUtil.getUUID(context));
    }

    @Test
    public void unknownChannelTypeThrows() throws Exception {
        listen();
        platform().thirdSdkLogin(9, params("token", "qh-token-1"));
        settle();
        // Each entry point throws for a type it does not handle, here 999, and 17 for
        // verification.
        assertThrows(RuntimeException.class, () -> platform().thirdSdkLogin(999, params("token", "t")));
        assertThrows(RuntimeException.class, () -> platform().getPayOrderId(999, params("fee", "6")));
        assertThrows(RuntimeException.class, () -> platform().verifyPayOrderNotify(17, params("fee", "6")));
    }

    @Test
    public void onlyTypes3And8And9HaveANotifyUrl() {
        // Each notify URL is the platform.url system property plus a path for its type, and any
        // other type gives null.
        String base = System.getProperty("platform.url");
        assertEquals(base + "/221/", Platform.getPayOrderNotifyUrl(3));
        assertEquals(base + "/362/", Platform.getPayOrderNotifyUrl(8));
        assertEquals(base + "/342/", Platform.getPayOrderNotifyUrl(9));
        assertNull(Platform.getPayOrderNotifyUrl(17));
    }
}
