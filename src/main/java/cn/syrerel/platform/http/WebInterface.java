/*
 * Runs HTTP requests on a shared fixed thread pool and hands the replies to a DataListener.
 * excuteHttpRequest wraps the url, DataHandler and listener in a WorkThread. The worker builds a
 * GET or POST from the handler and reads the whole body. The handler then parses it and
 * receiveData is called, while failures go to timeoutNotify or errorNotify instead.
 */
package cn.syrerel.platform.http;

import android.text.TextUtils;

import cn.syrerel.platform.util.LogUtil;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WebInterface {

	private static final String TAG = "WorkThread";

	private static WebInterface instance = null;
	private ExecutorService workPool;

	/** 默认线程池数量为cpu核数的2倍 */
	private static final int DEFAULT_WORKTHREAD_COUNT = Runtime.getRuntime()
			.availableProcessors() * 2;

	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIME_OUT = 30000;

	private WebInterface() {
		workPool = Executors.newFixedThreadPool(DEFAULT_WORKTHREAD_COUNT);
	}

	/**
	 * Creates the instance lazily on the first call; later calls return the same one.
	 */
	public static WebInterface getInstance() {
		if (instance == null) {
			instance = new WebInterface();
		}
		return instance;
	}

	/**
	 * 请求网络接口并将返回的字节流回调至listener
	 * 
	 * @param url
	 * @param dataHandler
	 * @param listener
	 */
	public void excuteHttpRequest(String url, DataHandler dataHandler,
			DataListener listener) {
		WorkThread thread = new WorkThread(url, dataHandler, listener);
		workPool.execute(thread);
	}

	private class WorkThread implements Runnable {
		private String url;
		private DataListener listener;
		private DataHandler dataHandler;

		public WorkThread(String url, DataHandler dataHandler,
				DataListener listener) {
			this.url = url;
			this.listener = listener;
			this.dataHandler = dataHandler;
		}

		/**
		 * On failure executeHttpMethod has already notified the listener and returned null. So
		 * receiveData runs only for a non-null body. The logged time covers only the HTTP
		 * exchange.
		 */
		@Override
		public void run() {
			long time = System.currentTimeMillis();
			byte[] result = executeHttpMethod();

			// Without a listener the reply is neither timed nor parsed.
			if (listener == null) {
				release();
				return;
			}

			time = System.currentTimeMillis() - time;
			LogUtil.log(TAG, "time = %d", time);

			if (result != null) {
				dataHandler.handlerMessage(result, 0, result.length);
				listener.receiveData(dataHandler);
			}
			
			release();
		}

		private void release() {
			dataHandler = null;
			listener = null;
		}

		/**
		 * 执行httpMethod
		 */
		private byte[] executeHttpMethod() {
			// Each request gets a new client carrying the 30-second limits. Its connection manager
			// is shut down in finally, after the body has been copied into a byte array.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			try {
				HttpRequestBase requestBase = null;

				if ("GET".equals(dataHandler.getMethod())) {
					String params = dataHandler.getQueryString();
					if (!TextUtils.isEmpty(params)) {
						// The url field itself is rewritten to url + "?" + params, and that is the
						// value logged below.
						url = String.format("%s?%s", url, params);
					}
					LogUtil.log(TAG, url);

					requestBase = new HttpGet(url);
				} else if ("POST".equals(dataHandler.getMethod())) {
					HttpPost post = new HttpPost(url);

					// POST_PARAM_STRING sends the query string as a raw UTF-8 body; otherwise the
					// pairs go as a URL-encoded form. With no parameters, no entity is posted.
					if (dataHandler.getPostParamType() == DataHandler.POST_PARAM_STRING) {
						String params = dataHandler.getQueryString();
						if (!TextUtils.isEmpty(params)) {
							post.setEntity(new StringEntity(params, "UTF-8"));
						}
					} else {
						List<NameValuePair> list = dataHandler.getQueryList();
						if (list != null && !list.isEmpty()) {
							post.setEntity(new UrlEncodedFormEntity(list,
									"UTF-8"));
						}
					}

					requestBase = post;
					LogUtil.log(TAG, url);
				}

				// The status code is not examined, so whatever body the server returns goes on to
				// be parsed.
				HttpResponse httpResponse = httpClient
						.execute(requestBase);
				byte[] jsonByte = EntityUtils.toByteArray(httpResponse
						.getEntity());

				return jsonByte;
			} catch (ConnectTimeoutException e) {
				if (listener != null) {
					listener.timeoutNotify(dataHandler);
				}
				LogUtil.log(e);
			} catch (SocketTimeoutException e) {
				if (listener != null) {
					listener.timeoutNotify(dataHandler);
				}
				LogUtil.log(e);
			} catch (Exception e) {
				if (listener != null) {
					listener.errorNotify(dataHandler);
				}
				LogUtil.log(e);
			} finally {
				try {
					httpClient.getConnectionManager().shutdown(); // 释放所有连接
				} catch (Throwable ex) {
				}
			}

			return null;
		}

	}

}
