/*
 * Starts the loading activity under Robolectric and checks that it copies the bundled table files
 * into the upd folder while leaving an existing flist.txt alone. It must then wait before opening
 * BattleChess, and BattleChess must register itself and the version name with
 * UnitedPlatFormHelper.
 */
package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrelia.BattleChess.baidu.BattleChess;
import org.pelrelia.BattleChess.baidu.LoadingActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void loadingCopiesAssetsThenOpensBattleChessWhichWiresTheHelper() throws Exception {
        File upd = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upd");
        upd.mkdirs();
        // A flist.txt written beforehand must come through the copy unchanged.
        Files.write(new File(upd, "flist.txt").toPath(), "kept".getBytes());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        assertEquals("id,name\n1,Knight\n2,Bishop\n",
                new String(Files.readAllBytes(new File(upd, "tables/items.csv").toPath())));
        assertEquals("kept", new String(Files.readAllBytes(new File(upd, "flist.txt").toPath())));
        // No activity starts until the main looper moves forward, and one second of idling is
        // enough for the start.
        assertNull(shadowOf(loading).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(BattleChess.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        BattleChess game = Robolectric.buildActivity(BattleChess.class, next).setup().get();
        // The helper's static fields must point at the new game activity and hold the app's
        // version name.
        assertSame(game, UnitedPlatFormHelper.activity);
        assertEquals("1.0.10", UnitedPlatFormHelper.appVersionName);
    }
}
