/*
 * Callbacks reporting avatar download and upload results.
 */
package cn.syrerel.platform.listener;

public interface CustomAvatarListener {
    public void onAvatarDownloadResult(int result, int http_code);
    public void onAvatarUploadResult(int result);
}
