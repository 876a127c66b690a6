// The host's device, standing in for the phone that runs the app: under Robolectric it starts the
// platform server stand-in, mounts external storage, launches LoadingActivity and then each
// activity that the app starts, runs the main looper until the app's background work is done, and
// reports what the app showed. It runs one console line at a time: a Lua call of the game or a
// user action on the screen.
package org.pelrelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class Device {
    private static final String[] CLASSES = {
        "org.pelrelia.BattleChess.UnitedPlatFormHelper",
        "org.pelrelia.BattleChess.baidu.BattleChess",
        "cn.syrerel.platform.Platform",
    };
    private static final long SETTLE_MILLIS = 30000;

    public final PlatformServer server;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private int toasts;
    private int dialogs;
    private String webUrl;
    private String progress;

    /** Starts the server stand-in at the port (0: any free one) and launches the app. */
    public Device(int port) throws Exception {
        resetApp();
        keepTime();
        server = new PlatformServer();
        System.setProperty("platform.url", server.start(port));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch(new Intent(RuntimeEnvironment.getApplication(),
                org.pelrelia.BattleChess.baidu.LoadingActivity.class));
        settle();
    }

    public void close() {
        server.stop();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** What the app showed since the last call: screens, toasts, dialogs, web pages. */
    public List<String> shown() {
        List<String> lines = new ArrayList<>(shown);
        shown.clear();
        return lines;
    }

    /** Runs one console line and then lets the app settle. */
    public void run(String line) throws Exception {
        keepTime();
        List<String> words = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
        String command = words.remove(0);
        String rest = line.trim().substring(command.length()).trim();
        switch (command) {
            case "tap":
                tap(rest);
                break;
            case "back":
                // What the system's back handling does for a screen: finish it.
                top().finishAfterTransition();
                break;
            case "go":
                go(rest);
                break;
            default:
                call(command, words);
        }
        settle();
    }

    /** Taps the button with the text on the shown dialog, else on the shown screen. */
    public void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (button == null && top() != null) {
            button = find(top().getWindow().getDecorView(), text);
        }
        if (button == null) {
            throw new IllegalArgumentException("no button \"" + text + "\" on the screen");
        }
        button.performClick();
    }

    /** Lets the shown web page go to the URL, as its page script would. */
    public void go(String url) {
        WebView web = top().findViewById(cn.syrerel.platform.R.id.web);
        if (web == null) {
            throw new IllegalArgumentException("no web page on the screen");
        }
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /** Calls METHOD on UnitedPlatFormHelper, or Class.METHOD, with the words as its arguments. */
    public Object call(String name, List<String> args) throws Exception {
        Class<?> type = Class.forName(CLASSES[0]);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            type = null;
            for (String candidate : CLASSES) {
                if (candidate.endsWith("." + name.substring(0, dot))) {
                    type = Class.forName(candidate);
                }
            }
            if (type == null) {
                throw new IllegalArgumentException("no class " + name.substring(0, dot));
            }
            name = name.substring(dot + 1);
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && given(method) == args.size()) {
                Object target = Modifier.isStatic(method.getModifiers()) ? null
                        : type.getMethod("getInstance").invoke(null);
                try {
                    Object result = method.invoke(target, arguments(method, args));
                    if (method.getReturnType() != void.class) {
                        shown.add("= " + describe(result));
                    }
                    return result;
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new IllegalArgumentException("no method " + type.getSimpleName() + "." + name + " with "
                + args.size() + " argument(s)");
    }

    /** Runs the main looper until the app's background work is done and its results delivered. */
    public void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
        int quiet = 0;
        // The app counts as settled only after four passes in a row with no screen change and no
        // app or SDK thread running, each pass at least 25 ms apart, or once 30 seconds are up;
        // work still running at that deadline is left as it is.
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            keepTime();
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            boolean busy = startActivities() | backgroundBusy();
            quiet = busy ? 0 : quiet + 1;
            report();
            Thread.sleep(25);
        }
    }

    /**
     * Keeps the app's clock (its System.currentTimeMillis, under Robolectric the looper's clock) at
     * the wall clock, as a phone's runs; this class is not instrumented, so its own is real. When
     * delayed tasks ran early, it waits until their time has come.
     */
    private static void keepTime() throws InterruptedException {
        long ahead = SystemClock.uptimeMillis() - System.currentTimeMillis();
        if (ahead > 0) {
            Thread.sleep(ahead);
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        shown.add("screen " + type.getSimpleName());
        screens.add(Robolectric.buildActivity(type, intent).setup());
        webUrl = null;
    }

    /** Starts what the app asked to start and closes finished screens; true when anything changed. */
    private boolean startActivities() throws InterruptedException {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            if (intent.getComponent() == null) {
                shown.add("opened " + intent.getAction() + " " + intent.getData());
                continue;
            }
            try {
                launch(intent);
            } catch (ClassNotFoundException e) {
                shown.add("no screen " + intent.getComponent().getClassName());
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                changed = true;
                screens.remove(i);
                screen.pause().stop().destroy();
                shown.add("closed " + screen.get().getClass().getSimpleName());
                if (i == screens.size() && i > 0) {
                    screens.get(i - 1).resume();
                }
            }
        }
        return changed;
    }

    /** True while a thread other than the main one runs the app's or the SDKs' code. */
    private static boolean backgroundBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("cn.syrerel.") || name.startsWith("org.pelrelia.BattleChess")
                        || name.startsWith("com.baidu.") || name.startsWith("com.umeng.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void report() {
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            shown.add("toast " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            shown.add(describe(shownDialogs.get(dialogs)));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        TextView text = latest == null ? null
                : (TextView) latest.findViewById(org.pelrelia.BattleChess.baidu.R.id.download_text);
        if (text != null && !text.getText().toString().equals(progress == null ? "" : progress)) {
            progress = text.getText().toString();
            shown.add("progress " + progress);
        }
        WebView web = top() == null ? null : top().findViewById(cn.syrerel.platform.R.id.web);
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url != null && !url.equals(webUrl)) {
            webUrl = url;
            shown.add("web " + url);
        }
    }

    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder("dialog");
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            text.append(" \"").append(shadowOf(alert).getTitle()).append("\"");
            CharSequence message = shadowOf(alert).getMessage();
            if (message != null) {
                text.append(" \"").append(message).append("\"");
            }
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && button.getText().length() > 0) {
                    text.append(" [").append(button.getText()).append("]");
                }
            }
        }
        return text.toString();
    }

    private static String describe(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder(value.getClass().getSimpleName()).append(" {");
        for (Method getter : value.getClass().getMethods()) {
            if ((getter.getName().startsWith("get") || getter.getName().startsWith("is"))
                    && getter.getParameterCount() == 0 && getter.getDeclaringClass() == value.getClass()) {
                try {
                    text.append(' ').append(getter.getName()).append('=').append(getter.invoke(value));
                } catch (ReflectiveOperationException e) {
                    text.append(' ').append(getter.getName()).append("=?");
                }
            }
        }
        return text.append(" }").toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The number of arguments the console line gives: screens and listeners are the device's. */
    private static int given(Method method) {
        int count = 0;
        for (Class<?> type : method.getParameterTypes()) {
            if (!Context.class.isAssignableFrom(type) && !type.isInterface()) {
                count++;
            }
        }
        return count;
    }

    private Object[] arguments(Method method, List<String> words) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (Context.class.isAssignableFrom(type)) {
                // The device fills these arguments itself, not the caller: a Context parameter
                // always gets the top screen (null when no screen is open), and an interface
                // parameter gets a proxy that only adds each call it receives to shown.
                values[i] = top();
            } else if (type.isInterface()) {
                values[i] = listener(type);
            } else {
                String word = words.get(next++);
                if (type == int.class) {
                    values[i] = Integer.parseInt(word);
                } else if (type == boolean.class) {
                    values[i] = word.equals("1") || word.equalsIgnoreCase("true");
                } else if (type == HashMap.class) {
                    values[i] = cn.syrerel.platform.util.StringUtil.parseHttpQuery(word);
                } else {
                    values[i] = word;
                }
            }
        }
        return values;
    }

    /** A listener that reports each call it gets. */
    private Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            shown.add("listener " + method.getName() + Arrays.toString(args));
            return null;
        });
    }

    /** Forgets the singletons of an earlier launch in this process, as a new process would. */
    private static void resetApp() throws Exception {
        String[][] statics = {
            {"cn.syrerel.platform.Platform", "instance"},
            {"cn.syrerel.platform.RuntimeData", "instance"},
            {"org.pelrelia.BattleChess.UnitedPlatFormHelper", "instance", "isThirdLogin"},
            {"org.pelrelia.BattleChess.BaiduAgent", "instance", "isSdkInited", "isSdkLogout", "isSwitchAccount", "isLogin"},
            {"com.baidu.gamesdk.BDGameSDK", "loginUid", "accessToken", "floatViewShown", "nextPayResult",
                "sessionInvalidListener", "changeAccountListener"},
        };
        for (String[] entry : statics) {
            Class<?> type = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = type.getDeclaredField(entry[i]);
                field.setAccessible(true);
                Object value = null;
                if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                    value = entry[i].equals("isSdkLogout");
                } else if (field.getType() == int.class) {
                    Field unpaid = type.getDeclaredField("UNPAID");
                    unpaid.setAccessible(true);
                    value = unpaid.getInt(null);
                }
                field.set(null, value);
            }
        }
        Cocos2dxLuaJavaBridge.calls.clear();
        ShadowGameLibrary.calls.clear();
    }
}
