package com.lanvitor.android.webview.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片浏览器参数: the picture URLs, the one shown first, and whether pictures may be deleted.
 */
public class BrowseImageItem implements Serializable {

    private ArrayList<String> pics;
    private int index;
    private boolean enableDelete;

    /**
     * pics is kept as given, not copied, and index is not checked against its size, so a caller
     * can pass any value.
     */
    public BrowseImageItem(ArrayList<String> pics, int index, boolean enableDelete) {
        this.pics = pics;
        this.index = index;
        this.enableDelete = enableDelete;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnableDelete() {
        return enableDelete;
    }
}
