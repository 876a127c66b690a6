/*
 * Callback for the result and message of a submitted platform command.
 */
package cn.syrerel.platform.listener;

public interface CommandListener {
    public void onCommandResult(int result, int cmdType, String message);
}
