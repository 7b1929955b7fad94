/*
 * Stand-in for the app's three servers, which cannot be reached here: the API (/ppapp/login,
 * /ppapp/getTransactions, /papay/information, /papay/change-password, /stripe/request,
 * /paypal/payment), the payment gateway (/v3/...) and the merchant panel (/papay/promotion/,
 * /terminal-summary/weekly-get, /transaction-detail/). Plain JDK, state in memory, one server for
 * all three. Run: java -cp target/classes standin.StandInServer PORT BIZID:PASSWORD [...] [limit=AMOUNT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Answers in the formats the app's reply classes read. JSON replies always go out with HTTP 200
 * (the app reads no body of an error status); the outcome is in the JSON.
 */
public class StandInServer {

    /** A merchant: password, current token and the tokens that a newer sign-in replaced. */
    static class Merchant {
        /**
         * bizId is the key in merchants. token stays null until the first accepted login, and
         * byToken matches only this current token. oldTokens keeps every token that a later login
         * replaced, so auth can tell a stale session ("Login Timeout") from a bad signature.
         */
        String bizId, password, token;
        /**
         * Set from the merchant's position in the arguments: the first gets 1001, the second 1002,
         * and so on.
         */
        int terminalId;
        Set<String> oldTokens = new HashSet<>();
    }

    /** A trade. provider is ALIPAY, WECHAT or CARD; state NOTPAY, SUCCESS or FAIL. */
    static class Trade {
        /**
         * no is the key in trades. state leaves NOTPAY only through settle, and only once.
         */
        String no, bizId, provider, title, state = "NOTPAY";
        double amount;
        /**
         * Both are epoch seconds from now(). completed stays 0 while the trade is NOTPAY.
         */
        long created, completed;
    }

    /** A JSON text put into a reply as it is. */
    static class Raw {
        /**
         * obj writes this text with String.valueOf and no quoting, so it must already be valid
         * JSON.
         */
        final String s;
        Raw(String s) { this.s = s; }
        public String toString() { return s; }
    }

    /** One path's work: the request's decoded parameters, its raw parameter text and path. */
    interface Handler {
        /**
         * p holds the decoded query and body pairs. raw is the undecoded "query&body" text that
         * mapSign needs, because it signs pairs exactly as sent.
         */
        String handle(Map<String, String> p, String raw, HttpExchange ex) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    /**
     * Insertion order is creation order, which lastTrade relies on.
     */
    private final Map<String, Trade> trades = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Quick pay trades up to this amount settle at once; main and setNoPasswordLimit can change
     * it.
     */
    private double noPasswordLimit = 300;
    /**
     * Counts trades for the whole run and never resets, so trade numbers stay unique even when the
     * date prefix is the same.
     */
    private int seq = 0;

    private StandInServer(int port, String... merchants) throws Exception {
        for (String m : merchants) {
            // The split is at the first colon, so a password may contain colons. An argument with
            // no colon gives -1 here, and substring then throws, so the server does not start.
            int i = m.indexOf(':');
            Merchant mc = new Merchant();
            mc.bizId = m.substring(0, i);
            mc.password = m.substring(i + 1);
            mc.terminalId = 1001 + this.merchants.size();
            this.merchants.put(mc.bizId, mc);
        }
        // Listens on loopback only; a backlog of 0 leaves the queue length to the system.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/ppapp/login", false, this::login);
        route("/ppapp/getTransactions", false, this::transactions);
        route("/papay/information", false, this::information);
        route("/papay/change-password", false, this::changePassword);
        route("/stripe/request", false, this::stripe);
        route("/paypal/payment", true, this::paypal);
        // An Alipay code is two digits from 25 to 30 followed by 14 to 22 digits, 16 to 24 digits
        // in all. Contexts match by path prefix, and "/v3/rawAlipaycheck/" does not start with
        // "/v3/rawAlipay/", so the two routes stay apart.
        route("/v3/AlipayQuickPay", false, (p, r, e) -> quickPay(p, "ALIPAY", "(2[5-9]|30)\\d{14,22}"));
        // A WeChat code is 10 to 15 followed by 16 digits, 18 in all; for example
        // "134567890123456789" matches.
        route("/v3/quickPay", false, (p, r, e) -> quickPay(p, "WECHAT", "(1[0-5])\\d{16}"));
        route("/v3/rawAlipay/", false, (p, r, e) -> oneTimeCode(e, "ALIPAY"));
        route("/v3/rawWxpay/", false, (p, r, e) -> oneTimeCode(e, "WECHAT"));
        route("/v3/rawAlipaycheck/", false, (p, r, e) -> check(e, "ALIPAY"));
        route("/v3/rawWxcheck/", false, (p, r, e) -> check(e, "WECHAT"));
        route("/v3/customer/", true, this::customer);
        route("/papay/promotion/", true, (p, r, e) -> page("Promotions", "<p>No promotions are running.</p>"));
        route("/terminal-summary/weekly-get", true, this::weekly);
        route("/transaction-detail/", true, this::detail);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) with merchants given as "bizId:password". */
    public static StandInServer start(int port, String... merchants) throws Exception {
        // The constructor has already called http.start(), so the returned server is listening.
        return new StandInServer(port, merchants);
    }

