package cn.syrerel.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.util.LogUtil;
import cn.syrerel.platform.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class WebViewActivity extends Activity implements View.OnClickListener, LoginProcessListener {
    /**
     * Intent extra key holding the link to open; initUI reads it as a string.
     */
    public static final String TAG_URL = "url";
    
    private Button navigationBack;
    private Button actionStop;
    private Button actionRefresh;
    private WebView webView;
    private TextView title;
    
    private ProgressBar progressBar;
    private ProgressDialog dialog;
    /**
     * Link a page asked to return to after a session-expired login; set in handlerJsProtocol and
     * read in onPlatformLoginResult.
     */
    private String returnUrl;
    /**
     * Host of the first loaded link; only return links to this host get the new session id
     * appended after login.
     */
    private String startHost;
    
    /**
     * Last pay result and message parsed from a PAY_RESULT command; both stay null if none
     * arrived, and are passed on in finish.
     */
    private String payResult;
    private String payMessage;
    
    /**
     * Scheme prefix marking links that carry commands for the app rather than pages to load.
     */
    private static final String PROTOCOL = "sccmd://";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	View v = null;
	try {
	    v = getLayoutInflater().inflate(R.layout._98_webview, null);
	} catch (Throwable e) {
	    LogUtil.log(e);
	}
	
	// Inflation errors are caught above, so a null view means the layout could not be built; the
	// screen shows an error toast and closes without running initUI.
	if (v == null) {
	    Toast.makeText(this, R.string._98_error_exception, Toast.LENGTH_LONG).show();
	    finish();
	} else {
	    setContentView(v);
	    initUI();
	}
    }

    @Override
    public void finish() {
	// Reports the payment outcome before closing, so the caller learns it on every path through
	// finish, including the failure path in onCreate.
	Platform.getInstance().webviewPayFinish(payResult, payMessage);
	super.finish();
    }
    
    /**
     * init UI and load url.
     */
    protected void initUI(){
	String url = "";
	Intent intent = getIntent();
	if (intent != null){
	    Bundle bundle = intent.getExtras();
	    if (bundle !=null){
		url = bundle.getString(TAG_URL);
	    }
	}
	// startHost stays null when no link was passed, which makes isStartHost reject every return
	// link.
	if (!TextUtils.isEmpty(url)) {
	    startHost = Uri.parse(url).getHost();
	}
	
	title = (TextView) findViewById(R.id.title);
	title.setText("");
	// Page-history navigation is hidden; only the title-bar back button, which closes the screen,
	// is offered.
	findViewById(R.id.webview_forward).setVisibility(View.INVISIBLE);
	findViewById(R.id.webview_back).setVisibility(View.INVISIBLE);

	actionRefresh = (Button)findViewById(R.id.webview_refresh);
	actionRefresh.setOnClickListener(this);
	actionStop = (Button)findViewById(R.id.webview_stop);
	actionStop.setOnClickListener(this);
	
	navigationBack = (Button)findViewById(R.id.navigation_back);
	navigationBack.setOnClickListener(this);

	progressBar = (ProgressBar) findViewById(R.id.waiting);
	
	webView = (WebView) findViewById(R.id.web);
	
	WebSettings setting = webView.getSettings();
	setting.setAllowFileAccess(true);
	setting.setBuiltInZoomControls(true);
	setting.setCacheMode(WebSettings.LOAD_NORMAL);
	setting.setJavaScriptCanOpenWindowsAutomatically(true);
	setting.setJavaScriptEnabled(true);
	setting.setLightTouchEnabled(true);
	setting.setLoadsImagesAutomatically(true);
	setting.setNeedInitialFocus(true);
	setting.setPluginsEnabled(true);
	setting.setPluginState(WebSettings.PluginState.ON);
	setting.setSupportZoom(true);
	setting.setUseWideViewPort(false);
	
	webView.setWebViewClient(new WebViewClient() {
	    @Override
	    public void onPageFinished(WebView view, String url) {
		// Returns to the idle state: progress and stop hidden, refresh shown.
		updateButtonState(false);
	    }
	    
	    @Override
	    public void onLoadResource(WebView view, String url) {
		LogUtil.log("WebView", "onLoadResource:%s", url);
		// Called for each resource fetched, so the loading state is reasserted repeatedly while a
		// page loads.
		updateButtonState(true);
	    }
	    
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.log("WebView", "shouldOverrideUrlLoading:%s", url);
		
		boolean handled = handlerJsProtocol(url);
		if (!handled) {
		    return super.shouldOverrideUrlLoading(view, url);
		}
		
		return true;
	    }
	});
	
	webView.setWebChromeClient(new WebChromeClient(){
	    @Override
	    public void onReceivedTitle(WebView view, String text) {
		super.onReceivedTitle(view, text);
		title.setText(text);
	    }
	    
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,
		    final JsResult result) {
		
		// Replaces the page's alert with a native dialog titled like the page; it cannot be
		// cancelled, so the only way out is OK, which confirms the JsResult and lets the page's
		// script continue.
		AlertDialog.Builder builer = new AlertDialog.Builder(view.getContext());
		builer.setIcon(android.R.drawable.ic_dialog_info);
		builer.setTitle(title.getText());
		builer.setMessage(message);
		builer.setCancelable(false);
		
		builer.setPositiveButton(R.string._98_btn_ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			result.confirm();
		    }
		});
		builer.show();
		return true;
	    }
	});
	
	// Loads the link and starts in the idle button state; the client callbacks above then switch
	// the state as resources load.
	webView.loadUrl(url);
	updateButtonState(false);
    }
    
    /**
     * update button state with param state.
     * @param state true : page is loading. false : page has been loaded.
     */
    private void updateButtonState(boolean state){
	// Stop and refresh are toggled oppositely, so exactly one of them is visible at a time.
	progressBar.setVisibility(state?View.VISIBLE:View.INVISIBLE);
	actionStop.setVisibility(state?View.VISIBLE:View.INVISIBLE);
	actionRefresh.setVisibility(state?View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
	if (v == navigationBack){
	    finish();
	} else if (v == actionRefresh) {
	    webView.reload();
	} else if (v == actionStop) {
	    webView.stopLoading();
	}
    }
    
    @Override
    public void onPlatformLoginResult(int result, int reasonCode, final String reason) {
	try {
	    // Dismisses the login wait dialog opened in handlerJsProtocol; any error from dismissing
	    // is ignored so the result is still handled.
	    if (dialog != null) {
		dialog.dismiss();
	    }
	} catch (Exception e) {
	    // do nothing.
	}
	
	switch (result) {
	case Constants.SUCCESS:
	    if (!TextUtils.isEmpty(returnUrl) && isStartHost(returnUrl)) {
		String newSessionID = Platform.getInstance().getSessionID();
		StringBuilder builder = new StringBuilder(returnUrl);
		if (!returnUrl.endsWith("?")) {
		    builder.append(returnUrl.contains("?") ? "&" : "?");
		}
		builder.append("sessionid=").append(newSessionID);
		webView.loadUrl(builder.toString());
	    }
	    break;
	    
	case Constants.TIMEOUT:
	    // The network-error toast is posted to the UI thread.
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    Toast.makeText(WebViewActivity.this, R.string._98_toast_network_error, Toast.LENGTH_SHORT).show();
		}
	    });
	    
	    break;
	default:
	    // Any other result shows the reason text, if one was given.
	    if (!TextUtils.isEmpty(reason)) {
		Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
	    }
	    break;
	}
    }
    
    /**
     * True only when target is an http or https link whose host matches startHost, ignoring case;
     * false when either is empty.
     */
    private boolean isStartHost(String target) {
	if (TextUtils.isEmpty(startHost) || TextUtils.isEmpty(target)) {
	    return false;
	}
	Uri uri = Uri.parse(target);
	String scheme = uri.getScheme();
	return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
		&& startHost.equalsIgnoreCase(uri.getHost());
    }
    
    private boolean handlerJsProtocol(String url) {
	boolean handled = false;
	
	if ((url != null) && url.startsWith(PROTOCOL)) {
	    int start = PROTOCOL.length();
	    int end = url.indexOf("/", start);
	    if (end < 0) { // no "/" after the command: it ends at the query or at the end of the link
		end = url.indexOf("?", start);
		if (end < 0) {
		    end = url.length();
		}
	    }
	    String command = url.substring(start, end);
	    if ("ACCOUNT_SESSION_INVALID".equals(command)) {
		// Everything after url= is taken as the return link and URL-decoded, so any text after
		// url= becomes part of it.
		start = url.indexOf("url=") + "url=".length();
		String temp = url.substring(start);
		try {
		    returnUrl = URLDecoder.decode(temp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		    returnUrl = null;
		    LogUtil.log(e);
		}
		
		// Shows a non-cancellable wait dialog, then starts the login; the result comes back
		// through onPlatformLoginResult, which dismisses the dialog.
		dialog = ProgressDialog.show(this, "提示", "登录中，请稍候。。。", false, false);
		dialog.setCanceledOnTouchOutside(false);
		Platform.getInstance().loginWebview(this);
	    } else if ("PAY_RESULT".equals(command)) {
		if (Constants.WEB_SUCCESS.equals(payResult)) {
		    // once the payment has succeeded, later results are ignored.
		    return true;
		}
		
		// The query after the first ? is split into pairs; type becomes the pay result and msg the
		// message, either one null if absent.
		String params = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> map = StringUtil.parseHttpQuery(params);
		payResult = map.get("type");
		payMessage = map.get("msg");
	    }
	    
	    handled = true;
	}
	
	return handled;
    }
}
