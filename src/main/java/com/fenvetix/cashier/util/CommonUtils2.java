package com.fenvetix.cashier.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.driver.SwiperManager;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The cashier's helpers: amounts (yuan as "0.00", fen as whole numbers), card and account numbers,
 * dates, input checks, device identifiers, messages to the user and logging.
 */
public class CommonUtils2 {
    private static final String TAG = "FenvetixCashier";
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final AtomicInteger SERIES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 900000));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static final DeviceInfo deviceInfo = new DeviceInfo();

    private CommonUtils2() {
    }

    /** The phone and reader the cashier runs on. */
    public static class DeviceInfo {
        public static String getMobileNumber(Context context) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String number = tm == null ? null : tm.getLine1Number();
                return number == null ? "" : number;
            } catch (Exception e) {
                return "";
            }
        }

        /** The KSN of the connected reader, or "" without one. */
        public static String getKsn() {
            SwiperManager manager = SwiperManager.peekInstance();
            return manager == null || manager.getKsn() == null ? "" : manager.getKsn();
        }

        public static String getImsi() {
            return CommonUtils2.getImsi();
        }

        public static String getFactory() {
            return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        }

        public static String getDeviceId() {
            return CommonUtils2.getDeviceId();
        }

        public static String getDeviceType() {
            return Build.MODEL == null ? "" : Build.MODEL;
        }
    }

    // ---- text and numbers

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A value read from JSON: null and the text "null" become "", others are trimmed. */
    public static String normalize(String s) {
        if (s == null || "null".equals(s)) {
            return "";
        }
        return s.trim();
    }

    public static String removeBlank(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    public static String removeSeparators(String s) {
        return s == null ? "" : s.replaceAll("[\\s,\\-]", "");
    }

    public static boolean isSuccessCode(String code) {
        return "0000".equals(code);
    }

    private static BigDecimal yuan(String amount) {
        String plain = removeBlank(normalize(amount)).replace(",", "").replace("￥", "");
        return plain.length() == 0 ? BigDecimal.ZERO : new BigDecimal(plain);
    }

    /** A yuan amount as "0.00", e.g. "12.5" gives "12.50"; "" stays "". */
    public static String formatAmount(String amount) {
        if (isBlank(amount) || "null".equals(amount)) {
            return "";
        }
        try {
            return yuan(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String formatMoney(String amount) {
        return formatAmount(amount);
    }

    public static String formatYuan(String amount) {
        return formatAmount(amount);
    }

    public static String formatPrice(String amount) {
        return formatAmount(amount);
    }

    public static String formatDisplayAmount(String amount) {
        return formatAmount(amount);
    }

    public static String formatOrderAmount(String amount) {
        return formatAmount(amount);
    }

    /** Fen (a whole number, possibly zero-padded) to yuan, e.g. "000000012345" gives "123.45". */
    public static String convertAmount(String fen) {
        if (isBlank(fen)) {
            return "";
        }
        try {
            return yuan(fen).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return fen;
        }
    }

    public static String toYuan(String fen) {
        return convertAmount(fen);
    }

    /** Yuan to fen, e.g. "1.50" gives "150". */
    public static String toFen(String amount) {
        if (isBlank(amount)) {
            return "0";
        }
        return yuan(amount).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatCount(String count) {
        return normalize(count) + "笔";
    }

    public static String getLabel(String label) {
        return label + "：";
    }

    public static String getPhoneLabel(String label) {
        return getLabel(label);
    }

    public static String formatLabel(String label) {
        return getLabel(label);
    }

    public static String formatContent(String content) {
        return normalize(content).replace("\\n", "\n");
    }

    public static String formatBankName(String bankName) {
        return normalize(bankName);
    }

    // ---- card, account and merchant numbers

    /** Digits only, e.g. "6222 0212 3456" gives "622202123456". */
    public static String formatCardNo(String cardNo) {
        return removeSeparators(cardNo);
    }

    /** Grouped by four for reading, e.g. "6222021234" gives "6222 0212 34". */
    public static String formatCardNoText(String cardNo) {
        String digits = formatCardNo(cardNo);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static String maskCardNo(String cardNo) {
        return CardNoMask.maskCardNo(cardNo);
    }

    public static String maskCardNo(String cardNo, String mask) {
        return CardNoMask.maskCardNo(cardNo).replace("*", mask);
    }

    public static String maskAccount(String accountNo) {
        return CardNoMask.maskCardNo(accountNo);
    }

    public static String formatAccountNo(String accountNo) {
        return CardNoMask.maskCardNo(accountNo);
    }

    /** A company account is shown whole, grouped by four. */
    public static String formatAccountNoForType1(String accountNo) {
        return formatCardNoText(accountNo);
    }

    public static String formatMerchantNo(String merchantNo) {
        return formatCardNoText(merchantNo);
    }

    // ---- dates and serial numbers

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String getCurrentTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    public static String currentTime() {
        return getCurrentTime();
    }

    public static String getCurrentDateTime() {
        return getCurrentTime();
    }

    public static String currentDateTime() {
        return getCurrentTime();
    }

    /** The transaction time as the server takes it: yyyyMMddHHmmss. */
    public static String getTransDateTime() {
        return now("yyyyMMddHHmmss");
    }

    /** "HHmm..." or "HH:mm" as "HH:mm". */
    public static String formatTime(String time) {
        String t = normalize(time);
        if (t.length() >= 4 && t.indexOf(':') < 0) {
            return t.substring(0, 2) + ":" + t.substring(2, 4);
        }
        return t;
    }

    /** yyyyMMddHHmmss as yyyy-MM-dd HH:mm:ss; other text is left as it is. */
    public static String formatTimeStamp(String timeStamp) {
        String t = normalize(timeStamp);
        if (t.length() == 14 && t.matches("\\d+")) {
            return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
                    + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
        }
        return t;
    }

    /** The terminal's next transaction serial number, six digits. */
    public static String getSeries() {
        return String.format(Locale.US, "%06d", SERIES.incrementAndGet() % 1000000);
    }

    // ---- input checks

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidEmail(String email) {
        return isEmailValid(email);
    }

    public static boolean isIdCardValid(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    public static boolean isValidIdCard(String idCard) {
        return isIdCardValid(idCard);
    }

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isMobileNumber(phone);
    }

    /** A shop name of 2 to 40 characters. */
    public static boolean isMerchantNameValid(String name) {
        return name != null && name.trim().length() >= 2 && name.trim().length() <= 40;
    }

    /** True once a checked request gave the cashier a user session. */
    public static boolean isLoggedIn() {
        return !isEmpty(AppConfig.TransType.userToken);
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- device

    private static Context context() {
        return AppConfig.appContext != null ? AppConfig.appContext : AppConfig.context;
    }

    public static String getDeviceId() {
        return getDeviceId(context());
    }

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /** The phone's model and id, sent with a collection. */
    public static String getDeviceInfo(Context context) {
        return DeviceInfo.getDeviceType() + "|" + getDeviceId(context);
    }

    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** The phone's own number, the name a reader is bound under; "" without a SIM card. */
    public static String getUserName() {
        return DeviceInfo.getMobileNumber(context());
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Hands the user back to the calling app through its callback address, when it gave one. */
    public static void backToCaller(Activity activity, String channelNo, String callbackUrl) {
        if (isBlank(callbackUrl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(callbackUrl));
            intent.putExtra("channelNo", channelNo);
            activity.startActivity(intent);
        } catch (Exception e) {
            logException(e);
        }
    }

    // ---- messages

    public static void showToast(final String message) {
        final Context context = context();
        if (context == null || message == null) {
            return;
        }
        Runnable show = new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void showShortToast(String message) {
        showToast(message);
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showInfo(String message) {
        showToast(message);
    }

    public static void showError(String message) {
        showToast(message);
    }

    public static void showNetworkError(String message) {
        showToast(message);
    }

    // ---- logging

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logException(Exception e) {
        logError(e);
    }

    public static void printException(Exception e) {
        logError(e);
    }

    public static void handleException(Exception e) {
        logError(e);
    }
}
