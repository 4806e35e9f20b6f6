package com.lanvitor.android.jarvis.webview.bridge.model;

import java.util.ArrayList;

/**
 * Pictures to browse, from the given index.
 */
public class BrowseImageItem {

    private ArrayList<String> pics;
    /**
     * index points into pics, picking the picture shown first. It is 0 unless set.
     */
    private int index;
    /**
     * Delete stays off unless set.
     */
    private boolean enableDelete;

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean getEnableDelete() {
        return enableDelete;
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
    }
}
