// Stand-in for the platform's HTTP server (see PROTOCOL.md in shared/): an in-process server on
// 127.0.0.1 that keeps accounts, sessions, SMS codes, activation codes, avatars and pay orders in
// memory and computes each reply from the request. Servers, announcement, online config, app
// version and list and activation codes come from stubs/platform-data.json (setting
// "platform.data"). Each SMS code it sends is printed.
package org.pelrelia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** A failure reply, answered with its sign and message. */
    static class Refused extends Exception {
        final String sign;

        Refused(String sign, String message) {
            super(message);
            this.sign = sign;
        }
    }

    static class Account {
        int userId;
        String userName;
        String nickName;
        String password;
        boolean guest;
        String phone;
        String pendingPhone;
        String uuid;
    }

    private static final List<Integer> THIRD_PARTY_LOGINS = Arrays.asList(211, 300, 310, 320, 330, 340,
            350, 360, 370, 380, 390, 400, 410, 420, 430, 1000, 2000);
    private static final List<Integer> PAY_ORDERS = Arrays.asList(200, 210, 220, 230, 301, 311, 321,
            331, 341, 351, 361, 371, 381, 391, 401, 411, 421, 431, 2001, 2010);
    private static final List<Integer> WITHOUT_FEE = Arrays.asList(200, 210, 220);
    private static final int DOWNLOAD_SIZE = 64 * 1024;

    /** The data file, as read at the start; a test may change it. */
    public final JSONObject data;
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> thirdParty = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final Set<String> usedActivationCodes = new HashSet<>();
    private final Random random = new Random();
    private int nextUserId = 1001;
    private int nextOrderId = 1;
    private HttpServer server;

    public PlatformServer() throws IOException, JSONException {
        String path = System.getProperty("platform.data", "stubs/platform-data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1 at the port (0: any free one) and answers the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            int type = path.length > 1 && path[1].matches("\\d+") ? Integer.parseInt(path[1]) : -1;
            byte[] body = readAll(exchange.getRequestBody());
            if (type == 2 && path.length > 2) {
                byte[] image = avatar(path[2]);
                reply(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/png");
            } else if (type == 1) {
                reply(exchange, 200, json(uploadAvatar(exchange, body)), "application/json");
            } else if ("GET".equals(exchange.getRequestMethod()) || type < 0) {
                // Any GET, or any path with no numeric type, gets the same 64 KiB of bytes
                // generated from a fixed seed, whatever file was asked for.
                byte[] file = new byte[DOWNLOAD_SIZE];
                new Random(DOWNLOAD_SIZE).nextBytes(file);
                reply(exchange, 200, file, "application/octet-stream");
            } else {
                Map<String, String> params = parseBody(new String(body, StandardCharsets.UTF_8));
                Object result;
                try {
                    result = new JSONObject().put("isSuccess", true).put("data", answer(type, params));
                } catch (Refused refused) {
                    result = new JSONObject().put("isSuccess", false).put("error",
                            new JSONObject().put("sign", refused.sign).put("message", refused.getMessage()));
                }
                reply(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, new byte[0], "text/plain");
        }
    }

    private synchronized Object answer(int type, Map<String, String> p) throws Exception {
        if (p.containsKey("sessionid") && !sessions.containsKey(p.get("sessionid"))) {
            throw new Refused("ACCOUNT_SESSION_INVALID", "会话失效，请重新登录");
        }
        Account me = sessions.get(p.get("sessionid"));
        if (THIRD_PARTY_LOGINS.contains(type)) {
            return thirdPartyLogin(type, p);
        }
        if (PAY_ORDERS.contains(type)) {
            session(me);
            if (!WITHOUT_FEE.contains(type) && empty(p.get("fee"))) {
                throw new Refused("PAY_FEE_INVALID", "订单金额无效");
            }
            return new JSONObject().put("OrderID", String.format("%d%08d", type, nextOrderId++));
        }
        switch (type) {
            case 3:
                return new JSONObject().put("ts", System.currentTimeMillis() / 1000L);
            case 4: {
                JSONArray list = data.optJSONArray("1".equals(p.get("sandbox")) ? "sandboxServers" : "servers");
                if (list == null) {
                    throw new Refused("SERVERLIST_EMPTY", "没有服务器列表");
                }
                return list;
            }
            case 5: {
                Account account = accountsByName.get(p.get("username"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    throw new Refused("ACCOUNT_PASSWORD_ERROR", "用户名或密码错误");
                }
                return login(account, p);
            }
            case 6:
                return guestLogin(p);
            case 7: {
                Account account = accountsByName.get(p.get("username"));
                if (account == null) {
                    account = newAccount(p.get("username"), p.get("password"), p);
                } else if (!account.password.equals(p.get("password"))) {
                    throw new Refused("ACCOUNT_PASSWORD_ERROR", "用户名或密码错误");
                }
                return login(account, p);
            }
            case 8:
            case 15:
                sendSms(p.get("phone"));
                return new JSONObject();
            case 12:
                sendSms(p.get("phone"));
                session(me).pendingPhone = p.get("phone");
                return new JSONObject();
            case 9: {
                checkSms(p.get("username"), p.get("code"));
                if (accountsByName.containsKey(p.get("username"))) {
                    throw new Refused("ACCOUNT_EXISTS", "该手机号已注册");
                }
                Account account = newAccount(p.get("username"), p.get("password"), p);
                account.phone = p.get("username");
                return login(account, p);
            }
            case 13:
                checkSms(session(me).pendingPhone, p.get("code"));
                me.phone = me.pendingPhone;
                if (!empty(p.get("password"))) {
                    me.password = p.get("password");
                }
                return new JSONObject();
            case 14:
                if (!ShadowEvpUtil.md5(session(me).password).equals(p.get("oldpwd")) || empty(p.get("newpwd"))) {
                    throw new Refused("ACCOUNT_PASSWORD_ERROR", "原密码错误");
                }
                me.password = p.get("newpwd");
                return new JSONObject();
            case 16: {
                checkSms(p.get("phone"), p.get("code"));
                Account account = byPhone(p.get("phone"));
                if (account == null || empty(p.get("password"))) {
                    throw new Refused("ACCOUNT_NOT_FOUND", "该手机号未绑定账号");
                }
                account.password = p.get("password");
                return new JSONObject();
            }
            case 17:
                if (p.get("email") == null || !p.get("email").contains("@")) {
                    throw new Refused("EMAIL_INVALID", "邮箱地址无效");
                }
                return new JSONObject();
            case 19: {
                JSONArray list = new JSONArray();
                for (Account account : accountsByName.values()) {
                    if (!account.guest && account.uuid != null && account.uuid.equals(p.get("uuid"))) {
                        list.put(new JSONObject().put("UserID", account.userId).put("UserName", account.userName)
                                .put("NickName", account.nickName).put("Avatar", ""));
                    }
                }
                return list;
            }
            case 20:
                return fromData("message");
            case 21:
                return fromData("onlineConfig");
            case 22:
                return fromData("appList");
            case 23:
                return fromData("appVersion");
            case 24:
                return new JSONObject().put("resources", new JSONObject(p.get("data")));
            case 26: {
                String code = p.get("code");
                if (!contains(data.optJSONArray("activationCodes"), code) || !usedActivationCodes.add(code)) {
                    throw new Refused("ACTIVATION_CODE_INVALID", "激活码无效或已使用");
                }
                return new JSONObject();
            }
            case 2011:
                // The purchase data is echoed back with verified set to true, without any check of
                // its content.
                return new JSONObject().put("purchaseData", p.get("purchasedata")).put("verified", true);
            default:
                throw new Refused("UNKNOWN_REQUEST", "未知请求");
        }
    }

    private Object fromData(String key) throws Refused {
        Object value = data.opt(key);
        if (value == null) {
            throw new Refused("DATA_EMPTY", "没有数据");
        }
        return value;
    }

    private JSONObject guestLogin(Map<String, String> p) throws Exception {
        String password = p.get("password");
        if (!empty(password)) {
            for (Account account : accountsByName.values()) {
                if (account.guest && account.password.equals(password)) {
                    return login(account, p);
                }
            }
        }
        Account guest = newAccount("guest" + nextUserId, Long.toHexString(random.nextLong()), p);
        guest.guest = true;
        return login(guest, p);
    }

    private JSONObject thirdPartyLogin(int type, Map<String, String> p) throws Exception {
        String id = first(p, "uid", "SDK1_userId", "openid", "token", "sid", "code");
        if (empty(id)) {
            throw new Refused("THIRD_LOGIN_FAILED", "渠道登录验证失败");
        }
        String key = type + ":" + id;
        Account account = thirdParty.get(key);
        if (account == null) {
            account = newAccount("tp" + type + "_" + id, UUID.randomUUID().toString(), p);
            thirdParty.put(key, account);
        }
        return login(account, p);
    }

    private Account newAccount(String userName, String password, Map<String, String> p) throws Refused {
        if (empty(userName) || empty(password)) {
            throw new Refused("ACCOUNT_INVALID", "用户名或密码无效");
        }
        Account account = new Account();
        account.userId = nextUserId++;
        account.userName = userName;
        account.nickName = userName;
        account.password = password;
        account.uuid = p.get("uuid");
        accountsByName.put(userName, account);
        return account;
    }

    private JSONObject login(Account account, Map<String, String> p) throws JSONException {
        // Sessions stay in memory and never expire, and each login adds a new one without dropping
        // the account's earlier sessions, so all of them stay valid until the server stops.
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account);
        JSONObject user = new JSONObject().put("UserID", account.userId).put("UserName", account.userName)
                .put("NickName", account.nickName).put("Avatar", "")
                .put("ServerID", p.get("serverid") == null ? 1 : Integer.parseInt(p.get("serverid")))
                .put("Guest", account.guest);
        if (account.guest) {
            user.put("Password", account.password);
        }
        return new JSONObject().put("sessionID", session).put("user", user);
    }

    private void sendSms(String phone) throws Refused {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Refused("PHONE_INVALID", "手机号码格式错误");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        // The code is only kept in memory and printed to standard output, and no SMS is sent, so
        // it can be read only from that output or from smsCode.
        System.out.println("server sms " + phone + " code " + code);
    }

    private static Account session(Account me) throws Refused {
        if (me == null) {
            throw new Refused("ACCOUNT_SESSION_INVALID", "请先登录");
        }
        return me;
    }

    private void checkSms(String phone, String code) throws Refused {
        String sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new Refused("SMS_CODE_ERROR", "验证码错误");
        }
    }

    private Account byPhone(String phone) {
        for (Account account : accountsByName.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private synchronized byte[] avatar(String userId) {
        return userId.matches("\\d+") ? avatars.get(Integer.parseInt(userId)) : null;
    }

    private synchronized JSONObject uploadAvatar(HttpExchange exchange, byte[] body) throws JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? "" : type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String session = null;
        byte[] image = null;
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (head.contains("name=\"sessionid\"")) {
                session = content;
            } else if (head.contains("filename=")) {
                image = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        Account account = sessions.get(session);
        if (account == null || image == null || image.length == 0) {
            return new JSONObject().put("isSuccess", false).put("error",
                    new JSONObject().put("sign", "AVATAR_UPLOAD_FAILED").put("message", "头像上传失败"));
        }
        avatars.put(account.userId, image);
        return new JSONObject().put("isSuccess", true).put("data", new JSONObject().put("UserID", account.userId));
    }

    /** Signed bodies and form fields both carry values URL-encoded once. */
    static Map<String, String> parseBody(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) {
                continue;
            }
            params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return params;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (!empty(p.get(key))) {
                return p.get(key);
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static byte[] json(JSONObject object) {
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
