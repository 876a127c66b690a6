/*
 * Callback carrying the result and text of a data sync, by kind.
 */
package cn.syrerel.platform.listener;

public interface DataConfigureListener {
    public void onDataConfigureResult(int result, int dataType, String data);
}
