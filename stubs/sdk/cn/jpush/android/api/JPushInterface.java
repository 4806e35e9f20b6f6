/*
 * Stand-in for the JPush (Jiguang) Android SDK's JPushInterface, with only the members the app calls.
 * The real jars (npm jpush-react-native 2.9.9 / jcore-react-native 2.0.7) fail bytecode verification on
 * the JVM and need Jiguang's push servers. Here init hands this install a registration ID, as the push
 * server would, keeps it in the app's preferences and tells the app's receivers with the REGISTRATION
 * broadcast; stop/resume, alias and tags are kept in the same preferences.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS = "cn.jpush.android.prefs";
    private static boolean debugMode;
    private static BasicPushNotificationBuilder defaultBuilder;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String registrationId = prefs.getString("registrationId", null);
        if (registrationId == null) {
            registrationId = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("registrationId", registrationId).apply();
        }
        if (!isPushStopped(context)) {
            context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_REGISTRATION_ID, registrationId));
        }
    }

    /** Empty until init has registered this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /**
     * The sequence is ignored here; the real SDK hands it back with the result of the alias or tag
     * operation.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
        all.addAll(tags);
        prefs(context).edit().putStringSet("tags", all).apply();
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
        all.removeAll(tags);
        prefs(context).edit().putStringSet("tags", all).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
