package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.syrerel.platform.listener.CustomAvatarListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.pelrelia.BattleChess.baidu.BattleChess;
import org.pelrelia.BattleChess.baidu.LoadingActivity;
import org.robolectric.RuntimeEnvironment;

public class WebAndAvatarTest extends OnDevice {
    /**
     * Each listener callback in the order it arrives, as "download result httpCode" or "upload
     * result".
     */
    private final List<String> avatar = new ArrayList<>();
    private final CustomAvatarListener listener = new CustomAvatarListener() {
        public void onAvatarDownloadResult(int result, int httpCode) {
            avatar.add("download " + result + " " + httpCode);
        }

        public void onAvatarUploadResult(int result) {
            avatar.add("upload " + result);
        }
    };

    private String web(String path) {
        // The session id is appended as it is, so path must end with the query key that takes it.
        return "web " + System.getProperty("platform.url") + path + platform().getSessionID();
    }

    @Test
    public void pagesOpenWithTheSessionId() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "feedback");
        assertShown(web("/18/?sessionid="));
        run("back", "Platform.webMobilePayHistory");
        assertShown(web("/101/?sessionid="));
    }

    @Test
    public void sessionInvalidPageLogsInAgainAndReloadsItsOwnHost() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "feedback");
        String before = platform().getSessionID();
        String own = System.getProperty("platform.url") + "/18/";
        // The page URL is encoded because it travels as the url query value of the sccmd link.
        run("go sccmd://ACCOUNT_SESSION_INVALID/?url=" + java.net.URLEncoder.encode(own, "UTF-8"));
        assertFalse(before.equals(platform().getSessionID()));
        assertShown("web " + own + "?sessionid=" + platform().getSessionID());

        run("go sccmd://ACCOUNT_SESSION_INVALID/?url=" + java.net.URLEncoder.encode(own + "?page=2", "UTF-8"));
        // When the URL already has a query, the session id is joined with & instead of ?.
        assertShown("web " + own + "?page=2&sessionid=" + platform().getSessionID());
    }

    @Test
    public void pageOnAnotherHostIsNotReloaded() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1", "feedback");
        // Cleared so that the web line from opening the feedback page does not count.
        shown.clear();
        run("go sccmd://ACCOUNT_SESSION_INVALID/?url=http%3A%2F%2Fexample.org%2Fpay");
        assertFalse(shown.stream().anyMatch(line -> line.startsWith("web ")));
    }

    @Test
    public void avatarUploadThenDownloadOnceThenFromTheCacheUntilTheNextUpload() throws Exception {
        run("initUnitedPlatform 0", "loginWithAccount 1 alice secret1");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4});
        platform().uploadAvatarImage(image.getPath(), listener);
        settle();
        // The image is not cached yet, so this gives null now and starts a download whose result
        // reaches the listener after settling.
        assertNull(platform().getAvatarImageWithUserID(1001, listener));
        settle();
        assertEquals(List.of("upload 1", "download 1 200"), avatar);
        // The image is now served from the cache, with no new callback.
        assertNotNull(platform().getMyCustomHeadImage(listener));

        platform().uploadAvatarImage(image.getPath(), listener);
        settle();
        // The new upload drops the cached image, so this gives null again and the image is
        // downloaded once more.
        assertNull(platform().getMyCustomHeadImage(listener));
        settle();
        assertEquals(List.of("upload 1", "download 1 200", "upload 1", "download 1 200"), avatar);
    }

    @Test
    public void unknownAvatarGivesTheFailureResult() throws Exception {
        run("initUnitedPlatform 0");
        assertNull(platform().getMyCustomHeadImage(listener));
        assertNull(platform().getAvatarImageWithUserID(4242, listener));
        settle();
        // Only one callback arrives for the two null lookups: result 2 with HTTP code 404.
        assertEquals(List.of("download 2 404"), avatar);
    }

    @Test
    public void battleChessRestartStartsTheLaunchScreenOnTop() throws Exception {
        BattleChess.restartapp();
        // Idled so that anything restartapp posted to the main looper has run before the started
        // intent is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
