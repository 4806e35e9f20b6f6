package com.fenvetix.cashier.session;

import com.fenvetix.cashier.config.AppConfig;

/**
 * The merchant whose cashier menu is open: its status (0 not opened, 1 opened, 2 frozen,
 * 3 under review, 4 approved on review), its details and the logged-in user.
 */
public class AppSession {
    /**
     * An int field starts at 0, so the status reads as not opened until it is set.
     */
    public static int merchantStatus;
    public static AppConfig.MerchantInfo merchantInfo = new AppConfig.MerchantInfo();
    public static UserSession userSession = new UserSession();

    public static class UserSession {
        public String userId = "";
    }

    /**
     * Puts every field back to its starting state: status 0, empty details and a user with an
     * empty id.
     */
    public static void clearSession() {
        merchantStatus = 0;
        merchantInfo = new AppConfig.MerchantInfo();
        userSession = new UserSession();
    }
}
