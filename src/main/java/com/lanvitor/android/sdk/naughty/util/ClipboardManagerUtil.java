/*
 * Wraps the system clipboard for plain text: setText replaces the primary clip with one text item
 * labelled Naughty, and getText reads the first item's text back.
 */
package com.lanvitor.android.sdk.naughty.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.lanvitor.android.sdk.naughty.RNManager;

public class ClipboardManagerUtil {

    /**
     * Looked up once when the class loads, so RNManager must already hold the application before
     * any method here is first called.
     */
    private static ClipboardManager sClipboardManager = (ClipboardManager) RNManager.getApplication().getApplicationContext()
            .getSystemService(Context.CLIPBOARD_SERVICE);

    private ClipboardManagerUtil() {
    }

    public static void setText(String text) {
        ClipData clipData = new ClipData(new ClipDescription("Naughty", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}), new ClipData.Item(text));
        sClipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Returns an empty string when there is no clip, no item, or the first item has no text.
     */
    public static String getText() {
        ClipData primaryClip = sClipboardManager.getPrimaryClip();
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            CharSequence text = primaryClip.getItemAt(0).getText();
            if (text != null) {
                return text.toString();
            }
        }
        return "";
    }

}
