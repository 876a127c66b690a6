// Stand-in for the game's native library libgame: a Robolectric shadow of the one native method
// that Java calls, UnitedPlatFormHelper.SetUrlandVersion. It prints and keeps what it got.
package org.pelrelia.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pelrelia.BattleChess.UnitedPlatFormHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UnitedPlatFormHelper.class)
public class ShadowGameLibrary {
    /** Every SetUrlandVersion call, as "url|version|level30PackageUrl". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void SetUrlandVersion(String url, String version, String level30PackageUrl) {
        String call = url + "|" + version + "|" + level30PackageUrl;
        calls.add(call);
        System.out.println("native SetUrlandVersion(" + call + ")");
    }
}
