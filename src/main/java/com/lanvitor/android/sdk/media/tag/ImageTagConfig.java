/*
 * A single shared instance holds the setup for one tag-image session: the tag strings offered, the
 * cancel button text, whether the result is returned as Base64, and the listener that receives
 * results. disposableConfig replaces all four values at once. The tag fragment reads them through
 * getInstance and calls consumeConfig when it closes, which leaves no tags, empty text, the flag
 * false and no listener.
 */
package com.lanvitor.android.sdk.media.tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageTagConfig implements Serializable {
    /**
     * The list is final and only changed in place, and getTags returns this same list, so a
     * TagAdapter built from it sees any later clear or addAll.
     */
    private final List<String> tags = new ArrayList<>();
    private String mCancelBtnText;
    private Boolean isBase64Encode = false;
    private TagImageListener mTagImageListener;

    /**
     * volatile ensures that a thread seeing a non-null value also sees the fully constructed
     * object, which the double-checked locking in getInstance relies on.
     */
    private static volatile ImageTagConfig singleton;

    private ImageTagConfig() {

    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the lock stops
     * two threads that both saw null from each creating one.
     */
    public static ImageTagConfig getInstance() {
        if (singleton == null) {
            synchronized (ImageTagConfig.class) {
                if (singleton == null) {
                    singleton = new ImageTagConfig();
                }
            }
        }
        return singleton;
    }

    public List<String> getTags() {
        return tags;
    }

    public Boolean isBase64Encode() {
        return isBase64Encode;
    }

    public TagImageListener getTagImageListener() {
        return mTagImageListener;
    }

    public String getCancelBtnText() {
        return mCancelBtnText;
    }

    /**
     * 设置一次性标签图片设置
     */
    public void disposableConfig(List<String> tags, Boolean isBase64Encode, String cancelBtnText, TagImageListener listener) {
        // The caller's list is copied rather than kept, and a null list simply leaves no tags.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        this.mCancelBtnText = cancelBtnText;
        this.isBase64Encode = isBase64Encode;
        this.mTagImageListener = listener;
    }

    /**
     * 销毁配置
     */
    public void consumeConfig() {
        this.mTagImageListener = null;
        this.mCancelBtnText = "";
        this.isBase64Encode = false;

        this.tags.clear();
    }
}
