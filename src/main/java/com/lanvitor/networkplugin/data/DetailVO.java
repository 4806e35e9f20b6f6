package com.lanvitor.networkplugin.data;

/**
 * One row of the detail screen: type 0 is a section title, any other type shows its content,
 * which a tap on the title folds and unfolds.
 */
public class DetailVO {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;

    public String title;
    public String content;
    public int type;
    public boolean isExpand;

    public DetailVO(String title, String content, int type) {
        this.title = title;
        this.content = content;
        this.type = type;
        // Content rows start unfolded and title rows start folded, so a new screen shows every
        // section open.
        this.isExpand = type != TYPE_TITLE;
    }
}
