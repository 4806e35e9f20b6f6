package com.fenvetix.cashier.util;

/**
 * Masks card and merchant numbers for display.
 */
public class CardNoMask {
    private CardNoMask() {
    }

    /** Digits only, without spaces or dashes. */
    public static String stripFormat(String number) {
        return number == null ? "" : number.replaceAll("[\\s\\-]", "");
    }

    /** The first six and last four digits stay, e.g. "6222021234567890123" gives "622202*********0123". */
    public static String maskCardNo(String cardNo) {
        return keep(stripFormat(cardNo), 6, 4);
    }

    public static String mask(String cardNo) {
        return maskCardNo(cardNo);
    }

    /** The first three and last four digits stay. */
    public static String maskMerchantNo(String merchantNo) {
        return keep(stripFormat(merchantNo), 3, 4);
    }

    private static String keep(String s, int head, int tail) {
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - tail)).toString();
    }
}
