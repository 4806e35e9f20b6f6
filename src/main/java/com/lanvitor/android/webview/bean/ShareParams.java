package com.lanvitor.android.webview.bean;

import java.io.Serializable;

/**
 * 分享内容, as the page answers shareBridge; type is the page's "beauty" flag.
 */
public class ShareParams implements Serializable {

    private String title;
    private String content;
    private String url;
    private String image;
    private int type;

    /**
     * Nothing is checked here: any string may be null, and type is kept exactly as the page sent
     * it.
     */
    public ShareParams(String title, String content, String url, String image, int type) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.image = image;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }
}
