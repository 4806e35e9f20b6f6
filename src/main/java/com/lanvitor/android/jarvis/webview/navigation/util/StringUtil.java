package com.lanvitor.android.jarvis.webview.navigation.util;

public class StringUtil {

    /**
     * Public and not final, so callers can reassign the prefix that both methods check against.
     */
    public static String SCHEMA_RESOURCE = "res://";


    public static boolean isResourceIdUrl(String url) {
        return !(url == null || url.length() == 0) && url.startsWith(SCHEMA_RESOURCE) && url.length() > SCHEMA_RESOURCE.length();
    }

    public static int getResourceIdFromString(String unformatResourceId) {
        // Returns 0 for null, for the bare prefix, for a string without the prefix, and for a tail
        // that does not parse as an integer.
        if (!isResourceIdUrl(unformatResourceId))
            return 0;
        unformatResourceId = unformatResourceId.substring(SCHEMA_RESOURCE.length());
        int resourceID;
        try {
            resourceID = Integer.valueOf(unformatResourceId);
        } catch (Exception e) {
            return 0;
        }
        return resourceID;
    }
}
