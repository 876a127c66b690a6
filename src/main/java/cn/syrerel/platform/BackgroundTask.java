/*
 * Sends account, login, command, payment and data requests through HttpRequestAgent and turns each
 * reply into a callback on the platform's listeners. Each request is tagged with a context id, and
 * receiveData, timeoutNotify and errorNotify switch on that id. They fill a Message with a result
 * code in arg1, a kind code in arg2 and an optional text in obj, then post it to a Handler on the
 * main looper, whose handleMessage calls the matching listener. Requests that need server time
 * first call trySyncServerTime, which may start a time sync and park the request in actionId and
 * actionParam; the sync reply replays it through resumeAction. Shared state is the Platform
 * instance, the parked action, the saveLogindAccount flag and the one-shot webview login listener.
 */
package cn.syrerel.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.http.DataListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.util.DeviceUtil;
import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.LogUtil;

import java.util.HashMap;

/*
 * 网络请求管理器（结果经主线程Handler回调）
 */

public class BackgroundTask implements DataListener, Handler.Callback {
    private final static String TAG = "BackgroundTask";

    /**
     * Codes for the request parked in actionId while a server time sync is pending; resumeAction
     * switches on them, and ACTIONID_NULL means there is nothing to replay.
     */
    private final static int ACTIONID_NULL = 0;
    private final static int ACTIONID_LOGIN = 1;
    private final static int ACTIONID_GUEST_LOGIN = 2;
    private final static int ACTIONID_3SDK_LOGIN = 3;
    private final static int ACTIONID_LOGIN_MERGER = 4;
    private final static int ACTIONID_PHONE_REG_SMS = 5;
    private final static int ACTIONID_FIND_PWD_SMS = 6;
    private final static int ACTIONID_FIND_PWD_EMAIL = 7;

    /**
     * Context ids handed to HttpRequestAgent with each request and read back from the DataHandler,
     * so receiveData, timeoutNotify and errorNotify can tell replies apart. An id with no case in
     * receiveData, such as CONTEXTID_LOGIN_WEBVIEW's neighbours without a branch, is logged and
     * otherwise dropped, so a new request type needs both an id here and a case there.
     */
    private final static int CONTEXTID_SYNCTIME = 1;
    private final static int CONTEXTID_LOGIN = 2;
    private final static int CONTEXTID_LOGIN_GUEST = 3;
    private final static int CONTEXTID_LOGIN_3SDK = 4;
    private final static int CONTEXTID_LOGIN_WEBVIEW = 5;
    private final static int CONTEXTID_LOGIN_MERGER = 6;
    private final static int CONTEXTID_PHONE_REG_SMS = 7;
    private final static int CONTEXTID_PHONE_REG = 8;
    private final static int CONTEXTID_CHANGE_PWD = 9;
    private final static int CONTEXTID_BIND_PHONE_SMS = 10;
    private final static int CONTEXTID_BIND_PHONE = 11;
    private final static int CONTEXTID_FIND_PWD_SMS = 12;
    private final static int CONTEXTID_FIND_PWD = 13;
    private final static int CONTEXTID_FIND_PWD_EMAIL = 14;
    private final static int CONTEXTID_DATA_SERVERLIST = 15;
    private final static int CONTEXTID_DATA_ACCOUNTLIST = 16;
    private final static int CONTEXTID_DATA_GETORDERID = 17;
    private final static int CONTEXTID_DATA_MESSAGE = 18;
    private final static int CONTEXTID_DATA_ONLINECONFIG = 19;
    private final static int CONTEXTID_DATA_APPRECOMMEND = 20;
    private final static int CONTEXTID_DATA_APPVERSION = 21;
    private final static int CONTEXTID_DATA_APPRESVERSION = 22;
    private final static int CONTEXTID_LOGIN_DUOLE = 23;
    private final static int CONTEXTID_ACTIVATION_SUBMIT = 24;
    private final static int CONTEXTID_ACTIVATION_GOOGLEPAY_NOTIFY = 25;

    /**
     * Message.what codes read by handleMessage; each one picks the listener that receives the
     * result on the main thread.
     */
    private final static int HANDLERID_TOAST = 0;
    private final static int HANDLERID_NETERROR = 1;
    private final static int HANDLERID_LOGIN = 2;
    private final static int HANDLERID_LOGIN_WEBVIEW = 3;
    private final static int HANDLERID_COMMAND = 4;
    private final static int HANDLERID_DATA_CONFIG = 5;

    /**
     * Keys of the map parked in actionParam for a deferred request; the password, phone and email
     * entries use literal keys instead, and resumeAction must read back with the same literals.
     */
    private final static String HASH_KEY_ACCOUNT = "account";
    private final static String HASH_KEY_SDKTYPE = "sdkType";
    private final static String HASH_KEY_PARAMS = "params";

