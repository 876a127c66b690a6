package org.pelrelia.BattleChess;

import static org.junit.Assert.assertTrue;

import cn.syrerel.platform.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.pelrelia.host.Device;
import org.robolectric.RobolectricTestRunner;

/** Boots the app on the host's device, with its own server stand-in, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {
    protected Device device;
    protected final List<String> shown = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        device = new Device(0);
    }

    @After
    public void shutDown() {
        device.close();
    }

    /** Runs console lines, keeping what the app showed. */
    protected void run(String... lines) throws Exception {
        for (String line : lines) {
            device.run(line);
            shown.addAll(device.shown());
        }
    }

    protected void settle() throws Exception {
        device.settle();
        shown.addAll(device.shown());
    }

    protected static List<String> lua() {
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            return new ArrayList<>(Cocos2dxLuaJavaBridge.calls);
        }
    }

    /** The last Lua call of that name, as its value, or null. */
    protected static String lua(String name) {
        String value = null;
        for (String call : lua()) {
            if (call.startsWith(name + "(")) {
                value = call.substring(name.length() + 1, call.length() - 1);
            }
        }
        return value;
    }

    protected void assertShown(String... lines) {
        assertTrue("shown " + shown + " lacks " + Arrays.toString(lines), shown.containsAll(Arrays.asList(lines)));
    }

    protected static Platform platform() {
        return Platform.getInstance();
    }

    protected static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Starts the platform and logs in through the channel SDK, as the game does. */
    protected void channelLogin() throws Exception {
        run("initUnitedPlatform 0", "fastLogin 1 -1", "fastLogin 1 -1");
    }
}
