// The start of the app on this host: the device console. Under Robolectric it boots the Device
// (server stand-in, SD card, LoadingActivity, BattleChess), then reads lines from standard input:
// a Lua call of the game ("METHOD ARG..." on UnitedPlatFormHelper, or "Class.METHOD ARG...") or a
// user action ("tap TEXT", "back", "go URL"). After each line it prints what the app did. End of
// input ends the app. Not a test: surefire does not pick it up; start.sh runs it.
package org.pelrelia.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceConsole {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(DeviceConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device device = new Device(Integer.parseInt(System.getProperty("platform.port", "18098")));
        print(device);
        System.out.println("ready: type a Lua call (METHOD ARG...) or tap TEXT, back, go URL");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                device.run(line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("? " + e.getMessage());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            print(device);
        }
        device.close();
    }

    private static void print(Device device) {
        for (String line : device.shown()) {
            System.out.println(line);
        }
    }
}
