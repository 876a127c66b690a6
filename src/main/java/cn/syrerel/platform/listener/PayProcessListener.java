/*
 * Callback for the result and message of a payment attempt.
 */
package cn.syrerel.platform.listener;

public interface PayProcessListener {
    public void onPaymentResult(int result, String message);
}