    public static void main(String[] args) throws Exception {
        List<String> list = new ArrayList<>();
        double limit = -1;
        // args[0] is the port. Every later argument is either "limit=AMOUNT" or a merchant.
        // Without limit=, limit stays -1 and the default of 300 is kept; limit=0 makes every quick
        // pay wait.
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("limit=")) limit = Double.parseDouble(args[i].substring(6));
            else list.add(args[i]);
        }
        StandInServer s = start(Integer.parseInt(args[0]), list.toArray(new String[0]));
        if (limit >= 0) s.setNoPasswordLimit(limit);
        System.out.println("Stand-in server at " + s.url());
    }

    public String url() {
        // With port 0 this reports the port the system actually bound.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    /** Quick pay up to this amount is paid at once; above it the trade waits for the customer. */
    public synchronized void setNoPasswordLimit(double limit) {
        // quickPay compares with amount <= limit, so an amount equal to the limit is paid at once.
        // One-time-code trades ignore the limit and always wait.
        noPasswordLimit = limit;
    }

    /** The customer pays a waiting trade; false when there is no such waiting trade. */
    public synchronized boolean confirm(String outTradeNo) {
        // These public methods lock the same monitor as the request handlers in route, so a caller
        // cannot race a request that is being handled.
        return settle(trades.get(outTradeNo), "SUCCESS");
    }

    /** The customer declines a waiting trade; false when there is no such waiting trade. */
    public synchronized boolean decline(String outTradeNo) {
        return settle(trades.get(outTradeNo), "FAIL");
    }

    /** A trade's state, or null for an unknown trade. */
    public synchronized String state(String outTradeNo) {
        Trade t = trades.get(outTradeNo);
        return t == null ? null : t.state;
    }

    /** The out trade number of the newest trade, or null. */
    public synchronized String lastTrade() {
        String no = null;
        // Walks every key; in the LinkedHashMap the last key is the newest trade.
        for (String k : trades.keySet()) no = k;
        return no;
    }

    private void route(String path, boolean html, Handler h) {
        http.createContext(path, ex -> {
            byte[] out;
            try {
                // The query stays raw. It is joined with the body by "&", so a POST body and a URL
                // query are read together, and for a repeated key the body's value wins because it
                // is put later.
                String query = ex.getRequestURI().getRawQuery();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String raw = (query == null ? "" : query) + "&" + body;
                Map<String, String> p = new LinkedHashMap<>();
                for (String pair : raw.split("&")) {
                    // Empty pairs from a leading, doubled or trailing "&" are skipped, and a pair
                    // with no "=" maps to "": "a=1&&b" gives a=1 and b="".
                    if (pair.isEmpty()) continue;
                    String[] kv = pair.split("=", 2);
                    p.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
                }
                // Inside the lambda, this is the server, so handlers share one lock with the
                // public synchronized methods and never run at the same time.
                synchronized (this) {
                    out = h.handle(p, raw, ex).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                // Any handler exception becomes a JSON 500 reply, even on routes that send
                // text/html.
                e.printStackTrace();
                out = obj("responseCode", 500, "responseMessage", String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
            // Always status 200. The length is the UTF-8 byte count, which is not the character
            // count.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    // ---- API ----

    private String login(Map<String, String> p, String raw, HttpExchange ex) {
        String user = p.getOrDefault("login_username", ""), hashed = p.getOrDefault("login_password", "");
        // Signed with an empty secret because the caller has no token yet. The values are user,
        // hashed password, time and nonce, in that order.
        String sign = sign("", user, hashed, p.get("time"), p.get("nonce"));
        if (!sign.equals(p.get("sign"))) {
            // A bad signature gives result_code FAIL, while wrong credentials give SUCCESS with
            // correct false; callers see these as two outcomes.
            return obj("result_code", "FAIL", "correct", false, "biz_id", user, "token", "",
                    "error", "Incorrect Signature");
        }
        Merchant m = merchants.get(user);
        // login_password must be the SHA-512 hex of the stored plain password.
        if (m == null || !sha512(m.password).equals(hashed)) {
            return obj("result_code", "SUCCESS", "correct", false, "biz_id", user, "token", "",
                    "error", "Incorrect Business ID or Password");
        }
        // Each login replaces the token, so requests still signed with the earlier one are
        // answered with "Login Timeout".
        if (m.token != null) m.oldTokens.add(m.token);
        // 32 hex digits; %016x prints a negative long as its 16-digit two's complement.
        m.token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        return obj("result_code", "SUCCESS", "correct", true, "biz_id", m.bizId, "token", m.token, "error", "");
    }

    private String transactions(Map<String, String> p, String raw, HttpExchange ex) {
        String biz = p.getOrDefault("biz_id", ""), date = p.getOrDefault("date", "");
        String error = auth(biz, p.get("sign"), biz, date, p.get("time"), p.get("nonce"));
        if (error != null) return obj("result_code", "FAIL", "error", error, "transactions", new Raw("[]"));
        StringBuilder list = new StringBuilder();
        for (Trade t : trades.values()) {
            // date is matched as a prefix of "yyyy-MM-dd HH:mm:ss", so "" lists every trade of the
            // merchant and a "yyyy-MM" value lists a whole month.
            if (!t.bizId.equals(biz) || !time(t.created).startsWith(date)) continue;
            // Any provider other than ALIPAY or WECHAT, which here means CARD, is listed as
            // CreditCard.
            String method = t.provider.equals("ALIPAY") ? "Alipay"
                    : t.provider.equals("WECHAT") ? "WechatPay" : "CreditCard";
            list.append(list.length() > 0 ? "," : "").append(obj("transactionID", t.no, "Amount", t.amount,
                    "status", t.state, "time", time(t.created), "paymentMethod", method));
        }
        return obj("result_code", "SUCCESS", "error", "", "transactions", new Raw("[" + list + "]"));
    }

    private String information(Map<String, String> p, String raw, HttpExchange ex) {
        Merchant m = byToken(p.get("token"));
        if (m == null) return api(401, "Login Timeout", "{}");
        double today = 0;
        for (Trade t : trades.values()) {
            boolean paid = t.bizId.equals(m.bizId) && t.state.equals("SUCCESS");
            // Sums SUCCESS trades by their creation day, not their completion day, so a trade
            // created before midnight and confirmed after it is not counted.
            if (paid && time(t.created).startsWith(time(now()).substring(0, 10))) today += t.amount;
        }
        // The business ID also fills merchant_id and company_name, and the currency is always NZD.
        return api(200, "OK", obj("biz_id", m.bizId, "merchant_id", m.bizId, "company_name", m.bizId,
                "terminal_id", m.terminalId, "balance", round(today), "currency", "NZD"));
    }

    private String changePassword(Map<String, String> p, String raw, HttpExchange ex) {
        Merchant m = byToken(p.get("token"));
        if (m == null) return api(401, "Login Timeout", "{}");
        // Compares the plain password, unlike login, which takes its SHA-512. The token stays
        // valid after a change.
        if (!m.password.equals(p.get("password"))) return api(400, "Incorrect Password", "{}");
        String pw = p.getOrDefault("new_password", "");
        if (pw.isEmpty() || !pw.equals(p.get("re_password"))) return api(400, "Passwords do not match", "{}");
        m.password = pw;
        return api(200, "OK", "{}");
    }

    private String stripe(Map<String, String> p, String raw, HttpExchange ex) {
        Merchant m = byToken(p.get("token"));
        if (m == null) return api(401, "Login Timeout", "{}");
        // The signature covers every pair sent except sign, keyed with the current token.
        if (!mapSign(raw, m.token).equals(p.get("sign"))) return api(400, "Incorrect Signature", "{}");
        // The trade is created before the card is checked, so a declined card still adds a FAIL
        // trade and uses a sequence number.
        Trade t = trade(m, "CARD", amount(p.get("amount")), p.getOrDefault("product", ""));
        // Approval depends only on the Luhn check of credit_no.
        boolean ok = luhn(p.getOrDefault("credit_no", ""));
        settle(t, ok ? "SUCCESS" : "FAIL");
        String payload = obj("amount", t.amount, "currency", p.getOrDefault("currency", "NZD"), "message", ok ? "approved" : "declined",
                "request_reference", t.no);
        // A decline carries the same payload, so the caller still gets request_reference.
        return ok ? api(200, "OK", payload) : api(400, "Card Declined", payload);
    }

    private String paypal(Map<String, String> p, String raw, HttpExchange ex) {
        // No token is sent, so each merchant's current token is tried in argument order and the
        // first that matches the signature names the payee. A missing currency or amount shows as
        // "null".
        for (Merchant m : merchants.values()) {
            String text = "Pay " + p.get("currency") + " " + p.get("amount") + " to " + m.bizId + " with PayPal.";
            if (m.token != null && mapSign(raw, m.token).equals(p.get("sign"))) {
                return page("PayPal", "<p>" + esc(text) + "</p>");
            }
        }
        return page("PayPal", "<p>Incorrect Signature</p>");
    }

    // ---- gateway ----

    private String quickPay(Map<String, String> p, String provider, String codePattern) {
        String biz = p.getOrDefault("biz_id", "");
        // Signed values are biz_id, fee_total, sale_id, title, time, nonce and authcode, in that
        // order.
        String error = auth(biz, p.get("sign"), biz, p.get("fee_total"), p.get("sale_id"), p.get("title"),
                p.get("time"), p.get("nonce"), p.get("authcode"));
        // The code format is checked only after the signature passes, so a bad signature is always
        // the reported error.
        if (error == null && !p.getOrDefault("authcode", "").matches(codePattern)) error = "Invalid Auth Code";
        // An amount that does not parse becomes 0 and is reported as "Invalid Amount".
        double amount = error == null ? amount(p.get("fee_total")) : 0;
        if (error == null && amount <= 0) error = "Invalid Amount";
        if (error != null) return obj("resultCode", "FAIL", "error", error, "outTradeNo", "");
        Trade t = trade(merchants.get(biz), provider, amount, p.get("title"));
        // With the default limit of 300, 299.99 is paid at once and 300.01 stays NOTPAY until
        // confirm, decline or the customer page settles it.
        if (amount <= noPasswordLimit) settle(t, "SUCCESS");
        return obj("resultCode", "SUCCESS", "error", "", "outTradeNo", t.no);
    }

    /** Path: biz, fee, sale, title, time, nonce, sign. */
    private String oneTimeCode(HttpExchange ex, String provider) throws Exception {
        String[] s = segments(ex, 7);
        // The merchant lookup uses the decoded business ID, but the signature covers the raw
        // segments, so percent-encoded text is signed as sent.
        String error = s == null ? "Invalid Request" : auth(dec(s[0]), s[6], s[0], s[1], s[2], s[3], s[4], s[5]);
        double amount = error == null ? amount(s[1]) : 0;
        if (error == null && amount <= 0) error = "Invalid Amount";
        if (error != null) return obj("resultCode", "FAIL", "error", error, "codeUrl", "", "outTradeNo", "");
        Trade t = trade(merchants.get(dec(s[0])), provider, amount, dec(s[3]));
        // The Host header makes the customer URL use the address the client reached; without one,
        // url() is used.
        String host = ex.getRequestHeaders().getFirst("Host");
        String codeUrl = (host == null ? url() : "http://" + host) + "/v3/customer/" + t.no;
        // The whole URL is percent-encoded before it goes into the JSON, so the client must decode
        // codeUrl. The trade stays NOTPAY until it is settled.
        codeUrl = URLEncoder.encode(codeUrl, "UTF-8");
        return obj("resultCode", "SUCCESS", "error", "", "codeUrl", codeUrl, "outTradeNo", t.no);
    }

    /** Path: biz, out trade number, time, nonce, sign. */
    private String check(HttpExchange ex, String provider) {
        String[] s = segments(ex, 5);
        String error = s == null ? "Invalid Request" : auth(dec(s[0]), s[4], s[0], s[1], s[2], s[3]);
        Trade t = error == null ? trades.get(dec(s[1])) : null;
        // The trade must belong to this merchant and this provider, so asking for a WeChat trade
        // on the Alipay path gives "Trade Not Found".
        if (error == null && (t == null || !t.bizId.equals(dec(s[0])) || !t.provider.equals(provider))) {
            error = "Trade Not Found";
        }
        if (error != null) return obj("result_code", "FAIL", "state", "", "error", error);
        return obj("result_code", "SUCCESS", "state", t.state, "error", "");
    }

    /** The customer's page of a trade: opening it pays a waiting trade; /decline fails it. */
    private String customer(Map<String, String> p, String raw, HttpExchange ex) {
        // The trade number is taken raw, without decoding. A second segment of "decline" fails the
        // trade; any other path pays it.
        String[] s = ex.getRequestURI().getPath().substring("/v3/customer/".length()).split("/");
        Trade t = trades.get(s[0]);
        if (t == null) return page("Payment", "<p>Trade not found</p>");
        // No signature is checked. settle ignores a trade that is already settled, so reopening
        // the page only shows the stored state.
        settle(t, s.length > 1 && s[1].equals("decline") ? "FAIL" : "SUCCESS");
        return page("Payment", "<table>" + tr("Merchant", t.bizId) + tr("Amount", t.amount) + tr("Trade", t.no)
                + tr("State", t.state.equals("SUCCESS") ? "paid" : "declined") + "</table>");
    }

    // ---- panel ----

    private String weekly(Map<String, String> p, String raw, HttpExchange ex) {
        Merchant m = byToken(p.get("token"));
        if (m == null) return page("Weekly summary", "<p>Login Timeout</p>");
        // Seven calendar days including today. Comparing "yyyy-MM-dd" strings works because they
        // sort in date order.
        String to = time(now()).substring(0, 10), from = time(now() - 6 * 86400).substring(0, 10);
        Map<String, double[]> sums = new LinkedHashMap<>();
        // ALIPAY and WECHAT always get rows even when zero; CARD gets a row only when it has
        // trades, and it comes after them.
        sums.put("ALIPAY", new double[2]);
        sums.put("WECHAT", new double[2]);
        double[] total = new double[2];
        for (Trade t : trades.values()) {
            String day = time(t.created).substring(0, 10);
            boolean paid = t.bizId.equals(m.bizId) && t.state.equals("SUCCESS");
            if (!paid || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            double[] sum = sums.computeIfAbsent(t.provider, k -> new double[2]);
            // Index 0 is the count and index 1 the amount.
            sum[0]++;
            sum[1] += t.amount;
            total[0]++;
            total[1] += t.amount;
        }
        StringBuilder providers = new StringBuilder(), rows = new StringBuilder();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            providers.append(providers.length() > 0 ? "," : "").append(json(e.getKey())).append(':')
                    .append(summary(e.getValue()));
            rows.append(tr(e.getKey(), (int) e.getValue()[0], e.getValue()[1]));
        }
        String json = obj("terminal_id", m.terminalId, "date", from + " - " + to,
                "providers", new Raw("{" + providers + "}"), "total", new Raw(summary(total)));
        return page("Weekly summary", "<p>" + esc(m.bizId) + ": " + from + " - " + to + "</p><table>" + rows
                + tr("Total", (int) total[0], total[1]) + "</table>" + printButton("summary", json));
    }

    private String detail(Map<String, String> p, String raw, HttpExchange ex) {
        Merchant m = byToken(p.get("token"));
        if (m == null) return page("Transaction", "<p>Login Timeout</p>");
        Trade t = trades.get(p.getOrDefault("request_reference", ""));
        // Another merchant's trade gets the same answer as an unknown one.
        if (t == null || !t.bizId.equals(m.bizId)) return page("Transaction", "<p>Transaction not found</p>");
        // 1 is paid, 2 is failed and 0 is still waiting.
        int status = t.state.equals("SUCCESS") ? 1 : t.state.equals("FAIL") ? 2 : 0;
        String json = obj("request_reference", t.no, "currency", "NZD", "amount", t.amount, "type", "Sale",
                "status", status, "provider", t.provider, "created_time", t.created, "completed_time", t.completed,
                "remark", t.title);
        // The Print button is added only when print=1.
        return page("Transaction", "<table>" + tr("Reference", t.no) + tr("Amount", t.amount)
                + tr("Provider", t.provider) + tr("Status", t.state) + tr("Time", time(t.created)) + "</table>"
                + ("1".equals(p.get("print")) ? printButton("receipt", json) : ""));
    }

    // ---- helpers ----

    /** null when biz's current token signed the values; else the error. */
    private String auth(String biz, String sign, String... values) {
        // Checked in this order: unknown business, then the current token, then each replaced
        // token ("Login Timeout"). A merchant who never logged in also gets "Login Timeout";
        // anything else is "Incorrect Signature".
        Merchant m = merchants.get(biz);
        if (m == null) return "Terminal Not Found";
        if (m.token != null && sign(m.token, values).equals(sign)) return null;
        for (String old : m.oldTokens) {
            if (sign(old, values).equals(sign)) return "Login Timeout";
        }
        return m.token == null ? "Login Timeout" : "Incorrect Signature";
    }

    private Merchant byToken(String token) {
        for (Merchant m : merchants.values()) {
            // A null token matches no merchant.
            if (m.token != null && m.token.equals(token)) return m;
        }
        return null;
    }

    private Trade trade(Merchant m, String provider, double amount, String title) {
        Trade t = new Trade();
        t.created = now();
        // The creation day in local time followed by a six-digit counter, so the run's third trade
        // ends in "000003".
        t.no = new SimpleDateFormat("yyyyMMdd").format(new Date(t.created * 1000)) + String.format("%06d", ++seq);
        t.bizId = m.bizId;
        t.provider = provider;
        // Rounded to cents when created: 12.3456 becomes 12.35.
        t.amount = round(amount);
        t.title = title;
        trades.put(t.no, t);
        return t;
    }

    private boolean settle(Trade t, String state) {
        // Only a NOTPAY trade moves, so a trade's final state is set exactly once.
        if (t == null || !t.state.equals("NOTPAY")) return false;
        t.state = state;
        t.completed = now();
        return true;
    }

    /** The list signature: SHA-512 of the values in order, then the secret. */
    static String sign(String secret, String... values) {
        // The values are joined with no separators, and a null value adds the text "null":
        // sign("k", "a", "b") hashes "abk".
        StringBuilder b = new StringBuilder();
        for (String v : values) b.append(v);
        return sha512(b.append(secret).toString());
    }

    /** The map signature: SHA-512 of the sent pairs but sign, sorted by key, joined by &, then the secret. */
    static String mapSign(String raw, String secret) {
        TreeMap<String, String> sorted = new TreeMap<>();
        // Keys are decoded to sort them and to drop sign, but each pair keeps its raw text. A
        // repeated key keeps its last pair, and keys sort in String order, capitals first. For
        // example, "b=2&a=1&sign=x" hashes "a=1&b=2" followed by the secret.
        for (String pair : raw.split("&")) {
            String key = dec(pair.split("=", 2)[0]);
            if (!pair.isEmpty() && !key.equals("sign")) sorted.put(key, pair);
        }
        return sha512(String.join("&", sorted.values()) + secret);
    }

    static String sha512(String s) {
        try {
            StringBuilder b = new StringBuilder();
            // Gives 128 lower-case hex digits.
            for (byte x : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean luhn(String number) {
        // Anything but 12 to 19 digits fails.
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, with 9 taken off results above 9. For
            // "4242424242424242", each 2 counts as 2 and each 4 doubles to 8, so eight pairs make
            // 80, which ends in 0 and passes.
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /** The n raw path segments after the context path, or null. */
    private static String[] segments(HttpExchange ex, int n) {
        // Uses the raw path, so an encoded "/" in a value does not split it. split drops trailing
        // empty strings, so a trailing slash adds no segment, but an empty middle segment still
        // counts.
        String path = ex.getRequestURI().getRawPath().substring(ex.getHttpContext().getPath().length());
        String[] s = path.split("/");
        return s.length == n ? s : null;
    }

    private static double amount(String s) {
        try {
            // A null or unparsable amount is caught and gives 0.
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static double round(double d) {
        // Rounds to the nearest cent.
        return Math.round(d * 100) / 100.0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        // Formatted in the JVM's default time zone, which is also the time zone of every date
        // prefix compared above.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static String dec(String s) {
        try {
            // '+' becomes a space. A malformed escape makes decode throw, and the text is then
            // returned as it came.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** An API reply (ApiResponse). */
    private static String api(int code, String message, String payload) {
        // responseTime is in epoch seconds, and payload is inserted as JSON without quoting.
        return obj("responseCode", code, "responseMessage", message, "responseTime", now(),
                "payload", new Raw(payload));
    }

    /** A JSON object of key, value pairs; strings are quoted, numbers, booleans and Raw are not. */
    static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            // kv alternates keys and values, and an odd count throws. null is written as "". A
            // double 12.0 is written as 12.0.
            Object v = kv[i + 1];
            b.append(i > 0 ? "," : "").append(json(String.valueOf(kv[i]))).append(':')
                    .append(v instanceof String || v == null ? json((String) v) : String.valueOf(v));
        }
        return b.append('}').toString();
    }

    static String json(String s) {
        if (s == null) return "\"\"";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '<') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String summary(double[] sum) {
        // Refund is always zero, and the balance equals the sale amount.
        return obj("Sale", new Raw(obj("count", (int) sum[0], "amount", round(sum[1]))),
                "Refund", new Raw(obj("count", 0, "amount", 0.0)), "balance", new Raw(obj("amount", round(sum[1]))));
    }

    private static String tr(Object... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (Object c : cells) {
            // Doubles get two decimals and other cells use their text; every cell is HTML-escaped.
            String text = c instanceof Double ? String.format("%.2f", c) : String.valueOf(c);
            b.append("<td>").append(esc(text)).append("</td>");
        }
        return b.append("</tr>").toString();
    }

    /** The JSON in a script element, and a Print button that hands it to the page's bridge. */
    private static String printButton(String bridge, String json) {
        // The JSON goes in unescaped and relies on json() having escaped '<'. textContent gives
        // the page the JSON text back.
        return "<script id=\"data\" type=\"application/json\">" + json + "</script><button onclick=\"" + bridge
                + ".print(document.getElementById('data').textContent)\">Print</button>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        // '&' is replaced first, so the entities added later are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
