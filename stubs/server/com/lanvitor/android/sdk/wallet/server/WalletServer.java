/*
 * Stand-in for the wallet's servers on this machine: the spay server (accounts with balances and
 * earnest-money accounts, bills, pay methods and fees, payments, recharges, withdrawals, bound cards
 * and their quick-pay authorisation, the pay password, SMS codes), the main server's real-name
 * check, and the trade server's pre-pay orders. The banks are played too: a card can be bound only
 * when it is in the bank records that setUp puts in (owner, ID number, reserved phone), and a
 * code "sent" to a phone is read back with smsCode(phone), as the phone would show it. Requests
 * for the card-reader cashier (POS activation, collection, card payment of an order) come from the
 * cashier's platform, which useCashier names. Only the endpoints the wallet's jobs call; state in
 * memory.
 */
package com.lanvitor.android.sdk.wallet.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public final class WalletServer {
    /** The pay API's signing key of the DEV build. */
    private static final String PAY_SALT = "keyvalue";
    /** Fee of an arrival within hours (T0), in cents. */
    private static final long T0_FEE = 200;
    private static final int MAX_PASSWORD_ERRORS = 5;

    private static WalletServer instance;

    /** Every request as "METHOD path". */
    public final List<String> requests = new ArrayList<>();

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String[]> bankRecords = new HashMap<>(); // card number -> bank, owner, ID number, phone
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code
    private final Map<String, String[]> pendingBinds = new HashMap<>(); // bindNo -> card number, phone
    private final Map<String, Order> orders = new HashMap<>(); // order code -> order
    private long nextId = 1;
    private Cashier cashier;

    /** The cashier's platform, which issues the requests the card-reader cashier takes. */
    public interface Cashier {
        /**
         * @param business  the business the request starts (MERCHANT_REGISTER, COLLECTION, ...)
         * @param amountYuan the amount, or "" to let the merchant type it
         */
        String issue(String userId, String phone, String business, String amountYuan);
    }

    public static final class User {
        final String token;
        final String userId;
        final String phone;
        final String trueName;
        final String trueIdNumber;
        boolean authenticated;
        boolean enterprise;
        boolean posActive;
        String payPassword;
        int passwordErrors;
        boolean passwordVerified;
        boolean captchaVerified;
        String captchaPhone;
        long balance;
        final List<Card> cards = new ArrayList<>();
        final List<JsonObject> bills = new ArrayList<>();
        final Map<String, Margin> margins = new LinkedHashMap<>();
        final Map<String, JsonObject> recharges = new HashMap<>(); // out order no -> result
        final List<String> cashierRequests = new ArrayList<>();

        User(String token, String userId, String phone, String trueName, String trueIdNumber) {
            this.token = token;
            this.userId = userId;
            this.phone = phone;
            this.trueName = trueName;
            this.trueIdNumber = trueIdNumber;
        }
    }

    public static final class Card {
        final String id;
        final String cardNo;
        final String bankName;
        final String phone;
        boolean quickPayAuthorized;

        Card(String id, String cardNo, String bankName, String phone) {
            this.id = id;
            this.cardNo = cardNo;
            this.bankName = bankName;
            this.phone = phone;
        }
    }

    public static final class Margin {
        final String accountCode;
        final String name;
        final String businessCode;
        long balance;
        long frozen;
        final List<JsonObject> bills = new ArrayList<>();

        Margin(String accountCode, String name, String businessCode) {
            this.accountCode = accountCode;
            this.name = name;
            this.businessCode = businessCode;
        }
    }

    private static final class Order {
        final String code;
        final long amount;
        String tradeNo;
        String sign;
        boolean paid;
        boolean paidInProcess;

        Order(String code, long amount) {
            this.code = code;
            this.amount = amount;
        }
    }

    /** One server for the class loader: the wallet keeps the base URLs it first used. */
    public static synchronized WalletServer get() {
        if (instance == null) {
            try {
                instance = new WalletServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private WalletServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, with no trailing slash. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public synchronized void clear() {
        cashier = null;
        requests.clear();
        users.clear();
        bankRecords.clear();
        smsCodes.clear();
        pendingBinds.clear();
        orders.clear();
    }

    //region what the tests set up and read

    public synchronized void useCashier(Cashier cashier) {
        this.cashier = cashier;
    }

    /** A request of the cashier's platform; without one, a request no cashier knows. */
    private String cashierRequest(User u, String business, String amountYuan) {
        String request = cashier == null ? "unknown-" + (nextId++) : cashier.issue(u.userId, u.phone, business, amountYuan);
        u.cashierRequests.add(request);
        return request;
    }

    /** A wallet user, not yet through the real-name check; the name and ID number are the true ones. */
    public synchronized User addUser(String token, String userId, String phone, String trueName, String trueIdNumber) {
        User user = new User(token, userId, phone, trueName, trueIdNumber);
        users.put(token, user);
        return user;
    }

    public synchronized void authenticate(String token) {
        users.get(token).authenticated = true;
    }

    public synchronized void setBalance(String token, long cents) {
        users.get(token).balance = cents;
    }

    public synchronized long balance(String token) {
        return users.get(token).balance;
    }

    public synchronized void setPayPassword(String token, String password) {
        users.get(token).payPassword = password;
    }

    public synchronized String payPassword(String token) {
        return users.get(token).payPassword;
    }

    /** Opens POS collection, settled to the first bound card. */
    public synchronized void setPosActive(String token) {
        users.get(token).posActive = true;
    }

    public synchronized List<String> cashierRequests(String token) {
        return new ArrayList<>(users.get(token).cashierRequests);
    }

    /** A card the bank issued: its bank, owner, owner's ID number and reserved phone. */
    public synchronized void issueCard(String cardNo, String bankName, String owner, String idNumber, String phone) {
        bankRecords.put(cardNo, new String[]{bankName, owner, idNumber, phone});
    }

    /** Binds an issued card to the user's wallet, as if bound before. */
    public synchronized void bindCard(String token, String cardNo, boolean quickPayAuthorized) {
        String[] record = bankRecords.get(cardNo);
        Card card = new Card(String.valueOf(nextId++), cardNo, record[0], record[3]);
        card.quickPayAuthorized = quickPayAuthorized;
        users.get(token).cards.add(card);
    }

    /** The card numbers bound to the user's wallet. */
    public synchronized List<String> cards(String token) {
        List<String> numbers = new ArrayList<>();
        for (Card card : users.get(token).cards) {
            numbers.add(card.cardNo);
        }
        return numbers;
    }

    public synchronized void addMargin(String token, String accountCode, String name, String businessCode, long cents) {
        Margin margin = new Margin(accountCode, name, businessCode);
        margin.balance = cents;
        users.get(token).margins.put(accountCode, margin);
    }

    public synchronized long marginBalance(String token, String accountCode) {
        return users.get(token).margins.get(accountCode).balance;
    }

    /** A bill of an earlier trade; type recharge, payment, directpay, withdraw, refund or commission. */
    public synchronized void addBill(String token, String businessType, String name, long cents, String status) {
        User user = users.get(token);
        user.bills.add(0, bill(businessType, name, cents, status, user.balance, 0));
    }

    /** An order of the trade server, waiting to be paid. */
    public synchronized void addOrder(String orderCode, String amountYuan) {
        Order order = new Order(orderCode, cents(amountYuan));
        order.tradeNo = "T" + (nextId++);
        order.sign = sign(order.code + "|" + order.amount + "|" + order.tradeNo);
        orders.put(orderCode, order);
    }

    public synchronized boolean isPaid(String orderCode) {
        return orders.get(orderCode).paid;
    }

    public synchronized boolean isPaidInProcess(String orderCode) {
        return orders.get(orderCode).paidInProcess;
    }

    /** The last code sent to the phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    //endregion

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        synchronized (this) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            requests.add(method + " " + path);
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            p.putAll(parse(readBody(exchange.getRequestBody())));
            String token = exchange.getRequestHeaders().getFirst("Lanvitor-Security-Token");
            User user = users.get(p.containsKey("token") ? p.get("token") : token);
            if (user == null) {
                status = 401;
                answer = null;
            } else {
                answer = answer(path.substring(1), p, user);
                if (answer == null) {
                    status = 404;
                }
            }
        }
        byte[] body = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JsonObject answer(String path, Map<String, String> p, User u) {
        switch (path) {
            // the spay server, Retrofit clients: {"success", "msg", "data"}
            case "wallet/v2/info.json":
                return ok(walletInfo(u));
            case "accountCard/queryAccountType.json":
                return ok(object("isEnterprise", u.enterprise));
            case "accountCard/queryAccountCardState.json":
                return ok(object("bindStatus", 0));
            case "member/audit/queryAudit.json":
                return ok(audit(u));
            case "member/active_user.json":
                return ok(object("secret", cashierRequest(u, "MERCHANT_REGISTER", "")));
            case "bill/query.json":
                return ok(bills(u.bills, p));
            case "bill/margin/query.json":
                Margin margin = u.margins.get(p.get("accountCode"));
                return margin == null ? fail("无此保证金账户", null) : ok(bills(margin.bills, p));
            case "wallet/margin/info.json":
                return ok(margins(u));
            case "channel/v1/list.json":
                return ok(payMethods(u, p));
            case "channel/v1/calculate.json":
                long amount = Long.parseLong(p.get("amountFens"));
                long fee = fee(p.get("channelName"), amount);
                JsonObject result = object("feeFens", fee);
                result.addProperty("payableFens", amount + fee);
                result.addProperty("arrivalFens", amount);
                result.addProperty("type", fee == 0 ? 0 : 2);
                return ok(result);
            case "payment/v4/mobilePay.htm":
                return pay(u, p.get("orderId"), p.get("sign"), p);
            case "payment/v5/mobilePay.htm":
                return pay(u, p.get("paymentOrderNo"), p.get("sign"), p);
            case "recharge/createOrder.json":
                return ok(object("outOrderNo", "R" + (nextId++)));
            case "recharge/v4/mobilePay.htm":
                return recharge(u, p);
            case "bill/query_one.json":
                JsonObject recharged = u.recharges.get(p.get("outOrderNo"));
                return recharged == null ? fail("无此订单", null) : ok(recharged);
            case "bkcard/bankWithChannel.json":
                return ok(cardsWithChannel(u));
            case "quickpay/is_authority.json":
                Card card = card(u, p.get("bankcardId"));
                return card == null ? fail("无此银行卡", null) : ok(object("authorityFlg", !card.quickPayAuthorized));
            case "quickpay/bankInfoCheck.json":
                return bankInfoCheck(u, p);
            case "quickpay/captchaCheck.json":
                return captchaCheck(u, p);
            case "withdraw/v4/mobilePay.htm":
                return withdraw(u, p);
            // the spay server, older clients: {"status", "message", "data"}
            case "pwd/v1/api":
                return passwordApi(u, p);
            case "bkcard/bankCardList.json":
                JsonArray list = new JsonArray();
                for (Card c : u.cards) {
                    list.add(cardJson(c, u));
                }
                return legacy(null, list);
            case "bkcard/v2/deleteBankCard.json":
                return deleteCard(u, p);
            case "bkcard/v2/verifyBankCard.json":
                return verifyBankCard(u, p);
            case "bkcard/v2/addBankCard.json":
                return addBankCard(u, p);
            case "cardInfo/getInfo.json":
                return identifyCard(p);
            case "withdraw/checkAmount.json":
                return checkWithdrawAmount(u, p);
            case "directpay/bank/v2/lklgathering.htm":
                return collection(u, p);
            // the main server
            case "user/authenticate/apply":
                if (!u.trueName.equals(p.get("name")) || !u.trueIdNumber.equals(p.get("id_number"))) {
                    return legacy("姓名与身份证号码不匹配", null);
                }
                u.authenticated = true;
                return legacy(null, new JsonObject(), "认证成功");
            // the trade server
            case "app/trade/prepare_pay.json":
                return preparePay(p);
            case "app/trade/paid_in_process.json":
                for (Order order : orders.values()) {
                    if (p.get("trade_code").equals(order.tradeNo) && order.paid) {
                        order.paidInProcess = true;
                        return legacy(null, new JsonObject());
                    }
                }
                return legacy("交易未支付", null);
            default:
                return null;
        }
    }

    //region accounts

    private JsonObject walletInfo(User u) {
        JsonObject info = new JsonObject();
        long margins = 0;
        for (Margin margin : u.margins.values()) {
            margins += margin.balance;
        }
        info.addProperty("total_balance", yuan(u.balance + margins));
        info.addProperty("available_balance", yuan(u.balance));
        info.addProperty("cash_balance", yuan(u.balance));
        info.addProperty("frozen_balance", "0.00");
        info.addProperty("real_frozen_amount", "0.00");
        info.addProperty("openRecharge", true);
        info.addProperty("openWithdraw", true);
        info.addProperty("notify_message", "");
        info.addProperty("notify_url", "");
        info.addProperty("show_margin", !u.margins.isEmpty());
        info.addProperty("margin_balance", yuan(margins));
        info.addProperty("bank_card_count", u.cards.size());
        info.addProperty("collection_enable", u.posActive ? 1 : 0);
        info.addProperty("pos_active", u.posActive);
        info.addProperty("pos_bank_code", u.posActive && !u.cards.isEmpty() ? tail(u.cards.get(0).cardNo) : "");
        info.addProperty("pos_bank_name", u.posActive && !u.cards.isEmpty() ? u.cards.get(0).bankName : "");
        info.addProperty("has_pwd", u.payPassword != null);
        return info;
    }

    private JsonObject audit(User u) {
        JsonObject audit = new JsonObject();
        JsonObject userInfo = object("userId", u.userId);
        userInfo.addProperty("phone", u.phone);
        if (u.authenticated) {
            userInfo.addProperty("realName", u.trueName);
            userInfo.addProperty("idNumber", u.trueIdNumber);
        }
        audit.add("userInfo", userInfo);
        audit.addProperty("memberType", u.enterprise ? 2 : 1);
        JsonObject person = object("userId", u.userId);
        person.addProperty("hasPersonAuth", u.authenticated ? 1 : 0);
        audit.add("personRealNameState", person);
        return audit;
    }

    private JsonObject margins(User u) {
        JsonArray items = new JsonArray();
        for (Margin margin : u.margins.values()) {
            JsonObject item = object("accountName", margin.name);
            item.addProperty("accountCode", margin.accountCode);
            item.addProperty("availableBalance", yuan(margin.balance));
            item.addProperty("frozenBalance", yuan(margin.frozen));
            item.addProperty("businessCode", margin.businessCode);
            item.addProperty("showRecharge", true);
            item.addProperty("showWithdraw", margin.balance > 0);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /**
     * Filter types: 0 all, 1 succeeded, 2 in progress, 3 recharge, 4 payment, 5 collection,
     * 6 withdraw, 7 refund, 8 commission; pages counted from 1.
     */
    private static JsonObject bills(List<JsonObject> all, Map<String, String> p) {
        String[] kinds = {null, null, null, "recharge", "payment", "directpay", "withdraw", "refund", "commission"};
        int type = Integer.parseInt(p.get("type"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject bill : all) {
            String status = bill.get("transactionStatus").getAsString();
            String kind = bill.get("businessType").getAsString();
            if (type == 0 || type == 1 && "1".equals(status) || type == 2 && "0".equals(status)
                    || type > 2 && kinds[type].equals(kind)) {
                matching.add(bill);
            }
        }
        int size = Integer.parseInt(p.get("pageSize"));
        int from = (Integer.parseInt(p.get("index")) - 1) * size;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(from + size, matching.size()); i++) {
            items.add(matching.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    private JsonObject bill(String businessType, String name, long cents, String status, long balanceAfter, long fee) {
        long number = nextId++;
        JsonObject bill = new JsonObject();
        bill.addProperty("recordNumber", "B" + number);
        bill.addProperty("serialNumber", "S" + number);
        bill.addProperty("fundingSources", "钱包");
        bill.addProperty("tradeIcon", "");
        bill.addProperty("transactionMoney", (cents < 0 ? "-" : "+") + yuan(Math.abs(cents)));
        bill.addProperty("transactionOtherInfo", "");
        bill.addProperty("transactionStatus", status);
        bill.addProperty("transactionInfo", "1".equals(status) ? "成功" : "0".equals(status) ? "处理中" : "失败");
        bill.addProperty("transactionBalance", yuan(balanceAfter));
        bill.addProperty("businessType", businessType);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        bill.addProperty("recordCreatTime", time);
        bill.addProperty("recordUpdateTime", time);
        bill.addProperty("recordName", name);
        bill.addProperty("recordDetailTitle", name);
        bill.addProperty("recordNameSfee", fee == 0 ? "" : "手续费" + yuan(fee) + "元");
        bill.addProperty("recordDetailTitleSfee", fee == 0 ? "" : yuan(fee));
        return bill;
    }

    //endregion

    //region paying

    /**
     * Pay methods by business: payment and wallet recharge offer their channels; the recharge of
     * an earnest-money business is paid from the balance. Quick pay needs the real-name check.
     */
    private JsonObject payMethods(User u, Map<String, String> p) {
        JsonArray items = new JsonArray();
        boolean marginBusiness = false;
        for (Margin margin : u.margins.values()) {
            marginBusiness |= margin.businessCode.equals(p.get("businessCode"));
        }
        if ("payment".equals(p.get("service"))) {
            items.add(method(6, "BALANCE", "钱包余额", true));
            items.add(method(5, "QUICKPAY", "银行卡快捷支付", u.authenticated));
            items.add(method(1, "ALIPAY", "支付宝", true));
            items.add(method(2, "WECHAT", "微信支付", true));
            items.add(method(3, "POS_DEBIT", "POS机刷储蓄卡", true));
            items.add(method(4, "POS_CREDIT", "POS机刷信用卡", true));
        } else if (marginBusiness) {
            items.add(method(6, "BALANCE", "钱包余额", true));
        } else {
            items.add(method(5, "QUICKPAY", "银行卡快捷充值", u.authenticated));
            items.add(method(1, "ALIPAY", "支付宝", true));
            items.add(method(2, "WECHAT", "微信支付", true));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    private static JsonObject method(long index, String channel, String title, boolean enabled) {
        JsonObject method = object("indexId", index);
        method.addProperty("channelName", channel);
        method.addProperty("title", title);
        method.addProperty("intro", title);
        method.addProperty("usableLogoUrl", "");
        method.addProperty("disableLogoUrl", "");
        method.addProperty("channelEnabledByAuth", enabled ? 1 : 0);
        return method;
    }

    /** Quick pay and Alipay cost 0.6% of the amount, rounded up; the balance costs nothing. */
    private static long fee(String channel, long amount) {
        return "QUICKPAY".equals(channel) || "ALIPAY".equals(channel) ? (amount * 6 + 999) / 1000 : 0;
    }

    private JsonObject preparePay(Map<String, String> p) {
        Order order = orders.get(p.get("order_code"));
        if (order == null || order.paid) {
            return legacy("订单不存在或已支付", null);
        }
        if (order.amount != cents(p.get("amount"))) {
            return legacy("支付金额与订单不符", null);
        }
        JsonObject info = object("outer_trade_no", order.tradeNo);
        info.addProperty("orderId", order.code);
        info.addProperty("trade_list", order.tradeNo);
        info.addProperty("money_amount", yuan(order.amount));
        info.addProperty("sign", order.sign);
        info.addProperty("seller_acc_type", "201");
        info.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        info.addProperty("business_code", "ORDER_PAY");
        return legacy(null, info);
    }

    /**
     * Pays an order whose signature the trade server issued: from the balance (pay password), a
     * bound and authorised card, or by handing over to Alipay or the cashier's card reader.
     */
    private JsonObject pay(User u, String orderCode, String sign, Map<String, String> p) {
        Order order = orders.get(orderCode);
        if (order == null || order.sign == null || !order.sign.equals(sign)) {
            return fail("订单签名错误", null);
        }
        if (order.paid) {
            return fail("订单已支付", null);
        }
        long amount = Long.parseLong(p.get("amountFens"));
        if (amount != order.amount) {
            return fail("支付金额与订单不符", null);
        }
        String channel = p.get("channelName");
        JsonObject result = object("order_id", order.code);
        result.addProperty("outer_trade_no", order.tradeNo);
        result.addProperty("amount", yuan(amount));
        if ("ALIPAY".equals(channel)) {
            result.addProperty("order_info", "out_trade_no=" + order.tradeNo + "&total_fee=" + yuan(amount));
            return ok(result);
        }
        if ("POS_DEBIT".equals(channel) || "POS_CREDIT".equals(channel)) {
            if (!u.posActive) {
                return fail("未开通POS机收款", null);
            }
            result.addProperty("secret", cashierRequest(u, "ORDER_COLLECTION", yuan(amount)));
            return ok(result);
        }
        JsonObject refused = checkPassword(u, p.get("vPwd"));
        if (refused != null) {
            return refused;
        }
        long fee = 0;
        if ("BALANCE".equals(channel)) {
            if (u.balance < amount) {
                return fail("余额不足", null);
            }
            u.balance -= amount;
        } else if ("QUICKPAY".equals(channel)) {
            JsonObject extension = JsonParser.parseString(p.get("quickpayExtension")).getAsJsonObject();
            Card card = cardByNumber(u, extension.get("cardNo").getAsString());
            if (card == null || !card.quickPayAuthorized) {
                return fail("银行卡未开通快捷支付", null);
            }
            fee = fee(channel, amount);
        } else {
            return fail("不支持的支付方式", null);
        }
        order.paid = true;
        JsonObject bill = bill("payment", "支付订单" + order.code, -amount, "1", u.balance, fee);
        u.bills.add(0, bill);
        result.addProperty("pay_ok", true);
        result.addProperty("retCode", "TRADE_SUCCESS");
        result.addProperty("retMsg", "支付成功");
        result.addProperty("realAmount", yuan(amount + fee));
        result.addProperty("seqNo", bill.get("serialNumber").getAsString());
        result.addProperty("tradeTime", bill.get("recordCreatTime").getAsString());
        return ok(result);
    }

    /**
     * Recharges the wallet from a bound card (quick pay, with the pay password), an earnest-money
     * account from the balance (accountType 202, with the pay password), or hands over to Alipay.
     */
    private JsonObject recharge(User u, Map<String, String> p) {
        long amount = Long.parseLong(p.get("amountFens"));
        String channel = p.get("channelName");
        JsonObject extension = JsonParser.parseString(p.get("extension")).getAsJsonObject();
        if (amount <= 0) {
            return fail("充值金额有误", null);
        }
        if ("ALIPAY".equals(channel)) {
            return ok(object("order_info", "recharge&total_fee=" + yuan(amount)));
        }
        JsonObject refused = checkPassword(u, p.get("vPwd"));
        if (refused != null) {
            return refused;
        }
        if ("202".equals(p.get("accountType"))) {
            Margin margin = u.margins.get(extension.get("accountCode").getAsString());
            if (margin == null || !"BALANCE".equals(channel)) {
                return fail("无此保证金账户", null);
            }
            if (u.balance < amount) {
                return fail("余额不足", null);
            }
            u.balance -= amount;
            margin.balance += amount;
            u.bills.add(0, bill("payment", "保证金充值", -amount, "1", u.balance, 0));
            margin.bills.add(0, bill("recharge", "保证金充值", amount, "1", margin.balance, 0));
            return ok(object("realAmount", yuan(amount)));
        }
        Card card = extension.has("cardNo") ? cardByNumber(u, extension.get("cardNo").getAsString()) : null;
        if (!"QUICKPAY".equals(channel) || card == null || !card.quickPayAuthorized) {
            return fail("银行卡未开通快捷支付", null);
        }
        long fee = fee(channel, amount);
        u.balance += amount;
        JsonObject bill = bill("recharge", "充值-" + card.bankName, amount, "1", u.balance, fee);
        u.bills.add(0, bill);
        JsonObject result = object("retCode", "TRADE_SUCCESS");
        result.addProperty("retMsg", "充值成功");
        result.addProperty("realAmount", yuan(amount));
        result.addProperty("seqNo", bill.get("serialNumber").getAsString());
        result.addProperty("tradeTime", bill.get("recordCreatTime").getAsString());
        u.recharges.put(extension.get("outOrderNo").getAsString(), result);
        return ok(result);
    }

    private JsonObject checkWithdrawAmount(User u, Map<String, String> p) {
        long amount = cents(p.get("amount"));
        if (amount <= 0 || amount > u.balance) {
            return legacy("转出金额超过可转余额", null);
        }
        JsonObject fee = object("fee", yuan(T0_FEE));
        fee.addProperty("t0", amount > T0_FEE);
        fee.addProperty("t1", true);
        fee.addProperty("t0Fee", (amount - T0_FEE) / 100.0);
        fee.addProperty("t1Fee", amount / 100.0);
        fee.addProperty("show_branch", false);
        fee.addProperty("inputAmount", yuan(amount));
        return legacy(null, fee);
    }

    /**
     * Pays out to a bound card: the amount arrives, and T0 also costs its fee; an earnest-money
     * withdrawal (MARGIN) pays out of that account.
     */
    private JsonObject withdraw(User u, Map<String, String> p) {
        JsonObject refused = checkPassword(u, p.get("vPwd"));
        if (refused != null) {
            return refused;
        }
        Card card = card(u, p.get("cardId"));
        if (card == null) {
            return fail("无此银行卡", null);
        }
        long amount = Long.parseLong(p.get("amountFens"));
        long fee = "T0".equals(p.get("codeType")) ? T0_FEE : 0;
        if (amount <= 0) {
            return fail("转出金额有误", null);
        }
        if ("MARGIN".equals(p.get("channelName"))) {
            JsonObject extension = JsonParser.parseString(p.get("marginExtension")).getAsJsonObject();
            Margin margin = u.margins.get(extension.get("accountCode").getAsString());
            if (margin == null || margin.balance < amount + fee) {
                return fail("保证金余额不足", null);
            }
            margin.balance -= amount + fee;
            margin.bills.add(0, bill("withdraw", "转出到" + card.bankName, -(amount + fee), "0", margin.balance, fee));
        } else {
            if (u.balance < amount + fee) {
                return fail("余额不足", null);
            }
            u.balance -= amount + fee;
            u.bills.add(0, bill("withdraw", "转出到" + card.bankName, -(amount + fee), "0", u.balance, fee));
        }
        JsonObject result = object("fundoutOrderNo", "F" + (nextId++));
        result.addProperty("paymentOrderNo", "P" + (nextId++));
        JsonObject data = new JsonObject();
        data.add("result", result);
        data.addProperty("fundoutTime", "T0".equals(p.get("codeType")) ? "2小时内" : "下一工作日");
        return ok(data);
    }

    private JsonObject collection(User u, Map<String, String> p) {
        if (!u.posActive) {
            return legacy("未开通POS机收款", null);
        }
        long amount = cents(p.get("amount"));
        if (amount <= 0) {
            return legacy("收款金额有误", null);
        }
        long id = nextId++;
        JsonObject transaction = object("name", u.trueName);
        transaction.addProperty("mobile", u.phone);
        transaction.addProperty("order_id", "C" + id);
        transaction.addProperty("amount", yuan(amount));
        transaction.addProperty("created_at", System.currentTimeMillis() / 1000);
        transaction.addProperty("secret", cashierRequest(u, "COLLECTION", yuan(amount)));
        transaction.addProperty("transaction_code", "C" + id);
        transaction.addProperty("callback_url", "");
        transaction.addProperty("recharge_id", "C" + id);
        transaction.addProperty("sfee", 1);
        return legacy(null, transaction);
    }

    //endregion

    //region cards

    private JsonObject cardsWithChannel(User u) {
        JsonArray cards = new JsonArray();
        for (Card card : u.cards) {
            JsonObject c = object("bankcardId", card.id);
            c.addProperty("channel", "UNIONPAY");
            c.addProperty("bank_name", card.bankName);
            c.addProperty("is_valid", true);
            c.addProperty("bank_num", card.cardNo);
            c.addProperty("tail_num", tail(card.cardNo));
            c.addProperty("bankCode", card.bankName);
            c.addProperty("cardType", 1);
            c.addProperty("iconUrl", "");
            cards.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("bankcards", cards);
        return data;
    }

    private static JsonObject cardJson(Card card, User u) {
        JsonObject c = object("id", card.id);
        c.addProperty("bank_name", card.bankName);
        c.addProperty("bank_branch_name", "");
        c.addProperty("bank_code", card.cardNo.substring(0, 4) + "****" + tail(card.cardNo));
        c.addProperty("bank_num", card.cardNo);
        c.addProperty("tail_num", tail(card.cardNo));
        c.addProperty("owner_name", u.trueName);
        c.addProperty("from", "储蓄卡");
        c.addProperty("cardAttribute", "1");
        c.addProperty("iconUrl", "");
        return c;
    }

    private JsonObject identifyCard(Map<String, String> p) {
        String cardNo = p.get("cardno");
        String sign = md5(md5(cardNo + p.get("pwd")) + md5(cardNo));
        if (!sign.equals(p.get("sign"))) {
            return legacy("签名错误", null);
        }
        String[] record = bankRecords.get(cardNo);
        JsonObject card = object("bank_name", record == null ? "" : record[0]);
        card.addProperty("channel", "UNIONPAY");
        card.addProperty("is_valid", record != null);
        return legacy(null, card);
    }

    /** Checks the card, its owner and the reserved phone with the bank, then sends that phone a code. */
    private JsonObject bankInfoCheck(User u, Map<String, String> p) {
        String problem = bankCheck(p.get("cardNo"), p.get("accName"), p.get("idCard"), p.get("mobile"));
        if (problem != null) {
            return fail(problem, null);
        }
        String bindNo = "BIND" + (nextId++);
        pendingBinds.put(bindNo, new String[]{p.get("cardNo"), p.get("mobile")});
        sendCode(u, p.get("mobile"));
        return ok(object("bindNo", bindNo));
    }

    /** Binds the card of a checked bind (or opens quick pay on a bound one) when the code is right. */
    private JsonObject captchaCheck(User u, Map<String, String> p) {
        String[] bind = pendingBinds.get(p.get("bindNo"));
        if (bind == null || !bind[0].equals(p.get("cardNo"))) {
            return fail("请重新获取验证码", null);
        }
        if (!p.get("verifyCode").equals(smsCodes.get(bind[1]))) {
            return fail("验证码错误", null);
        }
        pendingBinds.remove(p.get("bindNo"));
        Card card = cardByNumber(u, bind[0]);
        if (card == null) {
            card = new Card(String.valueOf(nextId++), bind[0], bankRecords.get(bind[0])[0], bind[1]);
            u.cards.add(card);
        }
        card.quickPayAuthorized = true;
        JsonObject c = object("bankcardId", card.id);
        c.addProperty("channel", "UNIONPAY");
        c.addProperty("bank_name", card.bankName);
        c.addProperty("bank_num", card.cardNo);
        c.addProperty("tail_num", tail(card.cardNo));
        c.addProperty("bankCode", card.bankName);
        return ok(c);
    }

    /**
     * Before binding a card, or proving a bound one (verify_type rebind, with its number): the bank
     * checks card, owner and reserved phone, and a code goes to that phone.
     */
    private JsonObject verifyBankCard(User u, Map<String, String> p) {
        String cardNo = p.get("bank_account_no");
        if ("rebind".equals(p.get("verify_type"))) {
            Card bound = cardByNumber(u, p.get("bank_encry_no"));
            if (bound == null || !bound.cardNo.equals(cardNo)) {
                return legacy("卡号与所选银行卡不符", null);
            }
        }
        String idNumber = p.containsKey("idcard") ? p.get("idcard") : u.trueIdNumber;
        String problem = bankCheck(cardNo, p.get("owner_name"), idNumber, p.get("mobile"));
        if (problem != null) {
            return legacy(problem, null);
        }
        sendCode(u, p.get("mobile"));
        return legacy(null, new JsonObject());
    }

    private JsonObject addBankCard(User u, Map<String, String> p) {
        String cardNo = p.get("bank_account_no");
        String problem = bankCheck(cardNo, p.get("owner_name"), u.trueIdNumber, p.get("mobile"));
        if (problem != null) {
            return legacy(problem, null);
        }
        if (!p.get("mobile").equals(u.captchaPhone) || !p.get("v_cap").equals(smsCodes.get(p.get("mobile")))) {
            return legacy("验证码错误", null);
        }
        if (cardByNumber(u, cardNo) != null) {
            return legacy("该银行卡已绑定", null);
        }
        u.cards.add(new Card(String.valueOf(nextId++), cardNo, bankRecords.get(cardNo)[0], p.get("mobile")));
        u.captchaVerified = true;
        return legacy(null, new JsonObject());
    }

    private JsonObject deleteCard(User u, Map<String, String> p) {
        JsonObject refused = checkPassword(u, p.get("v_pwd"));
        if (refused != null) {
            return legacy(refused.get("msg").getAsString(), null);
        }
        Card card = card(u, p.get("id"));
        if (card == null) {
            return legacy("无此银行卡", null);
        }
        u.cards.remove(card);
        return legacy(null, new JsonObject());
    }

    /** @return what the bank refuses, or null when the card is the owner's and the phone its reserved one */
    private String bankCheck(String cardNo, String owner, String idNumber, String phone) {
        String[] record = cardNo == null ? null : bankRecords.get(cardNo);
        if (record == null) {
            return "暂不支持该银行卡";
        }
        if (!record[1].equals(owner) || !record[2].equals(idNumber)) {
            return "持卡人信息与银行预留信息不符";
        }
        if (!record[3].equals(phone)) {
            return "手机号与银行预留手机号不符";
        }
        return null;
    }

    private void sendCode(User u, String phone) {
        smsCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        u.captchaPhone = phone;
    }

    //endregion

    //region pay password

    private JsonObject passwordApi(User u, Map<String, String> p) {
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!md5(text + "key=" + PAY_SALT).toUpperCase(Locale.US).equals(p.get("sign"))) {
            return legacy("签名错误", null);
        }
        switch (p.get("service")) {
            case "has":
                return legacy(null, object("r_code", u.payPassword != null));
            case "set":
                if (u.payPassword != null) {
                    return legacy("支付密码已设置", null);
                }
                return setPassword(u, p.get("password"));
            case "verify":
                JsonObject refused = checkPassword(u, p.get("password"));
                if (refused != null) {
                    return legacy(refused.get("msg").getAsString(), refused.get("data"));
                }
                u.passwordVerified = true;
                return legacy(null, new JsonObject());
            case "modify":
                if (!u.passwordVerified) {
                    return legacy("请先验证原支付密码", null);
                }
                u.passwordVerified = false;
                return setPassword(u, p.get("password"));
            case "direct_modify":
                if (!u.captchaVerified) {
                    return legacy("请先验证手机", null);
                }
                u.captchaVerified = false;
                return setPassword(u, p.get("password"));
            case "send_sms_captcha":
            case "send_voice_captcha":
                sendCode(u, p.get("phone"));
                return legacy(null, new JsonObject());
            case "verify_captcha":
                if (u.captchaPhone == null || !p.get("captcha").equals(smsCodes.get(u.captchaPhone))) {
                    return legacy("验证码错误", null);
                }
                u.captchaVerified = true;
                return legacy(null, new JsonObject());
            case "get_info":
                return legacy(null, info(p.get("info_type")));
            default:
                return legacy("不支持的操作", null);
        }
    }

    private static JsonObject setPassword(User u, String password) {
        if (password == null || !password.matches("\\d{6}")) {
            return legacy("支付密码须为6位数字", null);
        }
        u.payPassword = password;
        u.passwordErrors = 0;
        return legacy(null, new JsonObject());
    }

    /** @return the refusal ({"msg", "data": {"r_error_count"}}), or null when the password is right */
    private static JsonObject checkPassword(User u, String password) {
        if (u.payPassword == null) {
            return fail("请先设置支付密码", object("r_error_count", 0));
        }
        if (u.passwordErrors >= MAX_PASSWORD_ERRORS) {
            return fail("支付密码已锁定，请找回支付密码", object("r_error_count", u.passwordErrors));
        }
        if (!u.payPassword.equals(password)) {
            u.passwordErrors++;
            int left = MAX_PASSWORD_ERRORS - u.passwordErrors;
            return fail(left > 0 ? "支付密码错误，您还可以输入" + left + "次" : "支付密码已锁定，请找回支付密码",
                    object("r_error_count", u.passwordErrors));
        }
        u.passwordErrors = 0;
        return null;
    }

    private static JsonObject info(String type) {
        if ("PIF01".equals(type)) {
            JsonObject copy = object("fee", yuan(T0_FEE));
            copy.addProperty("switcht0", true);
            copy.addProperty("switcht1", true);
            copy.addProperty("notification", "");
            copy.addProperty("limitTips", "单笔限额5万元");
            copy.addProperty("toBLimitTips", "对公账户单笔限额50万元");
            copy.addProperty("t1TxTitle", "下一工作日到账");
            copy.addProperty("resultTips", "转出申请已提交\\n请留意银行到账通知");
            copy.addProperty("fundoutTimeTips", "预计到账时间以银行为准");
            copy.addProperty("successTipT0", "预计2小时内到账");
            copy.addProperty("successTipT1", "预计下一工作日到账");
            JsonArray items = new JsonArray();
            items.add(object("txTitle", "下一工作日到账（免费）"));
            JsonObject t0 = object("txTitle", "2小时内到账");
            t0.addProperty("txTip", "手续费" + yuan(T0_FEE) + "元/笔");
            items.add(t0);
            copy.add("items", items);
            return copy;
        }
        if ("PIF02".equals(type)) {
            JsonObject item = object("supportBankInfo", "支持工商银行、建设银行、招商银行等储蓄卡");
            item.addProperty("h5", "");
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        }
        JsonObject pos = object("ratioDescTopV2", "实际到账金额以收款结果为准");
        pos.addProperty("ratioDescBotV2", "费率0.6%\\n次日到账");
        return pos;
    }

    //endregion

    private static Card card(User u, String id) {
        for (Card card : u.cards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    private static Card cardByNumber(User u, String cardNo) {
        for (Card card : u.cards) {
            if (card.cardNo.equals(cardNo)) {
                return card;
            }
        }
        return null;
    }

    private static String tail(String cardNo) {
        return cardNo.substring(cardNo.length() - 4);
    }

    private static long cents(String yuan) {
        return yuan == null || yuan.isEmpty() ? 0 : Math.round(Double.parseDouble(yuan) * 100);
    }

    private static String yuan(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    private static String sign(String text) {
        return md5(text + "|wallet-server");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, new Gson().toJsonTree(value));
        return object;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("msg", "");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject legacy(String error, JsonElement data) {
        return legacy(error, data, error == null ? "" : error);
    }

    private static JsonObject legacy(String error, JsonElement data, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", error == null ? 200 : 400);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }
}
