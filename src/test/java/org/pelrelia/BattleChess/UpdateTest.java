/*
 * Runs the version check, checkverion, against online parameters that each test writes to a
 * temporary file named by the online.params system property. The version in the baidu entry
 * decides whether an update dialog shows. The jidi entry decides what reaches the native library,
 * which is recorded in ShadowGameLibrary.calls.
 */
package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.pelrelia.host.ShadowGameLibrary;

public class UpdateTest extends OnDevice {
    /**
     * Read when each test instance is made and restored after each test, so params set by one test
     * do not reach the next.
     */
    private final String defaultParams = System.getProperty("online.params");

    @After
    public void restoreParams() {
        System.setProperty("online.params", defaultParams);
    }

    /**
     * Each call writes a new file with one entry per line and replaces any earlier setting of the
     * property.
     */
    private void onlineParams(String... lines) throws Exception {
        File file = File.createTempFile("online", ".properties");
        Files.write(file.toPath(), String.join("\n", lines).getBytes("UTF-8"));
        System.setProperty("online.params", file.getPath());
    }

    private boolean dialogShown() {
        return shown.stream().anyMatch(line -> line.startsWith("dialog"));
    }

    @Test
    public void higherVersionPromptsThenDownloadsAndDeletesAnArchiveNotSignedAsInstalled() throws Exception {
        // Version 11 is above the installed one, which the equal-version test shows is 10, so the
        // prompt shows.
        onlineParams("baidu=11|0|" + System.getProperty("platform.url") + "/download/game.apk|x");
        run("initUnitedPlatform 0", "checkverion");
        assertShown("dialog \"温馨提示\" \"当前有版本更新，是否需要更新？\" [立即更新] [以后再说]");

        run("tap 立即更新");
        assertShown("dialog \"游戏版本更新\" \"\" [取消]", "progress 已为您加载了：100%");
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Decision_ThreeKing.apk");
        // The downloaded archive is not signed as the installed app is, so it is deleted and never
        // opened.
        assertFalse(apk.exists());
        assertFalse(shown.stream().anyMatch(line -> line.startsWith("opened")));
    }

    @Test
    public void initupdateHandsTheUpdateToNativeOnlyWhenEnabled() throws Exception {
        onlineParams("jidi=1", "packageUrl=http://h/p.zip", "version=1.0.11", "level30PackageUrl=http://h/l.zip");
        run("checkverion");
        onlineParams("jidi=0", "version=1.0.11");
        run("checkverion");
        // With jidi=0 the native call still happens, but with all three fields empty.
        assertEquals(java.util.List.of("http://h/p.zip|1.0.11|http://h/l.zip", "||"), ShadowGameLibrary.calls);
    }

    @Test
    public void equalVersionOrMalformedParamShowsNothing() throws Exception {
        onlineParams("baidu=10|1|http://h/a.apk");
        run("initUnitedPlatform 0", "checkverion");
        onlineParams("baidu=eleven|1|http://h/a.apk");
        run("checkverion");
        onlineParams("baidu=11|1");
        run("checkverion");
        assertFalse(dialogShown());
    }

    @Test
    public void declinedForcedUpdateAsksAgainWithQuit() throws Exception {
        onlineParams("baidu=12|1|http://h/a.apk");
        run("initUnitedPlatform 0", "checkverion", "tap 以后再说");
        assertShown("dialog \"温馨提示\" \"游戏必须升级后才能继续，亲升级吧！\" [立即更新] [退出游戏]");
        assertTrue(dialogShown());
    }
}
