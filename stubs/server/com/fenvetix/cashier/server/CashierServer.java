/*
 * Stand-in for the card-reader cashier's server (AppConfig.baseUrl) on this machine: partners'
 * payment requests, merchants and their registration, logins that bind a partner's user to a
 * merchant, card readers bound to merchants and their keys, the card transactions (collection,
 * revocation, balance, phone recharge, remittance, credit-card repayment, merchant recharge) with
 * the cards' balances, the trade records, and the cards opened for large remittances. Everything
 * is kept in memory; answers use the cashier's {"code", "message", "payload"} envelope. Tests
 * play the partners' servers and the banks: issue() makes a payment request,
 * addMerchant/addCard/bindReader set up the world.
 *
 * Card data arrives as the reader enciphers it (triple DES, ECB): the tracks under the reader's
 * track key and the PIN block (ISO 9564 format 0) under its PIN key; these are the keys the
 * server hands out for the reader (login.json, checkin.json), so it reads the card and checks
 * the PIN as an acquirer would.
 */
package com.fenvetix.cashier.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CashierServer {
    /** The keys the server issues for every reader: track key (TPK) and PIN key (PIK). */
    public static final String TRACK_KEY = "0123456789ABCDEFFEDCBA9876543210";
    public static final String PIN_KEY = "11111111111111112222222222222222";

    public static final class Card {
        public final String pan;
        public final String pin;
        public long balanceFen;

        Card(String pan, String pin, long balanceFen) {
            this.pan = pan;
            this.pin = pin;
            this.balanceFen = balanceFen;
        }
    }

    public static final class Merchant {
        public final String merchantNo;
        public String name;
        public String loginName;
        public String passwordDigest = "";
        public String settleAccountName = "";
        public String settleAccountNo = "";
        public String settleAccountType = "0";
        public int status = 1;
        public long balanceFen;
        public final Map<String, String> registration = new LinkedHashMap<>();
        public List<byte[]> idPhotos = new ArrayList<>();
        /** The registration fields the review refused, to be corrected (form names: accountNo, ...). */
        public final List<String> rejected = new ArrayList<>();
        /** The cards the large-amount remittance service is open for, in the order opened. */
        public final List<String> bigAmountCards = new ArrayList<>();

        Merchant(String merchantNo) {
            this.merchantNo = merchantNo;
        }
    }

    /** A partner's payment request: whose, which business, and its order. */
    public static final class PayRequest {
        public final String secret;
        public final String userId;
        public final String phone;
        public final String business;
        public final String amount;
        public final String orderId;
        public String callbackParam = "";

        PayRequest(String secret, String userId, String phone, String business, String amount, String orderId) {
            this.secret = secret;
            this.userId = userId;
            this.phone = phone;
            this.business = business;
            this.amount = amount;
            this.orderId = orderId;
        }
    }

    public static final class Trade {
        public String sid, sysref, busid, dealType, merchantNo, pan, time, series, status, posStatus;
        public long amountFen, feeFen;
        public boolean revocable;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    private static CashierServer instance;

    public final Map<String, Card> cards = new LinkedHashMap<>();
    public final Map<String, Merchant> merchants = new LinkedHashMap<>();
    public final Map<String, PayRequest> requests = new LinkedHashMap<>();
    /** partner user id -> merchant number */
    public final Map<String, String> bindings = new LinkedHashMap<>();
    /** reader KSN -> merchant number */
    public final Map<String, String> readers = new LinkedHashMap<>();
    public final List<Trade> trades = new ArrayList<>();
    public final Map<String, List<String[]>> payees = new LinkedHashMap<>();
    public final Map<String, List<String>> rechargedMobiles = new LinkedHashMap<>();
    public final List<byte[]> signatures = new ArrayList<>();
    /** Identity photos uploaded by login name, before the merchant exists. */
    public final Map<String, List<byte[]>> idPhotos = new LinkedHashMap<>();
    /** Every request as "METHOD path". */
    public final List<String> calls = new ArrayList<>();
    /** The fields of the last reader state check (checkUserDeviceInfo.json), as the phone sent them. */
    public final Map<String, String> readerCheck = new LinkedHashMap<>();
    /** The update package offered under getParameter skbhysdk_05, or null for none. */
    public String updateVersion;
    public byte[] updatePackage = new byte[0];

    private final HttpServer server;
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private int next = 1000;

    public static synchronized CashierServer get() {
        if (instance == null) {
            try {
                instance = new CashierServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private CashierServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, ending in "/". */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public synchronized void reset() {
        cards.clear();
        merchants.clear();
        requests.clear();
        bindings.clear();
        readers.clear();
        trades.clear();
        payees.clear();
        rechargedMobiles.clear();
        signatures.clear();
        idPhotos.clear();
        calls.clear();
        readerCheck.clear();
        sessions.clear();
        updateVersion = null;
    }

    // ---- the world, as the tests set it up

    public synchronized Card addCard(String pan, String pin, long balanceFen) {
        Card card = new Card(pan, pin, balanceFen);
        cards.put(pan, card);
        return card;
    }

    public synchronized Merchant addMerchant(String name, String loginName, String password) {
        Merchant merchant = new Merchant("M" + (next++));
        merchant.name = name;
        merchant.loginName = loginName;
        merchant.passwordDigest = sha256(password);
        merchant.settleAccountName = name;
        merchant.settleAccountNo = "6222020000000000001";
        merchants.put(merchant.merchantNo, merchant);
        return merchant;
    }

    public synchronized void bindUser(String userId, Merchant merchant) {
        bindings.put(userId, merchant.merchantNo);
    }

    public synchronized void bindReader(String ksn, Merchant merchant) {
        readers.put(ksn, merchant.merchantNo);
    }

    /** The merchant number the reader is bound to, or null. */
    public synchronized String readerOwner(String ksn) {
        return readers.get(ksn);
    }

    /** A partner's request for its user; the secret is what the partner hands to the cashier. */
    public synchronized String issue(String userId, String phone, String business, String amount) {
        String secret = "REQ" + (next++) + Long.toHexString(System.nanoTime());
        requests.put(secret, new PayRequest(secret, userId, phone, business, amount, "O" + (next++)));
        return secret;
    }

    /** A collection the merchant made with the card earlier today. */
    public synchronized Trade addCollection(Merchant merchant, Card card, long amountFen) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        fields.put("series", new ArrayList<>(Arrays.asList("000001")));
        card.balanceFen -= amountFen;
        merchant.balanceFen += amountFen;
        Trade trade = record("18X", "收款", merchant, card, amountFen, new Form(fields));
        trade.revocable = true;
        return trade;
    }

    public synchronized List<Trade> trades(String busid) {
        List<Trade> found = new ArrayList<>();
        for (Trade trade : trades) {
            if (trade.busid.equals(busid)) {
                found.add(trade);
            }
        }
        return found;
    }

    // ---- transport

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = read(exchange.getRequestBody());
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            List<byte[]> files = new ArrayList<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                calls.add(exchange.getRequestMethod() + " " + path);
                if (path.startsWith("getUserIdCardImage/")) {
                    byte[] photo = idPhoto(path, new Form(params));
                    exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                    send(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo);
                    return;
                }
                if (path.startsWith("bankLogo/")) {
                    // the list of opened cards names the banks' logos, which are not kept here
                    send(exchange, 404, new byte[0]);
                    return;
                }
                if (path.startsWith("download/")) {
                    exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                    send(exchange, 200, updatePackage);
                    return;
                }
                answer = route(path, new Form(params), files);
            }
        } catch (Exception e) {
            answer = fail("9999", "服务器内部错误: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, List<String>> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, List<String>> params, List<byte[]> files) {
        String boundary = type.replaceAll(".*boundary=([^;]+).*", "$1").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = head.replaceAll("(?s).*name=\"([^\"]+)\".*", "$1");
            if (head.contains("filename=")) {
                files.add(content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static final class Form {
        final Map<String, List<String>> values;

        Form(Map<String, List<String>> values) {
            this.values = values;
        }

        String get(String name) {
            List<String> list = values.get(name);
            return list == null || list.isEmpty() ? "" : list.get(list.size() - 1);
        }

        List<String> all(String name) {
            List<String> list = values.get(name);
            return list == null ? new ArrayList<>() : list;
        }
    }

    private static JSONObject ok(Object payload) throws Exception {
        return new JSONObject().put("code", "0000").put("message", "成功").put("payload", payload == null ? JSONObject.NULL : payload);
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("payload", new JSONObject());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the cashier's requests

    private JSONObject route(String path, Form f, List<byte[]> files) throws Exception {
        if (path.equals("business/pay.json")) return pay(f.get("param"));
        if (path.equals("business/thirdPartner/bind.json")) return bindThirdParty(f);
        if (path.equals("business/password/set.json")) return setPassword(f);
        if (path.startsWith("business/info/submit/")) return register(f);
        if (path.startsWith("business/info/") && path.indexOf('/', "business/info/".length()) < 0) return merchantInfo(f);
        if (path.startsWith("idCardImageUploadPOS/")) return uploadIdPhotos(path, files);
        if (path.equals("business/conf/param.json")) return config(f.get("key"));
        if (path.equals("business/conf/accountTypes.json")) return dealTypes();
        if (path.equals("business/conf/area.json")) return areas(f.get("code"));
        if (path.equals("business/conf/bank.json")) return branches(f.get("code"), f.get("areaCode"));
        if (path.equals("getBankListForPay.json")) return banks();
        if (path.equals("getParameter.json")) return parameter(f.get("key"));
        if (path.startsWith("getFee/")) return remitFees();
        if (path.equals("getRechargeAmount.json")) return rechargeAmounts();
        if (path.equals("getRechargeMobile.json")) return rechargeMobiles(f.get("mobile"));
        if (path.startsWith("getUserCardRecord/")) return payeeCards(f);
        if (path.equals("checkUserDeviceInfo.json")) return checkReader(f);
        if (path.equals("bindPsamCardToUser.json")) return bindReader(f);
        if (path.equals("login.json")) return keys(f, "TPKs", TRACK_KEY);
        if (path.equals("checkin.json")) return keys(f, "PIKs", PIN_KEY);
        if (path.equals("partner/commitTransactionS.json")) return transaction(f);
        if (path.equals("business/signature/upload.json")) return signature(f, files);
        if (path.startsWith("business/records/")) return records(f);
        if (path.equals("business/refund.json")) return refund(f);
        if (path.startsWith("business/cancelPwd/verify/")) return verifyCancelPassword(f);
        if (path.equals("business/merchant/fee.json")) return merchantRechargeFee(f);
        if (path.equals("business/merchant/recharge.json")) return merchantRecharge(f);
        if (path.startsWith("accountInfo/")) return accountInfo(f);
        if (path.equals("queryTrans.json")) return closeBigAmountService(f);
        return fail("404", "未知请求 " + path);
    }

    private String userOf(Form f) {
        return sessions.get(f.get("userToken"));
    }

    private Merchant merchantOf(Form f) {
        String user = userOf(f);
        return user == null ? null : merchants.get(bindings.get(user));
    }

    /** Checks a partner's request: its business, the merchant and a session for the user. */
    private JSONObject pay(String secret) throws Exception {
        PayRequest request = requests.get(secret);
        if (request == null) {
            return fail("1003", "交易请求无效");
        }
        Merchant merchant = merchants.get(bindings.get(request.userId));
        boolean register = "MERCHANT_REGISTER".equals(request.business);
        // a correction with nothing left to correct opens the merchant's menu
        boolean menu = register || "CORRECT_MERCHANT_INFO".equals(request.business) && merchant != null
                && merchant.rejected.isEmpty();
        JSONObject payload = new JSONObject()
                .put("securityParam", secret)
                .put("phoneNumber", merchant != null ? merchant.loginName : request.phone)
                .put("channelCode", "P" + request.userId.hashCode())
                .put("orderId", request.orderId)
                .put("amount", request.amount)
                .put("param", request.callbackParam);
        if (merchant == null && !register) {
            return new JSONObject().put("code", "1001").put("message", "请先登录").put("payload", payload);
        }
        String token = "T" + (next++);
        sessions.put(token, request.userId);
        payload.put("userToken", token).put("userId", request.userId).put("terminalId", "TERM" + request.userId)
                .put("servicePhone", "4000000000");
        if (merchant == null) {
            payload.put("businessCode", "MERCHANT_REGISTER").put("merchantStatus", 0);
            return ok(payload);
        }
        payload.put("businessCode", register ? "MERCHANT_REGISTER" : request.business)
                .put("menuMode", menu)
                .put("merNo", merchant.merchantNo)
                .put("loginName", merchant.loginName)
                .put("merchantStatus", merchant.status)
                .put("merchantInfo", new JSONObject().put("merchantName", merchant.name).put("merchantNo", merchant.merchantNo)
                        .put("settleAccountName", merchant.settleAccountName).put("settleAccountNo", merchant.settleAccountNo)
                        .put("settleAccountType", merchant.settleAccountType)
                        .put("opCodes", new JSONArray(Arrays.asList("P00001", "P00003", "C00001", "C00002", "C00003", "C00004", "Q00001"))));
        return ok(payload);
    }

    private JSONObject bindThirdParty(Form f) throws Exception {
        PayRequest request = requests.get(f.get("param"));
        if (request == null) {
            return fail("1003", "交易请求无效");
        }
        Merchant merchant = null;
        for (Merchant m : merchants.values()) {
            if (m.loginName.equals(f.get("loginName"))) {
                merchant = m;
            }
        }
        if (merchant == null) {
            return fail("1002", "用户未注册");
        }
        if (!merchant.passwordDigest.equals(f.get("password"))) {
            return fail("1004", "用户名或密码错误");
        }
        bindings.put(request.userId, merchant.merchantNo);
        return ok(new JSONObject().put("param", request.secret));
    }

    private JSONObject setPassword(Form f) throws Exception {
        PayRequest request = requests.get(f.get("param"));
        Merchant merchant = request == null ? null : merchants.get(bindings.get(request.userId));
        if (merchant == null) {
            return fail("1003", "交易请求无效");
        }
        merchant.passwordDigest = f.get("password");
        return ok(new JSONObject().put("securityParam", request.secret));
    }

    /** A new merchant for the session's user; the identity, shop and settlement account are required. */
    private JSONObject register(Form f) throws Exception {
        String user = userOf(f);
        PayRequest request = requests.get(f.get("param"));
        if (user == null || request == null) {
            return fail("1003", "登录已失效");
        }
        for (String field : new String[]{"realName", "idCardId", "businessName", "bankNo", "accountNo", "accountName"}) {
            if (f.get(field).isEmpty()) {
                return fail("2001", "缺少 " + field);
            }
        }
        Merchant merchant = merchants.get(bindings.get(user));
        String photosOf = merchant != null ? merchant.loginName : request.phone;
        if (!idPhotos.containsKey(photosOf)) {
            return fail("2002", "请上传身份证正反面照片");
        }
        if (merchant == null) {
            merchant = addMerchant(f.get("businessName"), request.phone, "");
            merchant.passwordDigest = "";
        } else {
            // the corrected registration goes to review again
            merchant.name = f.get("businessName");
            merchant.rejected.clear();
            merchant.status = 3;
        }
        merchant.idPhotos = idPhotos.remove(photosOf);
        merchant.settleAccountName = f.get("accountName");
        merchant.settleAccountNo = f.get("accountNo");
        merchant.settleAccountType = f.get("accountType");
        for (Map.Entry<String, List<String>> e : f.values.entrySet()) {
            merchant.registration.put(e.getKey(), e.getValue().get(0));
        }
        bindings.put(user, merchant.merchantNo);
        return ok(new JSONObject().put("securityParam", request.secret).put("merNo", merchant.merchantNo));
    }

    /** The registration the session's merchant submitted, with the fields the review refused. */
    private JSONObject merchantInfo(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null || merchant.registration.isEmpty()) {
            return fail("1006", "未找到商户资料");
        }
        Map<String, String> r = merchant.registration;
        boolean identityRefused = merchant.rejected.contains("idCardId") || merchant.rejected.contains("realName");
        JSONObject identity = new JSONObject().put("idCardId", r.getOrDefault("idCardId", ""))
                .put("picPaths", new JSONArray().put("front").put("back"))
                .put("authRemark", merchant.rejected.isEmpty() ? "" : "请修改标红的资料")
                .put("authStatus", identityRefused ? "REJECT" : "PASS");
        JSONObject address = new JSONObject();
        for (String key : new String[]{"province", "provinceName", "city", "cityName", "district", "districtName", "homeAddr"}) {
            address.put(key, r.getOrDefault(key, ""));
        }
        address.put("zipCode", "");
        String branch = "";
        String code = r.getOrDefault("subBankCode", "");
        if (code.endsWith("01")) {
            branch = "营业部";
        } else if (code.endsWith("02")) {
            branch = "支行";
        }
        JSONObject payload = new JSONObject().put("merchantStatus", String.valueOf(merchant.status))
                .put("user", new JSONObject().put("realName", r.getOrDefault("realName", ""))
                        .put("mobileNum", merchant.loginName).put("idCardInfo", identity))
                .put("businessAddress", address)
                .put("businessName", merchant.name).put("merNo", merchant.merchantNo)
                .put("accountType", merchant.settleAccountType).put("bankNo", r.getOrDefault("bankNo", ""))
                .put("bankName", r.getOrDefault("bankName", "")).put("accountName", merchant.settleAccountName)
                .put("accountNo", merchant.settleAccountNo).put("email", r.getOrDefault("email", ""))
                .put("subBankCode", code).put("subBankName", branch)
                .put("error", new JSONArray(merchant.rejected));
        return ok(payload);
    }

    /** One side of the identity card the merchant uploaded ("front" or "back"). */
    private byte[] idPhoto(String path, Form f) {
        String loginName = path.substring("getUserIdCardImage/".length()).replace(".do", "");
        for (Merchant m : merchants.values()) {
            if (!m.loginName.equals(loginName) || m.idPhotos.size() != 2) {
                continue;
            }
            // the client sends the session token, and the user id under the same name; its path
            // ends in "?", so the first name arrives as "?userToken"
            for (String name : new String[]{"userToken", "?userToken"}) {
                for (String value : f.all(name)) {
                    String user = sessions.containsKey(value) ? sessions.get(value) : value;
                    if (m.merchantNo.equals(bindings.get(user))) {
                        return m.idPhotos.get("back".equals(f.get("idCardImageName")) ? 1 : 0);
                    }
                }
            }
        }
        return null;
    }

    private JSONObject uploadIdPhotos(String path, List<byte[]> files) throws Exception {
        if (files.size() != 2) {
            return fail("2002", "请上传身份证正反面照片");
        }
        idPhotos.put(path.substring("idCardImageUploadPOS/".length(), path.length() - ".json".length()), files);
        return ok(new JSONObject().put("count", files.size()));
    }

    private static JSONObject region(String name, String code, JSONObject... children) throws Exception {
        JSONObject region = new JSONObject().put("name", name).put("code", code);
        if (children.length > 0) {
            region.put("children", new JSONArray(Arrays.asList((Object[]) children)));
        }
        return region;
    }

    private JSONObject config(String key) throws Exception {
        if ("G_CSH".equals(key)) {
            return ok(new JSONObject().put(key, new JSONObject().put("tel", "4000000000")));
        }
        if ("G_MT_AREA".equals(key)) {
            return ok(new JSONObject().put(key, new JSONArray()
                    .put(region("北京市", "110000", region("北京市", "110100", region("朝阳区", "110105"), region("海淀区", "110108"))))
                    .put(region("上海市", "310000", region("上海市", "310100", region("浦东新区", "310115"))))));
        }
        return fail("1005", "无此配置 " + key);
    }

    private JSONObject dealTypes() throws Exception {
        return ok(new JSONArray().put(new JSONObject().put("code", "18X").put("name", "收款"))
                .put(new JSONObject().put("code", "M50010").put("name", "转账汇款"))
                .put(new JSONObject().put("code", "M20020").put("name", "手机充值"))
                .put(new JSONObject().put("code", "M90000").put("name", "信用卡还款")));
    }

    private JSONObject areas(String code) throws Exception {
        JSONArray list = new JSONArray();
        if (code.isEmpty()) {
            list.put(new JSONObject().put("name", "北京市").put("code", "110000"));
            list.put(new JSONObject().put("name", "上海市").put("code", "310000"));
        } else {
            list.put(new JSONObject().put("name", "市辖区").put("code", code.substring(0, 3) + "100"));
        }
        return ok(list);
    }

    private JSONObject branches(String bankCode, String areaCode) throws Exception {
        return ok(new JSONArray().put(new JSONObject().put("name", "营业部").put("code", bankCode + areaCode + "01"))
                .put(new JSONObject().put("name", "支行").put("code", bankCode + areaCode + "02")));
    }

    /** The banks: name, number and the first digits (BIN) of their debit cards. */
    private static final String[][] BANKS = {{"工商银行", "102", "622202"}, {"农业银行", "103", "622848"}, {"建设银行", "105", "621700"}};

    private JSONObject banks() throws Exception {
        JSONArray list = new JSONArray();
        for (String[] bank : BANKS) {
            list.put(new JSONObject().put("bankName", bank[0]).put("bankNo", bank[1]).put("paymentFlag", "1")
                    .put("batchFlag", "1").put("commonFlag", "1").put("bankAliasB", bank[1]).put("bankAliasP", bank[1]));
        }
        return ok(list);
    }

    private JSONObject parameter(String key) throws Exception {
        if ("DEZZXE0".equals(key)) {
            return ok(new JSONArray().put(new JSONObject().put("dictValue", "单笔转账超过5万元需开通大额服务|50000")));
        }
        if ("skbhysdk_05".equals(key)) {
            JSONArray list = new JSONArray();
            if (updateVersion != null) {
                list.put(new JSONObject().put("descTitle", "新版本 " + updateVersion).put("clientDesc", "修复问题，提升体验")
                        .put("clientUrl", url() + "download/cashier-" + updateVersion + ".apk").put("mustup", "0"));
            }
            return ok(list);
        }
        return fail("1005", "无此参数 " + key);
    }

    /** The remittance modes: ordinary (1), batch (2) and express (3): rate with lower and upper bound, in fen. */
    private JSONObject remitFees() throws Exception {
        return ok(new JSONArray()
                .put(new JSONObject().put("feeId", "1").put("transName", "普通到账").put("chargeRate", "0.001").put("minFee", "200").put("maxFee", "2500"))
                .put(new JSONObject().put("feeId", "2").put("transName", "次日到账").put("chargeRate", "0.0005").put("minFee", "100").put("maxFee", "1500"))
                .put(new JSONObject().put("feeId", "3").put("transName", "实时到账").put("chargeRate", "0.003").put("minFee", "500").put("maxFee", "5000")));
    }

    private JSONObject rechargeAmounts() throws Exception {
        JSONArray list = new JSONArray();
        for (String amount : new String[]{"30", "50", "100"}) {
            list.put(new JSONObject().put("cardName", amount).put("cardCode", "C" + amount));
        }
        return ok(list);
    }

    private JSONObject rechargeMobiles(String mobile) throws Exception {
        JSONArray list = new JSONArray();
        for (String no : rechargedMobiles.getOrDefault(mobile, new ArrayList<>())) {
            list.put(new JSONObject().put("mobileNo", no).put("mobileMark", ""));
        }
        return ok(list);
    }

    private JSONObject payeeCards(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        JSONArray list = new JSONArray();
        int id = 1;
        for (String[] p : payees.getOrDefault(merchant.merchantNo, new ArrayList<>())) {
            list.put(new JSONObject().put("accountName", p[0]).put("cardNo", p[1]).put("bankName", p[2])
                    .put("bankFullName", p[2]).put("bankCode", p[3]).put("bankFullNameCode", p[3])
                    .put("subBankFullNameCode", p[3]).put("cardId", String.valueOf(id++)));
        }
        return ok(list);
    }

    /** A reader's state for the user: 1 bound to the user's merchant, 0 not bound, -2 bound to another. */
    private JSONObject checkReader(Form f) throws Exception {
        readerCheck.clear();
        for (String name : f.values.keySet()) {
            readerCheck.put(name, f.get(name));
        }
        String ksn = f.get("psamNo");
        String owner = readers.get(ksn);
        Merchant merchant = null;
        for (Merchant m : merchants.values()) {
            if (m.loginName.equals(f.get("loginName"))) {
                merchant = m;
            }
        }
        String state = owner == null ? "0" : merchant != null && owner.equals(merchant.merchantNo) ? "1" : "-2";
        return ok(new JSONObject().put("state", state).put("loginName", f.get("loginName"))
                .put("msg", "-2".equals(state) ? "刷卡器已绑定其他商户" : ""));
    }

    private JSONObject bindReader(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        String ksn = f.get("psamNo");
        if (readers.containsKey(ksn) && !readers.get(ksn).equals(merchant.merchantNo)) {
            return fail("1027", "刷卡器已绑定其他商户");
        }
        readers.put(ksn, merchant.merchantNo);
        return ok(null);
    }

    /** The keys of the reader named by termid, for the merchant it is bound to. */
    private JSONObject keys(Form f, String name, String key) throws Exception {
        Merchant merchant = merchantOf(f);
        String ksn = f.get("termid");
        if (merchant == null || !merchant.merchantNo.equals(readers.get(ksn))) {
            return fail("1028", "刷卡器未绑定");
        }
        JSONObject payload = new JSONObject().put(name, new JSONArray().put(new JSONObject().put(ksn, key)));
        if ("PIKs".equals(name)) {
            payload.put("MACs", new JSONArray().put(new JSONObject().put(ksn, key)));
        }
        return ok(payload);
    }

    // ---- card transactions

    private String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    static long fen(String yuan) {
        return yuan == null || yuan.isEmpty() ? 0 : new BigDecimal(yuan.replace(",", "")).movePointRight(2).longValueExact();
    }

    static String yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    static String mask(String pan) {
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    /** Whether a masked number (the reader shows the first six and last three digits) is the card's. */
    static boolean masks(String masked, String pan) {
        String m = masked.replace('X', '*');
        return m.length() == pan.length() && m.length() > 9 && pan.startsWith(m.substring(0, 6))
                && pan.endsWith(m.substring(m.length() - 3));
    }

    /** The card whose tracks (otrack) or masked number (pan) the request carries. */
    private Card cardOf(Form f) {
        return cardOf(f.get("otrack"), f.get("pan"));
    }

    private Card cardOf(String encTracks, String maskedPan) {
        if (!encTracks.isEmpty() && encTracks.matches("[0-9A-Fa-f]+") && encTracks.length() % 16 == 0) {
            String tracks = new String(des(TRACK_KEY, hex(encTracks), Cipher.DECRYPT_MODE), StandardCharsets.US_ASCII);
            int sep = tracks.indexOf('=');
            if (sep > 0) {
                return cards.get(tracks.substring(0, sep));
            }
        }
        for (Card card : cards.values()) {
            if (card.pan.equals(maskedPan) || masks(maskedPan, card.pan)) {
                return card;
            }
        }
        return null;
    }

    /** The PIN typed for the card, from its enciphered ISO 9564 format 0 block. */
    private static String pinOf(String pinBlock, Card card) {
        if (pinBlock.length() != 16) {
            return "";
        }
        byte[] block = des(PIN_KEY, hex(pinBlock), Cipher.DECRYPT_MODE);
        String digits = card.pan.substring(0, card.pan.length() - 1);
        byte[] account = hex("0000" + ("000000000000" + digits).substring(digits.length()));
        for (int i = 0; i < 8; i++) {
            block[i] ^= account[i];
        }
        String field = hexString(block);
        int length = Integer.parseInt(field.substring(1, 2), 16);
        return field.substring(2, 2 + length);
    }

    /** Checks the card and its PIN; null when both are good, otherwise the refusal. */
    private JSONObject refuse(Card card, String pinBlock) {
        if (card == null) {
            return fail("14", "无效卡号");
        }
        if (!card.pin.equals(pinOf(pinBlock, card))) {
            return fail("55", "密码错误");
        }
        return null;
    }

    private Trade record(String busid, String dealType, Merchant merchant, Card card, long amountFen, Form f) {
        Trade trade = new Trade();
        trade.sid = "S" + (next++);
        trade.sysref = String.format(Locale.US, "%012d", next++);
        trade.busid = busid;
        trade.dealType = dealType;
        trade.merchantNo = merchant == null ? "" : merchant.merchantNo;
        trade.pan = card == null ? "" : card.pan;
        trade.amountFen = amountFen;
        trade.time = now("yyyy-MM-dd HH:mm:ss");
        trade.series = f.get("series");
        trade.status = "SUCCESS";
        trade.posStatus = "RECEIVE_SUCCESS";
        for (Map.Entry<String, List<String>> e : f.values.entrySet()) {
            trade.fields.put(e.getKey(), e.getValue().get(0));
        }
        trades.add(trade);
        return trade;
    }

    private JSONObject result(Trade trade) throws Exception {
        return new JSONObject().put("sid", trade.sid).put("sysref", trade.sysref).put("sytm", trade.time.substring(11))
                .put("batchno", "000001").put("authcode", trade.sysref.substring(6)).put("pan", trade.pan.isEmpty() ? "" : mask(trade.pan))
                .put("rsp", "00");
    }

    private JSONObject transaction(Form f) throws Exception {
        String busid = f.get("busid");
        if ("M50030".equals(busid)) {
            return bigAmountService(f);
        }
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        Card card = cardOf(f);
        switch (busid) {
            case "18X": {
                JSONObject refusal = refuse(card, f.get("pinkey"));
                if (refusal != null) {
                    return refusal;
                }
                long amount = fen(f.get("amount"));
                if (card.balanceFen < amount) {
                    return fail("51", "余额不足");
                }
                card.balanceFen -= amount;
                merchant.balanceFen += amount;
                Trade trade = record(busid, "收款", merchant, card, amount, f);
                trade.revocable = true;
                return ok(result(trade));
            }
            case "M30000": {
                JSONObject refusal = refuse(card, f.get("pinkey"));
                if (refusal != null) {
                    return refusal;
                }
                Trade trade = record(busid, "余额查询", merchant, card, 0, f);
                return ok(result(trade).put("amount", String.format(Locale.US, "%012d", card.balanceFen)));
            }
            case "M20020": {
                JSONObject refusal = refuse(card, f.get("pinkey"));
                if (refusal != null) {
                    return refusal;
                }
                String code = f.get("chgtype");
                if (!code.matches("C\\d+")) {
                    return fail("1006", "充值面额无效");
                }
                long amount = Long.parseLong(code.substring(1)) * 100;
                if (card.balanceFen < amount) {
                    return fail("51", "余额不足");
                }
                card.balanceFen -= amount;
                Trade trade = record(busid, "手机充值", merchant, card, amount, f);
                rechargedMobiles.computeIfAbsent(f.get("mobile"), k -> new ArrayList<>()).remove(f.get("mobileno"));
                rechargedMobiles.get(f.get("mobile")).add(f.get("mobileno"));
                return ok(result(trade).put("price", yuan(amount)));
            }
            case "M50001": {
                // the repayment's quote: the fee is 0.1% of the amount, at least 1.00
                long amount = fen(f.get("amount"));
                long fee = Math.max(100, amount / 1000);
                Trade quote = record(busid, "信用卡还款报价", merchant, null, amount, f);
                quote.feeFen = fee;
                quote.status = "QUOTED";
                return ok(new JSONObject().put("sid", quote.sid).put("price", yuan(amount + fee)).put("fee", yuan(fee)));
            }
            case "M90000":
                // the repayment sends the tracks as pinkey, the masked number as otrack and the PIN
                // block as rnd (the order PaymentApi.commitCardTransaction fills them in)
                return repayCreditCard(f, merchant, cardOf(f.get("pinkey"), f.get("otrack")));
            case "M50010":
                return remittanceQuote(f, merchant);
            case "M80001":
                return remittance(f, merchant, card);
            default:
                return fail("1007", "不支持的业务 " + busid);
        }
    }

    private Trade trade(String sid) {
        for (Trade trade : trades) {
            if (trade.sid.equals(sid)) {
                return trade;
            }
        }
        return null;
    }

    private JSONObject repayCreditCard(Form f, Merchant merchant, Card card) throws Exception {
        Trade quote = trade(f.get("srcsid"));
        if (quote == null || !"QUOTED".equals(quote.status)) {
            return fail("1008", "还款报价无效");
        }
        JSONObject refusal = refuse(card, f.get("rnd"));
        if (refusal != null) {
            return refusal;
        }
        long total = quote.amountFen + quote.feeFen;
        if (card.balanceFen < total) {
            return fail("51", "余额不足");
        }
        card.balanceFen -= total;
        Card credit = cards.get(f.get("inpan"));
        if (credit != null) {
            credit.balanceFen += quote.amountFen;
        }
        quote.status = "REPAID";
        Trade trade = record("M90000", "信用卡还款", merchant, card, quote.amountFen, f);
        trade.feeFen = quote.feeFen;
        return ok(result(trade).put("price", yuan(total)).put("fee", yuan(quote.feeFen)));
    }

    private JSONObject remittanceQuote(Form f, Merchant merchant) throws Exception {
        long amount = fen(f.get("amount"));
        String mode = f.get("tranType");
        long fee;
        switch (mode) {
            case "2":
                fee = Math.min(1500, Math.max(100, amount / 2000));
                break;
            case "3":
                fee = Math.min(5000, Math.max(500, amount * 3 / 1000));
                break;
            default:
                fee = Math.min(2500, Math.max(200, amount / 1000));
        }
        Trade quote = record("M50010", "转账报价", merchant, null, amount, f);
        quote.feeFen = fee;
        quote.status = "QUOTED";
        return ok(new JSONObject().put("sid", quote.sid).put("billno", quote.sysref).put("orderId", quote.sid)
                .put("price", String.valueOf(amount + fee)).put("fee", String.valueOf(fee)));
    }

    private JSONObject remittance(Form f, Merchant merchant, Card card) throws Exception {
        Trade quote = trade(f.get("srcsid"));
        if (quote == null || !"QUOTED".equals(quote.status)) {
            return fail("1008", "转账报价无效");
        }
        JSONObject refusal = refuse(card, f.get("pinkey"));
        if (refusal != null) {
            return refusal;
        }
        long total = quote.amountFen + quote.feeFen;
        if (card.balanceFen < total) {
            return fail("51", "余额不足");
        }
        card.balanceFen -= total;
        String payeeCard = quote.fields.get("billno");
        Card payee = cards.get(payeeCard);
        if (payee != null) {
            payee.balanceFen += quote.amountFen;
        }
        quote.status = "REMITTED";
        List<String[]> saved = payees.computeIfAbsent(merchant.merchantNo, k -> new ArrayList<>());
        boolean known = false;
        for (String[] p : saved) {
            known |= p[1].equals(payeeCard);
        }
        if (!known) {
            saved.add(new String[]{quote.fields.get("blname"), payeeCard, quote.fields.get("bankname"), quote.fields.get("ebkcode")});
        }
        Trade trade = record("M80001", "转账汇款", merchant, card, quote.amountFen, f);
        trade.feeFen = quote.feeFen;
        return ok(result(trade));
    }

    /**
     * The large-amount remittance service. rownum "1" with a card (bkcustlev) opens it for that
     * card; otherwise the opened cards are listed from offset rownum, ten at a time: acctsum is
     * their count, rownum the offset of the next page, info the page's cards ("^^" between cards,
     * "||" between number, holder, bank, status 1 (opened) and logo URL), empty past the end.
     */
    private JSONObject bigAmountService(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        String card = f.get("bkcustlev");
        if ("1".equals(f.get("rownum")) && !card.isEmpty()) {
            if (!merchant.bigAmountCards.contains(card)) {
                merchant.bigAmountCards.add(card);
            }
            return ok(new JSONObject().put("info", card));
        }
        List<String> opened = merchant.bigAmountCards;
        int from = Integer.parseInt(f.get("rownum"));
        int to = Math.min(opened.size(), from + 10);
        StringBuilder info = new StringBuilder();
        for (int i = from; i < to; i++) {
            String pan = opened.get(i);
            String bank = "";
            for (String[] b : BANKS) {
                bank = pan.startsWith(b[2]) ? b[0] : bank;
            }
            info.append(info.length() == 0 ? "" : "^^").append(pan).append("||").append(merchant.settleAccountName)
                    .append("||").append(bank).append("||1||").append(url()).append("bankLogo/").append(pan, 0, 6).append(".png");
        }
        return ok(new JSONObject().put("info", info.toString()).put("acctsum", String.valueOf(opened.size()))
                .put("rownum", String.valueOf(Math.max(from, to))));
    }

    /** M30030 closes the large-amount remittance service for one card (pan). */
    private JSONObject closeBigAmountService(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        if (!"M30030".equals(f.get("busid"))) {
            return fail("1007", "不支持的业务 " + f.get("busid"));
        }
        if (!merchant.bigAmountCards.remove(f.get("pan"))) {
            return fail("1013", "此卡未开通大额转账");
        }
        return ok(null);
    }

    private JSONObject signature(Form f, List<byte[]> files) throws Exception {
        if (merchantOf(f) == null) {
            return fail("1003", "登录已失效");
        }
        if (files.size() != 1 || files.get(0).length == 0) {
            return fail("2003", "签名为空");
        }
        Trade trade = trade(f.get("billNo"));
        if (trade == null) {
            return fail("1009", "交易不存在");
        }
        trade.fields.put("signed", "true");
        signatures.add(files.get(0));
        return ok(null);
    }

    // ---- records and revocation

    private JSONObject records(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        String begin = f.get("beginTime");
        String end = f.get("endTime");
        boolean withdrawQuery = "18X".equals(f.get("busid"));
        String type = f.get("dealType");
        List<String> skip = f.all("compensation");
        List<Trade> found = new ArrayList<>();
        long successCount = 0, successAmount = 0, cancelCount = 0, cancelAmount = 0;
        Map<String, long[]> totals = new LinkedHashMap<>();
        for (Trade t : trades) {
            if (!t.merchantNo.equals(merchant.merchantNo) || t.time.compareTo(begin) < 0 || t.time.compareTo(end) > 0
                    || t.status.equals("QUOTED") || t.dealType.equals("余额查询")) {
                continue;
            }
            if (withdrawQuery) {
                String pan = f.get("posOgName");
                if (!t.busid.equals("18X") || !t.revocable || skip.contains(t.sid) || !(pan.isEmpty() || masks(pan, t.pan))) {
                    continue;
                }
            } else if (!type.isEmpty() && !type.equals(t.dealType)) {
                continue;
            }
            found.add(t);
            boolean revoked = "REVOCATION_SUCCESS".equals(t.posStatus);
            if (revoked) {
                cancelCount++;
                cancelAmount += t.amountFen;
            } else {
                successCount++;
                successAmount += t.amountFen;
                long[] total = totals.computeIfAbsent(t.dealType, k -> new long[2]);
                total[0]++;
                total[1] += t.amountFen;
            }
        }
        int pageSize = Integer.parseInt(f.get("pageSize").isEmpty() ? "20" : f.get("pageSize"));
        int pageNo = Math.max(1, Integer.parseInt(f.get("pageNo").isEmpty() ? "1" : f.get("pageNo")));
        int totalPage = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        JSONArray details = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            Trade t = found.get(i);
            details.put(new JSONObject().put("dealStartDateTime", t.time).put("dealTypeName", t.dealType)
                    .put("dealTypeCode2", t.busid).put("dealAmount", String.valueOf(t.amountFen))
                    .put("handlingCharge", t.feeFen == 0 ? "" : String.valueOf(t.feeFen))
                    .put("paymentAccount", t.pan.isEmpty() ? "" : mask(t.pan)).put("collectionAccount", merchant.settleAccountNo)
                    .put("status", t.status).put("sysSeq", t.sysref).put("sid", t.sid).put("pasm", "")
                    .put("paymentMobile", "").put("series", t.series == null ? "" : t.series)
                    .put("withdraw", String.valueOf(t.revocable)).put("authCode", t.sysref.substring(6))
                    .put("posStatus", t.posStatus).put("merchantCode", merchant.merchantNo).put("merchantName", merchant.name)
                    .put("posOgName", "").put("batchNo", "000001").put("voucherCode", t.sysref.substring(6))
                    .put("needCancelPasswd", "1").put("busName", t.dealType));
        }
        JSONArray dealCount = new JSONArray();
        for (Map.Entry<String, long[]> e : totals.entrySet()) {
            dealCount.put(new JSONObject().put("dealTypeName", e.getKey()).put("successCount", String.valueOf(e.getValue()[0]))
                    .put("successAmount", String.valueOf(e.getValue()[1])));
        }
        JSONObject page = new JSONObject().put("totalPage", String.valueOf(totalPage)).put("pageNo", String.valueOf(pageNo))
                .put("totalCount", String.valueOf(found.size()));
        return ok(new JSONObject().put("pageResult", page).put("totalCount", String.valueOf(found.size()))
                .put("successCount", String.valueOf(successCount)).put("successAmount", String.valueOf(successAmount))
                .put("cancelCount", String.valueOf(cancelCount)).put("cancelAmount", String.valueOf(cancelAmount))
                .put("dealDetails", details).put("dealCount", dealCount));
    }

    /** Revokes a collection of today with the card that paid it; the amount goes back to the card. */
    private JSONObject refund(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        Trade original = trade(f.get("sid"));
        if (original == null || !original.merchantNo.equals(merchant.merchantNo) || !original.revocable) {
            return fail("1010", "交易不可撤销");
        }
        Card card = cards.get(original.pan);
        JSONObject refusal = refuse(card, f.get("pinBlock"));
        if (refusal != null) {
            return refusal;
        }
        card.balanceFen += original.amountFen;
        merchant.balanceFen -= original.amountFen;
        original.revocable = false;
        original.posStatus = "REVOCATION_SUCCESS";
        Trade trade = record("REFUND", "撤销", merchant, card, original.amountFen, f);
        trade.posStatus = "REVOCATION_SUCCESS";
        return ok(result(trade).put("sysSeq", trade.sysref));
    }

    private JSONObject verifyCancelPassword(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        return merchant.passwordDigest.equals(f.get("cancelPwd")) ? ok(null) : fail("1011", "撤销密码错误");
    }

    // ---- merchant recharge and account

    private JSONObject merchantRechargeFee(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        long amount = fen(f.get("amount"));
        if (amount <= 0) {
            return fail("1012", "充值金额无效");
        }
        long fee = Math.max(100, amount / 500);
        Trade quote = record("MR_FEE", "商户充值报价", merchant, null, amount, f);
        quote.feeFen = fee;
        quote.status = "QUOTED";
        return ok(new JSONObject().put("sid", quote.sid).put("fee", yuan(fee)).put("price", yuan(amount + fee)));
    }

    private JSONObject merchantRecharge(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        Trade quote = trade(f.get("feeSid"));
        if (quote == null || !"QUOTED".equals(quote.status) || quote.feeFen != Long.parseLong(f.get("fee"))) {
            return fail("1008", "手续费报价无效");
        }
        Card card = cardOf(f);
        JSONObject refusal = refuse(card, f.get("pinkey"));
        if (refusal != null) {
            return refusal;
        }
        long total = quote.amountFen + quote.feeFen;
        if (card.balanceFen < total) {
            return fail("51", "余额不足");
        }
        card.balanceFen -= total;
        merchant.balanceFen += quote.amountFen;
        quote.status = "PAID";
        Trade trade = record("MR", "商户充值", merchant, card, quote.amountFen, f);
        trade.feeFen = quote.feeFen;
        return ok(result(trade).put("price", yuan(total)));
    }

    private JSONObject accountInfo(Form f) throws Exception {
        Merchant merchant = merchantOf(f);
        if (merchant == null) {
            return fail("1003", "登录已失效");
        }
        return ok(new JSONObject().put("merchantName", merchant.name).put("merchantNo", merchant.merchantNo)
                .put("realName", merchant.settleAccountName).put("bankName", merchant.registration.getOrDefault("bankName", ""))
                .put("accountNo", merchant.settleAccountNo));
    }

    // ---- crypto

    public static String sha256(String text) {
        try {
            return hexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.US);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] des(String key, byte[] data, int mode) {
        try {
            byte[] k = new byte[24];
            byte[] raw = hex(key);
            System.arraycopy(raw, 0, k, 0, 16);
            System.arraycopy(raw, 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
