// Stands in for the app's server (the game's back end behind ApiClient.base_url): answers every
// api/<name> the app calls from an in-memory store seeded by data.json, plus the pages it hands out.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    private static final List<String> POLLS = Arrays.asList("get365TransactionId", "getFonepaisaTransactionId",
            "getHTransactionId", "getInstamojoTransactionId", "getMpsaTransactionId", "getNotionPayTransactionId",
            "getOsPayTransactionId", "getPayConnectTransactionId", "getPayFairTransactionId",
            "getPayFairUPITransactionId", "getPayFiveUPITransactionId", "getRushpayTransactionId",
            "getUBTransactionId", "getVaderTransactionId", "getWorldTransactionId", "getmaldoTransactionId",
            "InnopayUPILoop");

    private static final List<String> DEPOSITS = Arrays.asList("DepositRequest", "fonepaisaDepositRequest",
            "getDepositRequestMPSA", "instamojoDepositRequest", "maldopayDepositRequest", "notionDepositRequest",
            "ospayDepositRequest", "pay365DepositRequest", "payHUPIDepositRequest", "payconnectRe",
            "payfairDepositRequest", "payfairUPIDepositRequest", "payfiveUPIDepositRequest", "paytmDepositRequest",
            "rushpayDepositRequest", "ubConnectRE", "vaderDepositRequest", "worldDepositRequest", "InnopayRequest");

    // order request -> gateway (reserve key) of the order it creates
    private static final String[] ORDER_REQUESTS = {"maldopayReq", "maldopay", "ospayReq", "ospay",
            "notionpayReq", "notion", "payfiveReq", "payfive", "payhReq", "Hpay", "worldpayReq", "worldpay",
            "pay365Req", "365Pay", "payconnectReq", "PayConnect", "UBconnectReq", "UbankConnect",
            "vaderpay", "Vaderpay", "payfair", "PayFair", "payfairUPI", "PayfairUpi", "RushpayReq", "DeluxePay",
            "FonePaisa", "fonepaisa", "InnopayUPI", "innopay", "InnopayData", "innopay",
            "paytmInitTransaction", "paytm_pg", "getCustomerMpsa", "mpsa", "cashfreeToken", "cashfree"};

    // the keys callers name an order by
    private static final String[] ORDER_KEYS = {"order_id", "merchant_order", "referenceOrderId",
            "payment_request_id", "payment_id", "orderId"};

    private static final String[] MPSA_SIGNED = {"merchant_account", "amount", "currency", "first_name", "last_name",
            "address1", "city", "zip_code", "country", "phone", "email", "merchant_order", "merchant_product_desc", "return_url"};

    private static final List<String> PRIVATE = Arrays.asList("pin", "deviceId", "token", "otp_requests", "deposits");

    private static final Map<String, String> ORDER_GATEWAYS = new HashMap<>();

    static {
        for (int i = 0; i < ORDER_REQUESTS.length; i += 2) {
            ORDER_GATEWAYS.put(ORDER_REQUESTS[i], ORDER_REQUESTS[i + 1]);
        }
    }

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, Integer> failing = new HashMap<>();
    private String lastOrderId;
    private int nextOrder = 1001;
    private long requests;

    private AppServer(int port) throws IOException, JSONException {
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/data.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            a.put("token", "").put("otp_requests", new JSONArray()).put("deposits", new JSONArray());
            accounts.put(a.getString("dp_id"), a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("app server did not start", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void markPaid(String orderId) {
        markPaid(orderId, null);
    }

    /** Marks the order paid, with the gateway status its polls then report (null: the usual one). */
    public synchronized void markPaid(String orderId, String status) {
        JSONObject o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("unknown order " + orderId);
        }
        try {
            o.put("paid", true).put("transaction_id", "TXN" + orderId).putOpt("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls to this path then fail: answered with this HTTP status, cut off unanswered (0), or (null) served again. */
    public synchronized void fail(String path, Integer status) {
        failing.put(path, status);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized JSONObject account(String dpId) {
        return accounts.get(dpId);
    }

    /** How many requests have been answered: the device waits until this stays still. */
    public synchronized long requests() {
        return requests;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        requests++;
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json";
        String out;
        Integer fail = failing.get(path);
        if (fail != null && fail == 0) {
            ex.close();
            return;
        }
        try {
            if (fail != null) {
                status = fail;
                out = reply(fail, "Failed").toString();
            } else if (path.equals("/api/showsubmitform")) {
                JSONObject q = params(ex.getRequestURI().getRawQuery());
                JSONObject a = accounts.get(q.optString("dp_id"));
                type = "text/html";
                if (a == null) {
                    status = 404;
                    out = html("Unknown account", "No account " + esc(q.optString("dp_id")));
                } else {
                    out = html("Pay &#8377;" + esc(rupees(q.optString("amount"))), "Account " + esc(a.getString("dp_id"))
                            + " (" + esc(a.getString("name")) + ")");
                }
            } else if (path.startsWith("/api/")) {
                JSONObject reply = api(path.substring(5), params(body));
                if (reply == null) {
                    status = 404;
                    out = reply(404, "Unknown endpoint " + path).toString();
                } else {
                    out = reply.toString();
                }
            } else if (path.startsWith("/pay/") && orders.containsKey(path.substring(5))) {
                type = "text/html";
                out = page(orders.get(path.substring(5)));
            } else if (path.equals("/mpsa/Debit") && orders.containsKey(params(body).optString("merchant_order"))) {
                JSONObject form = params(body);
                JSONObject o = orders.get(form.getString("merchant_order"));
                type = "text/html";
                if (!form.optString("control").equals(mpsaControl(form))) {
                    status = 403;
                    out = html("Refused", "Control does not match");
                } else {
                    if (o.getString("amount").isEmpty()) {
                        o.put("amount", rupees(form.optString("amount")));
                    }
                    out = page(o);
                }
            } else {
                status = 404;
                type = "text/html";
                out = html("Not found", esc(path));
            }
        } catch (JSONException e) {
            status = 400;
            type = "application/json";
            out = "{\"Code\":400,\"message\":\"Bad request\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject api(String name, JSONObject b) throws JSONException {
        if (POLLS.contains(name)) {
            return poll(b, name.equals("getMpsaTransactionId") ? "A0" : "success");
        }
        if (DEPOSITS.contains(name)) {
            return deposit(name, b);
        }
        if (ORDER_GATEWAYS.containsKey(name)) {
            return createOrder(name, ORDER_GATEWAYS.get(name), b);
        }
        JSONObject a = accounts.get(b.optString("dp_id"));
        switch (name) {
            case "Login":
                a = byMobile(b.optString("mobile"));
                if (a == null) {
                    return reply(404, "Mobile number is not registered");
                }
                return reply(200, "Login successful").put("data", new JSONObject().put("dp_id", a.getString("dp_id"))
                        .put("name", a.getString("name")).put("mobile", a.getString("mobile")));
            case "PaymentGatewayList":
                return reply(200, "Payment gateways").put("data", seed.getJSONArray("gateways"))
                        .put("upi_data", seed.getJSONArray("upi_gateways"));
            case "ReviewList":
                return reply(200, "Reviews").put("data", seed.getJSONArray("reviews"));
            case "alertData":
                return reply(200, "Pay modes").put("data", seed.getJSONArray("paymodes"));
            case "ProfileView":
            case "CreatePasscode":
            case "VerifyPin":
            case "ChangePin":
            case "SendOTPWithdraw":
            case "deviceidverifiy":
            case "notificationUpdate":
                return a == null ? reply(404, "Account not found") : accountRequest(name, a, b);
            default:
                return null;
        }
    }

    private JSONObject accountRequest(String name, JSONObject a, JSONObject b) throws JSONException {
        switch (name) {
            case "ProfileView":
                return reply(200, "Profile").put("data", profile(a));
            case "CreatePasscode":
                a.put("pin", b.optString("pin")).put("deviceId", b.optString("deviceId"));
                return reply(200, "PIN created successfully");
            case "VerifyPin":
                if (a.getString("pin").isEmpty()) {
                    return reply(400, "PIN is not set");
                }
                return a.getString("pin").equals(b.optString("pin"))
                        ? reply(200, "PIN verified") : reply(401, "Incorrect PIN");
            case "ChangePin":
                a.put("pin", b.optString("new_pin"));
                return reply(200, "PIN changed successfully");
            case "SendOTPWithdraw":
                a.getJSONArray("otp_requests").put(new JSONObject().put("otp_type", b.optString("otp_type"))
                        .put("sms_token", b.optString("sms_token")).put("deviceId", b.optString("deviceId")));
                String m = a.getString("mobile");
                return reply(200, "OTP sent to ******" + m.substring(Math.max(0, m.length() - 4)));
            case "deviceidverifiy":
                return reply(200, "Device checked").put("deviceId", a.getString("deviceId"));
            default:
                a.put("token", b.optString("token"));
                return reply(200, "Token updated");
        }
    }

    private JSONObject createOrder(String name, String gateway, JSONObject b) throws JSONException {
        JSONObject a = accounts.get(b.has("userInfo") ? b.optString("userInfo") : b.optString("dp_id"));
        if (a == null && b.has("mobile")) {
            a = byMobile(b.optString("mobile"));
        }
        if (a == null && !gateway.equals("cashfree")) {
            JSONObject r = reply(404, "Account not found");
            return name.equals("paytmInitTransaction")
                    ? r.put("body", new JSONObject().put("resultInfo", new JSONObject().put("resultMsg", "Account not found"))) : r;
        }
        String id = b.has("merchant_order") ? b.getString("merchant_order")
                : b.has("orderId") ? b.getString("orderId") : "ORD" + nextOrder++;
        String amount = plain(b.has("txnAmount") ? b.optString("txnAmount")
                : b.has("orderAmount") ? b.optString("orderAmount") : b.optString("amount"));
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject o = new JSONObject().put("order_id", id).put("amount", amount)
                .put("dp_id", a == null ? "" : a.getString("dp_id")).put("gateway", gateway).put("paid", false)
                .put("token", token);
        orders.put(id, o);
        lastOrderId = id;
        String url = base() + "/pay/" + id;
        JSONObject r = reply(200, "Order created");
        switch (name) {
            case "UBconnectReq":
            case "vaderpay":
                return r.put("data", new JSONObject().put("order_id", id).put("url", url));
            case "payfair":
            case "payfairUPI":
                return r.put("order_id", id).put("data", url);
            case "FonePaisa":
                return r.put("order_id", id).put("data", page(o));
            case "RushpayReq":
                return r.put("order_id", id).put("data", new JSONObject().put("reason", url));
            case "InnopayUPI":
                return r.put("data", new JSONObject().put("order_id", id).put("vpa", "pay." + id.toLowerCase() + "@upi")
                        .put("url", url));
            case "InnopayData":
                return r.put("data", new JSONObject().put("api_key", seed.getJSONObject("settings").getString("innopay_api_key"))
                        .put("currency", "INR").put("order_id", id).put("return_url", url).put("description", "Deposit")
                        .put("name", a.getString("name")).put("phone", a.getString("mobile")).put("email", a.getString("email"))
                        .put("city", a.getString("city")).put("state", a.getString("state")).put("country", "IND")
                        .put("zip_code", a.getString("zip_code")).put("hostname", base()));
            case "paytmInitTransaction":
                return r.put("body", new JSONObject().put("txnToken", token).put("resultInfo",
                        new JSONObject().put("resultStatus", "S").put("resultCode", "0000").put("resultMsg", "Success")));
            case "cashfreeToken":
                return r.put("status", "OK").put("cftoken", token);
            case "getCustomerMpsa":
                return r.put("data", new JSONObject().put("merchant_order", id));
            default:
                return r.put("data", new JSONObject().put("payment_url", url).put("order_id", id));
        }
    }

    private JSONObject poll(JSONObject b, String paidStatus) throws JSONException {
        JSONObject o = find(b);
        if (o == null) {
            return reply(404, "Order not found");
        }
        if (!o.getBoolean("paid")) {
            return reply(202, "Payment not received yet");
        }
        return reply(200, "Payment received").put("data", new JSONObject().put("order_id", o.getString("order_id"))
                .put("amount", o.getString("amount")).put("status", o.optString("status", paidStatus))
                .put("transaction_id", o.getString("transaction_id")).put("response_code", "00")
                .put("response_message", "Transaction successful"));
    }

    private JSONObject deposit(String name, JSONObject b) throws JSONException {
        JSONObject o = find(b);
        // a Cashfree result that names no order (an unpaid one has no referenceId) is kept with the account
        if (o == null && name.equals("DepositRequest") && accounts.containsKey(b.optString("dp_id"))) {
            o = new JSONObject().put("order_id", "").put("dp_id", b.optString("dp_id"));
        }
        if (o == null) {
            return reply(404, "Order not found");
        }
        JSONObject a = accounts.get(o.getString("dp_id").isEmpty() ? b.optString("dp_id") : o.getString("dp_id"));
        if (a != null && !a.getString("block").equals("No")) {
            return reply(403, "Deposits are blocked for this account");
        }
        if (!o.has("deposit")) {
            JSONObject d = new JSONObject(b.toString()).put("order_id", o.getString("order_id")).put("request", name);
            o.put("deposit", d);
            if (a != null) {
                a.getJSONArray("deposits").put(d);
            }
        }
        return reply(200, "Deposit request submitted");
    }

    // MPSA signs these form fields, in this order, with HMAC-SHA1 under the partner key (lower-case hex)
    private String mpsaControl(JSONObject form) throws JSONException {
        StringBuilder value = new StringBuilder();
        for (String k : MPSA_SIGNED) {
            value.append(form.optString(k));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed.getJSONObject("settings").getString("jito_mpsa_pcontrol")
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte x : mac.doFinal(value.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject find(JSONObject b) {
        for (String key : ORDER_KEYS) {
            if (orders.containsKey(b.optString(key))) {
                return orders.get(b.optString(key));
            }
        }
        return null;
    }

    private JSONObject byMobile(String mobile) throws JSONException {
        for (JSONObject a : accounts.values()) {
            if (a.getString("mobile").equals(mobile.trim())) {
                return a;
            }
        }
        return null;
    }

    private JSONObject profile(JSONObject a) throws JSONException {
        JSONObject p = new JSONObject(seed.getJSONObject("settings").toString());
        for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!PRIVATE.contains(k)) {
                p.put(k, a.get(k));
            }
        }
        return p.put("mpsa_url", base() + "/mpsa").put("paytm_callbackUrl", base());
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("Code", code).put("message", message);
    }

    // a JSON body, or a form / query string
    private static JSONObject params(String text) throws JSONException {
        if (text != null && text.trim().startsWith("{")) {
            return new JSONObject(text);
        }
        JSONObject p = new JSONObject();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    // "500.0" -> "500"
    private static String plain(String amount) {
        try {
            return new BigDecimal(amount).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    // paise, as MPSA and Paymero send them ("50000") -> rupees ("500")
    private static String rupees(String paise) {
        try {
            return new BigDecimal(paise).movePointLeft(2).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return paise;
        }
    }

    private static String page(JSONObject o) throws JSONException {
        return html("Pay &#8377;" + esc(o.getString("amount")), "Order " + esc(o.getString("order_id")));
    }

    private static String html(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>Payment</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
