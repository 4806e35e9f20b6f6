package com.lanvitor.android.sdk.pureshare.model;

import java.util.List;

/**
 * 分享文案列表
 */
public class ShareWriting {

    /**
     * Null when the response has no copywriting field.
     */
    private List<CopyWriting> copywriting;

    public List<CopyWriting> getCopywriting() {
        return copywriting;
    }

    public static class CopyWriting {

        private String title;

        public String getTitle() {
            return title;
        }
    }
}
