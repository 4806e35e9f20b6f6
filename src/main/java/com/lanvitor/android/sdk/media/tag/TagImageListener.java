package com.lanvitor.android.sdk.media.tag;

import java.util.List;

/**
 * Told how the tag screen ended: saved (path or base64, and the tags), retake, or an error.
 */
public interface TagImageListener {
    /**
     * The picture comes as either a file path or base64 data, together with the chosen tags.
     */
    void onTagImageCompleteListener(String path, String base64Data, List<String> tags);

    /**
     * Called when the user chooses to retake; no picture is given.
     */
    void onTagImageRestListener();

    void onTagImageErrorListener(int code, String message);
}
