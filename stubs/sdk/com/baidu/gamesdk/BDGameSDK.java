// Stand-in for the channel's game SDK (sign-in, pay, float view), which no registry serves and
// which is not rebuilt here. Sign-in answers 0 with a uid and a new token; pay answers unpaid
// (-31) unless a test's own call to setNextPayResult chose the next result; logout tells the
// session-invalid listener (code 0). Float view, announcement and destroy show nothing; the
// listeners that the agent sets are kept for tests to call.
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
    private static final String UID = "bd10001";
    private static final int UNPAID = -31;

    private static String loginUid;
    private static String accessToken;
    private static boolean floatViewShown;
    private static int nextPayResult = UNPAID;
    private static IResponse<Void> sessionInvalidListener;
    private static IResponse<Void> changeAccountListener;

    public static void login(IResponse<Void> response) {
        loginUid = UID;
        accessToken = UUID.randomUUID().toString();
        response.onResponse(0, "login success", null);
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return accessToken;
    }

    public static void logout() {
        boolean wasLoggedIn = loginUid != null;
        loginUid = null;
        accessToken = null;
        if (wasLoggedIn && sessionInvalidListener != null) {
            sessionInvalidListener.onResponse(0, "session invalid", null);
        }
    }

    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        int result = loginUid == null ? UNPAID : nextPayResult;
        nextPayResult = UNPAID;
        response.onResponse(result, result == 0 ? order.getCooperatorOrderSerial() : "unpaid", order);
    }

    /** For a test's own call only: the result of the next pay. */
    public static void setNextPayResult(int resultCode) {
        nextPayResult = resultCode;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static IResponse<Void> getSuspendWindowChangeAccountListener() {
        return changeAccountListener;
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = true;
    }

    public static void closeFloatView(Activity activity) {
        floatViewShown = false;
    }

    public static boolean isFloatViewShown() {
        return floatViewShown;
    }

    public static void getAnnouncementInfo(Activity activity) {
    }

    public static void destroy() {
        floatViewShown = false;
    }
}