    private Platform platform;
    /**
     * Bound to the main looper with this object as its callback, so every result posted here
     * reaches the listeners on the UI thread, whatever thread delivered the reply.
     */
    private Handler handler;
    /**
     * Only one request can be parked: a later trySyncServerTime call that starts another sync
     * overwrites both actionId and actionParam, so only the most recent deferred request is
     * replayed.
     */
    private int actionId;
    private HashMap<String, Object> actionParam;
    /**
     * Passed to setLoginUserInfoData on the shared login branch of receiveData. It starts true;
     * sdkLogin clears it before any third-party login, and nothing in this class sets it back to
     * true.
     */
    private boolean saveLogindAccount;
    /**
     * Set by loginWebview and cleared after the first result reaches it, so a second result for
     * the same request finds null and is dropped.
     */
    private LoginProcessListener loginTempListener;

    BackgroundTask(Platform platform) {
        this.platform = platform;
        this.saveLogindAccount = true;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Runs on the main thread for every message this class posts. It always returns true, so the
     * Handler never passes the message on to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLERID_TOAST: {
                String text = (String) msg.obj;
                Context context = RuntimeData.getInstance().context;
                if (context != null && !TextUtils.isEmpty(text)) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Turns a transport failure into the same listener call a server reply would make.
            // Here arg1 holds the request type and arg2 the result code; the listener gets that
            // result code first, 0 as the kind code and null text, since no reply exists.
            case HANDLERID_NETERROR: {
                Context context = RuntimeData.getInstance().context;
                if (context != null) {
                    // arg2 为 3 表示超时，其余为网络错误
                    Toast.makeText(context, (msg.arg2 == Constants.TIMEOUT ? R.string._98_toast_network_timeout : R.string._98_toast_network_error), Toast.LENGTH_SHORT).show();
                }

                int resultType = msg.arg2;

                // arg1 为请求类型
                switch (msg.arg1) {
                    case Constants.REQUEST_LOGIN:
                        if (platform.loginProcessListener != null) {
                            platform.loginProcessListener.onPlatformLoginResult(resultType, 0, null);
                        }
                        break;

                    case Constants.REQUEST_DATA:
                        if (platform.dataConfigureListener != null) {
                            platform.dataConfigureListener.onDataConfigureResult(resultType, 0, null);
                        }
                        break;

                    case Constants.REQUEST_CMD:
                        if (platform.commandListener != null) {
                            platform.commandListener.onCommandResult(resultType, 0, null);
                        }
                        break;
                }

                return true;

            }

            case HANDLERID_COMMAND: {
                if (platform.commandListener != null) {
                    platform.commandListener.onCommandResult(msg.arg1, msg.arg2, (String)msg.obj);
                }
                break;
            }

            // Webview login results go to the one-shot listener rather than
            // platform.loginProcessListener, and the listener is cleared so it fires once.
            case HANDLERID_LOGIN_WEBVIEW: {
                if (loginTempListener != null) {
                    loginTempListener.onPlatformLoginResult(msg.arg1, msg.arg2, (String)msg.obj);
                    loginTempListener = null;
                }
                break;
            }

            // arg1 is the result code, arg2 is LOGIN_THIRD or LOGIN_PLATFORM, and obj is an error
            // text or null on success.
            case HANDLERID_LOGIN: {
                if (platform.loginProcessListener != null) {
                    platform.loginProcessListener.onPlatformLoginResult(msg.arg1, msg.arg2, (String)msg.obj);
                }
                break;
            }

            // Data replies carry the data type in arg2; obj holds the payload string on success or
            // an error text on failure.
            case HANDLERID_DATA_CONFIG: {
                if (platform.dataConfigureListener != null) {
                    platform.dataConfigureListener.onDataConfigureResult(msg.arg1, msg.arg2, (String)msg.obj);
                }
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Called with a finished reply; apart from the time-sync branch it only posts messages, so
     * listeners are called on the main thread regardless of the caller's thread. A null handler
     * produces no callback.
     */
    @Override
    public void receiveData(DataHandler dataHandler) {
        if (dataHandler == null) return;

        // The full response is logged before dispatch, including for ids with no branch below.
        LogUtil.log(TAG, dataHandler.getResponseString());
        int contextId = dataHandler.getContextId();

        switch (contextId) {
            // Stores the server time, then asks for the account list (sent only while the platform
            // holds no accounts), then replays the parked request and clears it. No listener is
            // told about the sync itself.
            case CONTEXTID_SYNCTIME: {
                RuntimeData.getInstance().receiveServerTime(dataHandler);
                syncDataConfig(Constants.DATA_ACCOUNT_LIST, null);
                resumeAction();
                break;
            }

            // These ids share one branch that reports through HANDLERID_LOGIN. Guest, merger,
            // phone registration, DUOLE and account logins are all tagged LOGIN_PLATFORM in arg2;
            // only CONTEXTID_LOGIN_3SDK gets LOGIN_THIRD.
            case CONTEXTID_LOGIN_3SDK:
            case CONTEXTID_LOGIN_DUOLE:
            case CONTEXTID_LOGIN_GUEST:
            case CONTEXTID_LOGIN_MERGER:
            case CONTEXTID_PHONE_REG:
            case CONTEXTID_LOGIN: {
                Message msg = handler.obtainMessage(HANDLERID_LOGIN);
                if (dataHandler.isSuccess()) {
                    // saveLogindAccount is passed through unchanged; once sdkLogin has run it is
                    // false for these logins too.
                    platform.setLoginUserInfoData(dataHandler, saveLogindAccount);
                    // A reply whose user does not decode leaves the platform logged out: a failure.
                    msg.arg1 = platform.logedin ? Constants.SUCCESS : Constants.FAILURE;
                    if (!platform.logedin)
                        msg.obj = dataHandler.getErrorMsg("\u767b\u5f55\u5931\u8d25");
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u767b\u5f55\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = (contextId == CONTEXTID_LOGIN_3SDK ? Constants.LOGIN_THIRD : Constants.LOGIN_PLATFORM);
                msg.sendToTarget();
                break;
            }

            // Unlike the shared login branch, this one passes false to setLoginUserInfoData and
            // reports SUCCESS without checking platform.logedin.
            case CONTEXTID_LOGIN_WEBVIEW: {
                Message msg = handler.obtainMessage(HANDLERID_LOGIN_WEBVIEW);
                if (dataHandler.isSuccess()) {
                    platform.setLoginUserInfoData(dataHandler, false);
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u767b\u5f55\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.LOGIN_PLATFORM;
                msg.sendToTarget();
                break;
            }

            // Command replies share one branch; arg2 is mapped back from the context id by the
            // chained conditional below.
            case CONTEXTID_PHONE_REG_SMS:
            case CONTEXTID_BIND_PHONE:
            case CONTEXTID_FIND_PWD:
            case CONTEXTID_FIND_PWD_EMAIL:
            case CONTEXTID_BIND_PHONE_SMS:
            case CONTEXTID_FIND_PWD_SMS:
            case CONTEXTID_ACTIVATION_SUBMIT: {
                Message msg = handler.obtainMessage(HANDLERID_COMMAND);
                if (dataHandler.isSuccess()) {
                    msg.arg1 = Constants.SUCCESS;
                    // On a successful phone binding, the stored user password is replaced with the
                    // password parameter that was sent with the bind request.
                    if (contextId == CONTEXTID_BIND_PHONE) {
                        String password = dataHandler.getRequestParam("password");
                        platform.updateLoginedUserPassword(password);
                    }
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u8bf7\u6c42\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                // Maps the context id to its command code, with CMD_PHONE_REG_SMS as the last
                // fallback. Example: CONTEXTID_FIND_PWD (13) fails the tests for 10, 11 and 12,
                // matches 13 and yields CMD_FIND_PWD; CONTEXTID_PHONE_REG_SMS (7) matches none and
                // falls through to CMD_PHONE_REG_SMS.
                msg.arg2 = (contextId == CONTEXTID_BIND_PHONE_SMS ? Constants.CMD_BIND_PHONE_SMS : (contextId == CONTEXTID_BIND_PHONE ? Constants.CMD_BIND_PHONE : (contextId == CONTEXTID_FIND_PWD_SMS ? Constants.CMD_FIND_PWD_SMS : (contextId == CONTEXTID_FIND_PWD ? Constants.CMD_FIND_PWD : (contextId == CONTEXTID_FIND_PWD_EMAIL ? Constants.CMD_FIND_PWD_EMAIL : (contextId == CONTEXTID_ACTIVATION_SUBMIT ? Constants.CMD_ACTIVATION_CODE : Constants.CMD_PHONE_REG_SMS))))));
                msg.sendToTarget();
                break;
            }

            // On success the locally held password becomes the request's newpwd parameter, so
            // later reads of userInfo.getPassword(), such as the next password change in
            // submitCommand, use the new value.
            case CONTEXTID_CHANGE_PWD: {
                Message msg = handler.obtainMessage(HANDLERID_COMMAND);
                if (dataHandler.isSuccess()) {
                    String pwd = dataHandler.getRequestParam("newpwd");
                    platform.updateLoginedUserPassword(pwd);
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.CMD_CHANGE_PWD;
                msg.sendToTarget();
                break;
            }

            // The account array is handed to the platform on success; on failure obj carries the
            // error sign from getErrorSign, not a readable message as the other data branches
            // give.
            case CONTEXTID_DATA_ACCOUNTLIST: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    platform.setAccountListData(dataHandler.getDataArray());
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorSign();
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.DATA_ACCOUNT_LIST;
                msg.sendToTarget();
                break;
            }

            case CONTEXTID_DATA_GETORDERID: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    // A reply with exactly one data field is taken to be the order id and only the
                    // OrderID value is sent; any other length sends the whole data string for the
                    // caller to parse. Example: one field gives just that id, two fields give the
                    // full data string.
                    if (dataHandler.getDataLength() == 1) {
                        msg.obj = dataHandler.getString("OrderID");
                    } else {
                        msg.obj = dataHandler.getDataString();
                    }
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u83b7\u53d6\u8ba2\u5355\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.DATA_PAY_ORDERID;
                msg.sendToTarget();
                break;
            }

            case CONTEXTID_DATA_MESSAGE: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    msg.obj = dataHandler.getDataString();
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u83b7\u53d6\u516c\u544a\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.DATA_MESSAGE;
                msg.sendToTarget();
                break;
            }

            // Only success is reported, after the platform applies the new config; a failed reply
            // posts nothing, so the listener hears no result.
            case CONTEXTID_DATA_ONLINECONFIG: {
                if (dataHandler.isSuccess()) {
                    platform.updateOnlineConfig(dataHandler);
                    Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                    msg.arg1 = Constants.SUCCESS;
                    msg.arg2 = Constants.DATA_ONLINE_CONFIG;
                    msg.sendToTarget();
                }
                break;
            }

            case CONTEXTID_DATA_APPRECOMMEND: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    msg.obj = dataHandler.getDataString();
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u83b7\u53d6\u5e94\u7528\u5217\u8868\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.DATA_APP_LIST;
                msg.sendToTarget();
                break;
            }

            case CONTEXTID_DATA_APPVERSION: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    msg.obj = dataHandler.getDataString();
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u83b7\u53d6\u5347\u7ea7\u914d\u7f6e\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.DATA_VERSION_UPDATE;
                msg.sendToTarget();
                break;
            }

            case CONTEXTID_DATA_APPRESVERSION: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    msg.obj = dataHandler.getDataString();
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u83b7\u53d6\u5347\u7ea7\u914d\u7f6e\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.DATA_RES_VERSION;
                msg.sendToTarget();
                break;
            }

            // Both failure paths report FAILURE; the caller can tell the already-notified case
            // only by obj, which is then the error sign GOOGLE_NOTIFY_ALREADY_SUCCESS itself
            // instead of a message.
            case CONTEXTID_ACTIVATION_GOOGLEPAY_NOTIFY: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    msg.obj = dataHandler.getDataString();
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    String errorSign = dataHandler.getErrorSign();
                    if ("GOOGLE_NOTIFY_ALREADY_SUCCESS".equals(errorSign)) {
                        msg.obj = dataHandler.getErrorSign();
                        msg.arg1 = Constants.FAILURE;
                    } else {
                        msg.obj = dataHandler.getErrorMsg("\u8ba2\u5355\u6570\u636e\u9a8c\u8bc1\u5931\u8d25");
                        msg.arg1 = Constants.FAILURE;
                    }
                }
                msg.arg2 = Constants.DATA_GOOGLEPAY_NOTIFY;
                msg.sendToTarget();
                break;
            }

            case CONTEXTID_DATA_SERVERLIST: {
                Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
                if (dataHandler.isSuccess()) {
                    msg.obj = dataHandler.getDataString();
                    msg.arg1 = Constants.SUCCESS;
                } else {
                    msg.obj = dataHandler.getErrorMsg("\u83b7\u53d6\u670d\u52a1\u5668\u5217\u8868\u5931\u8d25");
                    msg.arg1 = Constants.FAILURE;
                }
                msg.arg2 = Constants.DATA_SERVERLIST;
                msg.sendToTarget();
                break;
            }
        }
    }

    /**
     * Webview logins call the one-shot listener directly on the calling thread with TIMEOUT,
     * skipping the handler and the toast. Every other request, the time sync included, goes to
     * HANDLERID_NETERROR with its request type so handleMessage can pick the listener.
     */
    @Override
    public void timeoutNotify(DataHandler dataHandler) {
        if (dataHandler == null) return;

        int contextId = dataHandler.getContextId();
        switch (contextId) {
            case CONTEXTID_LOGIN_WEBVIEW :{
                if (loginTempListener != null) {
                    loginTempListener.onPlatformLoginResult(Constants.TIMEOUT, Constants.LOGIN_PLATFORM, null);
                    loginTempListener = null;
                }
                break;
            }
            // A timed-out time sync leaves actionId and actionParam set; the parked request is
            // replayed only if a later sync succeeds.
            default:  {
                Message msg = handler.obtainMessage(HANDLERID_NETERROR);
                msg.arg1 = dataHandler.getRequestType();
                // 3：超时
                msg.arg2 = Constants.TIMEOUT;
                msg.sendToTarget();
                break;
            }
        }
    }

    /**
     * Same routing as timeoutNotify, but reports ERROR; a failed time sync likewise leaves the
     * parked request in place.
     */
    @Override
    public void errorNotify(DataHandler dataHandler) {
        if (dataHandler == null) return;

        int contextId = dataHandler.getContextId();
        switch (contextId) {
            case CONTEXTID_LOGIN_WEBVIEW :{
                if (loginTempListener != null) {
                    loginTempListener.onPlatformLoginResult(Constants.ERROR, Constants.LOGIN_PLATFORM, null);
                    loginTempListener = null;
                }
                break;
            }
            default:  {
                Message msg = handler.obtainMessage(HANDLERID_NETERROR);
                msg.arg1 = dataHandler.getRequestType();
                // 4：网络错误
                msg.arg2 = Constants.ERROR;
                msg.sendToTarget();
                break;
            }
        }
    }

    /**
     * Posts the text to the main thread, where the toast is shown; empty text or a missing context
     * is dropped in handleMessage.
     */
    void toast(String string) {
        Message msg = handler.obtainMessage(HANDLERID_TOAST, string);
        msg.sendToTarget();
    }

    /**
     * Resolves the string resource on the caller's thread, then posts it; nothing is shown if
     * RuntimeData holds no context yet.
     */
    void toast(int resId) {
        Context context = RuntimeData.getInstance().context;
        if (context != null) {
            toast(context.getString(resId));
        }
    }

    /**
     * Starts a time sync with nothing parked, so the sync reply only stores the time and fetches
     * the account list; if time is already synchronized nothing is sent.
     */
    void initServerTime() {
        trySyncServerTime(ACTIONID_NULL, null);
    }

    /**
     * Returns true when time is not yet synchronized: it fires a sync request and parks actionId
     * and actionParam for resumeAction, and the caller must not send its own request. Returns
     * false, changing nothing, when time is already synced. Each unsynced call sends another sync
     * and overwrites the parked action.
     */
    boolean trySyncServerTime(int actionId, HashMap<String, Object> actionParam) {
        boolean result = false;
        if (!RuntimeData.getInstance().isSynchronizedTime()) {
            HttpRequestAgent.syncServerTime(CONTEXTID_SYNCTIME, this);
            this.actionParam = actionParam;
            this.actionId = actionId;
            result = true;
        }

        return result;
    }

    /**
     * Sent right away, with no time check; the reply comes back as DATA_SERVERLIST.
     */
    void syncServerList(boolean isSandbox) {
        HttpRequestAgent.syncServerList(isSandbox, CONTEXTID_DATA_SERVERLIST, this);
    }

    /**
     * Returns true only when the request went out now; false means it was parked behind a time
     * sync and will be sent by resumeAction, so false is not a failure.
     */
    boolean guestLogin() {
        boolean result = false;
        if (!trySyncServerTime(ACTIONID_GUEST_LOGIN, null)) {
            HttpRequestAgent.requestGuestLogin(platform.getSavedGuestPassword(), CONTEXTID_LOGIN_GUEST, this);
            result = true;
        }
        return result;
    }

    boolean accountLogin(String account, String password) {
        boolean result = false;

        // The credentials are packed for resumeAction even when time is already synced; in that
        // case the map goes unused.
        HashMap<String, Object> param = new HashMap<>(2);
        param.put(HASH_KEY_ACCOUNT, account);
        param.put("password", password);

        if (!trySyncServerTime(ACTIONID_LOGIN, param)) {
            HttpRequestAgent.requestLogin(account, password, CONTEXTID_LOGIN, this);
            result = true;
        }

        return result;
    }

    /**
     * Same parking pattern as accountLogin; the reply arrives through the shared login branch
     * tagged LOGIN_PLATFORM.
     */
    boolean accountMerge(String account, String password) {
        boolean result = false;

        HashMap<String, Object> param = new HashMap<>(2);
        param.put(HASH_KEY_ACCOUNT, account);
        param.put("password", password);
        if (!trySyncServerTime(ACTIONID_LOGIN_MERGER, param)) {
            HttpRequestAgent.requestLoginMerge(account, password, CONTEXTID_LOGIN_MERGER, this);
            result = true;
        }

        return result;
    }

    /**
     * No time check; the reply is handled by the shared login branch, so a successful registration
     * also logs the user in there.
     */
    void phoneReg(String phone, String code, String password) {
        HttpRequestAgent.requestPhoneReg(phone, code, password, CONTEXTID_PHONE_REG, this);
    }

    /**
     * Logs in again with the name and password already held in platform.userInfo, which must be
     * non-null. The result goes only to the given listener, the account is not saved, and calling
     * again before a result arrives replaces the listener.
     */
    void loginWebview(LoginProcessListener listener) {
        loginTempListener = listener;
        UserInfo user = platform.userInfo;
        String account = user.getUserName();
        String password = user.getPassword();
        HttpRequestAgent.requestLogin(account, password, CONTEXTID_LOGIN_WEBVIEW, this);
    }

    /**
     * syncTimeSuccess true skips the time check; resumeAction passes true, so a replayed login
     * cannot park itself again. With false, an unsynced clock parks sdkType and params and
     * returns; a synced clock falls through and sends now.
     */
    void sdkLogin(int sdkType, HashMap<String, String> params, boolean syncTimeSuccess) {
        // Checked before any parking, so a null or empty map never reaches resumeAction.
        if (params == null || params.isEmpty()) {
            throw new RuntimeException("params is null");
        }

        if (!syncTimeSuccess) {
            HashMap<String, Object> param = new HashMap<>(2);
            param.put(HASH_KEY_SDKTYPE, sdkType);
            param.put(HASH_KEY_PARAMS, params);
            if (trySyncServerTime(ACTIONID_3SDK_LOGIN, param))
                return;
        }

        // Set before the switch, so even an unsupported sdkType that throws below leaves the flag
        // false.
        this.saveLogindAccount = false;
        // Each SDK reads its own keys from params, and a missing key is passed on as null. Every
        // branch tags the request CONTEXTID_LOGIN_3SDK, so each reply comes back tagged
        // LOGIN_THIRD.
        switch (sdkType) {
            case Constants.SDK_UC:
                HttpRequestAgent.requestUCLogin(params.get("sid"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_360:
                HttpRequestAgent.request360Login(params.get("token"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_OPPO:
                HttpRequestAgent.requestOppoLogin(params.get("token"), params.get("tokenSecret"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_KK:
                HttpRequestAgent.requestKKLogin(params.get("uid"), params.get("token"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_HUAWEI:
                HttpRequestAgent.requestHuaweiLogin(params.get("token"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_COOLPAD:
                HttpRequestAgent.requestCoolpadLogin(params.get("code"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_GIONEE:
                HttpRequestAgent.requestGioneeLogin(params.get("token"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_MOBILE_GAME:
                HttpRequestAgent.requestMobileGameLogin(params.get("uid"), "", CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_QQ:
                HttpRequestAgent.requestQQLogin(params.get("token"), params.get("openid"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_XIAOMI:
                HttpRequestAgent.requestXiaoMiLogin(params.get("uid"), params.get("session"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_DUOKU:
                HttpRequestAgent.requestDuokuLogin(params.get("uid"), params.get("session"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_LENOVO:
                HttpRequestAgent.requestLenovoLogin(params.get("token"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_ANZHI:
                HttpRequestAgent.requestAnzhiLogin(params.get("sid"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_GFAN:
                HttpRequestAgent.requestGfanLogin(params.get("token"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_BAIDU:
                HttpRequestAgent.requestBaiduLogin(params.get("token"), params.get("uid"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_WANDOUJIA:
                HttpRequestAgent.requestWandoujiaLogin(params.get("token"), params.get("uid"), CONTEXTID_LOGIN_3SDK, this);
                break;

            case Constants.SDK_1SDK:
                HttpRequestAgent.request1SDKLogin(params.get("productid"), params.get("channelid"), params.get("token"), params.get("uid"), CONTEXTID_LOGIN_3SDK, this);
                break;

            default:
                throw new RuntimeException(String.format("login do not suppert the sdkType:%d", sdkType));
        }
    }

    /**
     * No time sync and no login check here; an unknown dataType sends nothing and produces no
     * callback.
     */
    void syncDataConfig(int dataType, HashMap<String, String> param) {
        switch (dataType) {
            case Constants.DATA_ACCOUNT_LIST: {
                // Fetched only while the platform holds no accounts: with a count of 0 the request
                // is sent, with 3 it is skipped and no DATA_ACCOUNT_LIST callback follows.
                if (platform.getAccountCount() == 0) {
                    HttpRequestAgent.requestAccountList(CONTEXTID_DATA_ACCOUNTLIST, this);
                }
                break;
            }

            case Constants.DATA_APP_LIST: {
                HttpRequestAgent.syncAppRecommend(CONTEXTID_DATA_APPRECOMMEND, this);
                break;
            }

            case Constants.DATA_RES_VERSION: {
                // Needs a non-empty param map; null or empty sends nothing and gives no callback.
                if (param != null && !param.isEmpty())
                    HttpRequestAgent.syncAppResVersion(param, CONTEXTID_DATA_APPRESVERSION, this);
                break;
            }

            case Constants.DATA_VERSION_UPDATE: {
                HttpRequestAgent.syncAppVersion(CONTEXTID_DATA_APPVERSION, this);
                break;
            }

            case Constants.DATA_MESSAGE: {
                HttpRequestAgent.syncMessage("0", CONTEXTID_DATA_MESSAGE, this);
                break;
            }

            case Constants.DATA_ONLINE_CONFIG: {
                HttpRequestAgent.syncOnlineConfig(CONTEXTID_DATA_ONLINECONFIG, this);
                break;
            }
        }
    }

    /**
     * Change password, bind-phone SMS, bind phone and activation code do nothing, with no
     * callback, unless checkLoginStatus passes. Phone registration SMS, password-reset SMS and
     * password-reset e-mail go through trySyncServerTime; the password reset itself does not.
     * param must be non-null for every handled type; an unknown cmdType is ignored.
     */
    void submitCommand(int cmdType, HashMap<String, String> param) {
        switch (cmdType) {
            case Constants.CMD_CHANGE_PWD: {
                if (platform.checkLoginStatus()) {
                    // The old password is hashed here with MD5, while the new password is passed on
                    // exactly as the caller gave it.
                    String oldPassword = EvpUtil.encrypt(EvpUtil.CRYPT_TYPE_MD5, platform.userInfo.getPassword());
                    String password = param.get("password");
                    String session = platform.sessionId;
                    HttpRequestAgent.requestChangepwd(oldPassword, password, session, CONTEXTID_CHANGE_PWD, this);
                }
                break;
            }

            case Constants.CMD_BIND_PHONE_SMS: {
                if (platform.checkLoginStatus()) {
                    String phone = param.get("phone");
                    HttpRequestAgent.requestBindphoneSms(phone, platform.sessionId, CONTEXTID_BIND_PHONE_SMS, this);
                }
                break;
            }

            case Constants.CMD_BIND_PHONE: {
                if (platform.checkLoginStatus()) {
                    String code = param.get("code");
                    String password = param.get("password");
                    String session = platform.sessionId;
                    HttpRequestAgent.requestBindPhone(code, password, session, CONTEXTID_BIND_PHONE, this);
                }

                break;
            }

            case Constants.CMD_PHONE_REG_SMS: {
                String phone = param.get("phone");

                HashMap<String, Object> map = new HashMap<>(1);
                map.put("phone", phone);

                // The phone is parked under the literal key phone, which resumeAction reads back;
                // when parked, the SMS request goes out only after the sync reply.
                if (!trySyncServerTime(ACTIONID_PHONE_REG_SMS, map)) {
                    HttpRequestAgent.requestPhoneRegSms(phone, CONTEXTID_PHONE_REG_SMS, this);
                }
                break;
            }

            case Constants.CMD_ACTIVATION_CODE: {
                if (platform.checkLoginStatus()) {
                    String cardNumber = param.get("code");
                    String session = platform.sessionId;
                    HttpRequestAgent.requestSubmitActivationCode(cardNumber, session, CONTEXTID_ACTIVATION_SUBMIT, this);
                }
                break;
            }

            // Sent at once, with no login or time check.
            case Constants.CMD_FIND_PWD: {
                String phone = param.get("phone");
                String code = param.get("code");
                String password = param.get("password");
                HttpRequestAgent.requestFindpwd(phone, code, password, CONTEXTID_FIND_PWD, this);
                break;
            }

            case Constants.CMD_FIND_PWD_SMS: {
                String phone = param.get("phone");
                HashMap<String, Object> map = new HashMap<>(1);
                map.put("phone", phone);

                if (!trySyncServerTime(ACTIONID_FIND_PWD_SMS, map)) {
                    HttpRequestAgent.requestFindpwdSms(phone, CONTEXTID_FIND_PWD_SMS, this);
                }
                break;
            }

            case Constants.CMD_FIND_PWD_EMAIL: {
                String email = param.get("email");
                HashMap<String, Object> map = new HashMap<>(1);
                map.put("email", email);

                if (!trySyncServerTime(ACTIONID_FIND_PWD_EMAIL, map)) {
                    HttpRequestAgent.requestFindpwdEmail(email, CONTEXTID_FIND_PWD_EMAIL, this);
                }
                break;
            }
        }
    }

    /**
     * No login or time check: the current platform.sessionId is sent as it is. Every branch tags
     * CONTEXTID_DATA_GETORDERID, so replies come back as DATA_PAY_ORDERID; most read fee and
     * packageid from params, a few read other keys, params must be non-null, and an unsupported
     * sdkType throws.
     */
    void getPayOrderId(int sdkType, HashMap<String, String> params) {
        String session = platform.sessionId;
        switch (sdkType) {
            case Constants.SDK_UC: {
                HttpRequestAgent.requestUCPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_360: {
                HttpRequestAgent.request360PayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_OPPO:{
                HttpRequestAgent.requestOppoPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_KK:{
                HttpRequestAgent.requestKKPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_HUAWEI: {
                HttpRequestAgent.requestHuaweiPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_COOLPAD: {
                HttpRequestAgent.requestCoolpadPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_GIONEE: {
                HttpRequestAgent.requestGioneePayOrderId(params.get("uid"), params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_MOBILE_GAME: {
                HttpRequestAgent.requestMobileGamePayOrderId(params.get("consumecode"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_MOBILE_MM: {
                HttpRequestAgent.requestMobileMMPayOrderId(params.get("productid"), params.get("ordercount"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            // This branch gathers the device IP and Wi-Fi MAC address itself and reads only
            // consumecode from params.
            case Constants.SDK_UNICOM_WO: {
                String consumecode = params.get("consumecode");
                String deviceip = DeviceUtil.getIpAddress();
                String devicemac = DeviceUtil.getMacAddressFromWifi(RuntimeData.getInstance().context);
                HttpRequestAgent.requestUnicomwoPayOrderId(deviceip, devicemac, consumecode, session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_XIAOMI: {
                HttpRequestAgent.requestXiaoMiPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_DUOKU: {
                HttpRequestAgent.requestDuokuPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_ANZHI: {
                HttpRequestAgent.requestAnzhiPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_TELECOM_EGAME: {
                String fee = params.get("fee");
                String pid = params.get("packageid");
                String ischild = params.get("ischild");
                HttpRequestAgent.requestTelecomEgamePayOrderId(fee, pid, session, ischild, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_GFAN: {
                HttpRequestAgent.requestGfanPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_LENOVO: {
                HttpRequestAgent.requestLenovoPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_BAIDU: {
                HttpRequestAgent.requestBaiduPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_WANDOUJIA: {
                HttpRequestAgent.requestWandoujiaPayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_1SDK: {
                HttpRequestAgent.request1SDKPayOrderId(params.get("fee"), params.get("packageid"), params.get("channelid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            case Constants.SDK_GOOGLE: {
                HttpRequestAgent.requestGooglePayOrderId(params.get("fee"), params.get("packageid"), session, CONTEXTID_DATA_GETORDERID, this);
                break;
            }

            default:
                throw new RuntimeException(String.format("getPayOrderID do not suppert the sdkType:%d", sdkType));
        }
    }

    /**
     * Only SDK_GOOGLE is handled: purchaseData and signatureData are sent with the session id, and
     * the reply arrives as DATA_GOOGLEPAY_NOTIFY; any other sdkType throws.
     */
    void verifyPayOrderNotify(int sdkType, HashMap<String, String> params) {
        String session = platform.sessionId;
        switch (sdkType) {
            case Constants.SDK_GOOGLE: {
                HttpRequestAgent.requestGooglePayNotify(params.get("purchaseData"), params.get("signatureData"), session, CONTEXTID_ACTIVATION_GOOGLEPAY_NOTIFY, this);
                break;
            }

            default:
                throw new RuntimeException(String.format("verifyPayOrderNotify do not suppert the sdkType:%d", sdkType));
        }
    }

    /**
     * Called only from the time-sync reply. Replays the parked request with its saved arguments;
     * ACTIONID_NULL, or a null or empty actionParam for the branches that check it, sends nothing,
     * while guest login needs no params. The parked state is cleared afterwards in every case, so
     * each parked request is replayed at most once.
     */
    private void resumeAction() {
        switch (actionId) {
            case ACTIONID_GUEST_LOGIN: {
                HttpRequestAgent.requestGuestLogin(platform.getSavedGuestPassword(), CONTEXTID_LOGIN_GUEST, this);
                break;
            }

            case ACTIONID_LOGIN: {
                if (actionParam != null && !actionParam.isEmpty()) {
                    String account = (String) actionParam.get(HASH_KEY_ACCOUNT);
                    String password = (String) actionParam.get("password");
                    HttpRequestAgent.requestLogin(account, password, CONTEXTID_LOGIN, this);
                }
                break;
            }

            case ACTIONID_LOGIN_MERGER: {
                if (actionParam != null && !actionParam.isEmpty()) {
                    String account = (String) actionParam.get(HASH_KEY_ACCOUNT);
                    String password = (String) actionParam.get("password");
                    HttpRequestAgent.requestLoginMerge(account, password, CONTEXTID_LOGIN_MERGER, this);
                }
                break;
            }

            case ACTIONID_PHONE_REG_SMS: {
                if (actionParam != null && !actionParam.isEmpty()) {
                    String phone = (String) actionParam.get("phone");
                    HttpRequestAgent.requestPhoneRegSms(phone, CONTEXTID_PHONE_REG_SMS, this);
                }
                break;
            }

            case ACTIONID_FIND_PWD_SMS: {
                if (actionParam != null && !actionParam.isEmpty()) {
                    String phone = (String) actionParam.get("phone");
                    HttpRequestAgent.requestFindpwdSms(phone, CONTEXTID_FIND_PWD_SMS, this);
                }
                break;
            }

            case ACTIONID_FIND_PWD_EMAIL: {
                if (actionParam != null && !actionParam.isEmpty()) {
                    String email = (String) actionParam.get("email");
                    HttpRequestAgent.requestFindpwdEmail(email, CONTEXTID_FIND_PWD_EMAIL, this);
                }
                break;
            }

            // Passes true so sdkLogin sends the request instead of parking again; the Integer is
            // unboxed, and the map is the same object the caller first gave to sdkLogin.
            case ACTIONID_3SDK_LOGIN: {
                if (actionParam != null && !actionParam.isEmpty()) {
                    Integer sdkType = (Integer) actionParam.get(HASH_KEY_SDKTYPE);
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> params = (HashMap<String, String>) actionParam.get(HASH_KEY_PARAMS);
                    sdkLogin(sdkType, params, true);
                }
                break;
            }
        }

        // Cleared after the switch rather than before, because the branches read actionParam.
        actionParam = null;
        actionId = ACTIONID_NULL;
    }
}
