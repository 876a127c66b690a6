// Stand-in for the analytics SDK, which no registry serves: events and page calls are printed,
// and the online params are read from the properties file named by the setting "online.params"
// ("" for a missing key). updateOnlineConfig reads the file again and hands the params to the
// listener as a JSONObject on the main thread, as the real update does after its request.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.json.JSONObject;

public class MobclickAgent {
    private static UmengOnlineConfigureListener listener;

    public static void onResume(Context context) {
        System.out.println("umeng onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        System.out.println("umeng onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        System.out.println("umeng onKillProcess");
    }

    public static void onEvent(Context context, String eventId) {
        System.out.println("umeng onEvent " + eventId);
    }

    public static String getConfigParams(Context context, String key) {
        return params().getProperty(key, "");
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener onlineListener) {
        listener = onlineListener;
    }

    public static void updateOnlineConfig(Context context) {
        final JSONObject data = new JSONObject();
        try {
            Properties params = params();
            for (String key : params.stringPropertyNames()) {
                data.put(key, params.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onDataReceived(data);
                }
            }
        });
    }

    private static Properties params() {
        Properties params = new Properties();
        String path = System.getProperty("online.params");
        if (path != null) {
            try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
                params.load(reader);
            } catch (Exception e) {
                System.out.println("umeng no online params: " + e.getMessage());
            }
        }
        return params;
    }
}
