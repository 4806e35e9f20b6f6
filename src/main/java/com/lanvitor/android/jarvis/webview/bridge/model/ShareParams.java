package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * What the page shares through the share sheet.
 */
public class ShareParams {

    private String title;
    private String content;
    private String url;
    /**
     * image is one string, unlike the separate full and thumbnail images of H5SingleShareItem.
     */
    private String image;
    /**
     * type stays 0 unless set. Its values are not fixed in this class.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
