package cn.syrerel.platform.http;

/**
 * Gets the reply of a request, or its timeout or network error, on the request's worker thread.
 */
public interface DataListener {
	public void receiveData(DataHandler dataHandler);

	public void timeoutNotify(DataHandler dataHandler);

	public void errorNotify(DataHandler dataHandler);
}
