// Stand-in for the QQ open SDK (com.tencent.connect.share, not served): the keys and types of a
// share to a QQ chat, as the request bundle carries them to the QQ app.
package com.tencent.connect.share;

public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";

    /** A link with a title, a summary and a picture. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    /** A picture alone (a local file). */
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
}
