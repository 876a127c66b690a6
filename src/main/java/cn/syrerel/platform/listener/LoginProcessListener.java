/*
 * Callback for a login attempt's result, with reason code and text.
 */
package cn.syrerel.platform.listener;

public interface LoginProcessListener {
    public void onPlatformLoginResult(int result, int reasonCode, String reason);
}
