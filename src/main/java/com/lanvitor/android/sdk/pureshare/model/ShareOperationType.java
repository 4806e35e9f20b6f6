/*
 * Defines the integer codes for share panel operations and a set of ready-made operation entries.
 * Each entry pairs a string resource id for its label, a drawable resource id for its icon and one
 * of those codes. The preset entries are shared static objects with setters, so a change made
 * through one reference is seen by every user of that constant. A second constructor builds
 * caller-defined channels that carry a free-text typeName and always take TYPE_CUSTOM as their
 * code.
 */
package com.lanvitor.android.sdk.pureshare.model;

import com.lanvitor.android.sdk.pureshare.R;

/**
 * SHARE_MINI_PROGRAM and SHARE_CHAT_SESSION_MINI_PROGRAM both use TYPE_MINI_PROGRAM, and the
 * second also reuses SHARE_CHAT's label and icon. So getType alone cannot tell these two presets
 * apart, while getName and getImg can.
 */
public class ShareOperationType {
    /**
     * 图片分享
     */
    public static final int TYPE_PHOTO = 0x110;
    /**
     * 多图分享
     */
    public static final int TYPE_NINE_PHOTO = 0x111;
    /**
     * 微信聊天
     */
    public static final int TYPE_CHAT = 0x112;
    /**
     * 微信朋友圈
     */
    public static final int TYPE_CIRCLE = 0x113;
    /**
     * QQ聊天
     */
    public static final int TYPE_QQ = 0x114;
    /**
     * QQ空间
     */
    public static final int TYPE_QZONE = 0x115;
    /**
     * 拷贝链接
     */
    public static final int TYPE_LINK = 0x116;

    /**
     * 分享小程序到朋友圈
     */
    public static final int TYPE_MINI_PROGRAM = 0x118;

    /**
     * 分享到钉钉群
     */
    public static final int TYPE_DINGDING = 0x119;

    /**
     * 抖音分享到抖粉群
     */
    public static final int TYPE_DOUYIN_FOLLOWER_GROUP = 0x124;

    /**
     * 企业微信第三方
     */
    public static final int TYPE_WEWORK_THIRD_PARTY = 0x123;

    /**
     * 主题车圈
     */
    public static final int TYPE_THEME_CART = 0x120;

    /**
     * 分享海报
     */
    public static final int TYPE_POSTER = 0x121;
    /**
     * 预览分享页面
     */
    public static final int TYPE_PREVIEW = 0x117;

    /**
     * This is the code given to every entry built with the typeName constructor, and none of the
     * preset constants use it. Among custom entries, only getTypeName tells one channel from
     * another.
     */
    public static final int TYPE_CUSTOM = 0x122;

    /**
     * 分享朋友圈
     */
    public static final ShareOperationType SHARE_NINE_PHOTO = new ShareOperationType(R.string.operation_share_nine_photo, R.drawable.pure_socialize_share_nine_photo, TYPE_NINE_PHOTO);

    /**
     * 分享图片
     */
    public static final ShareOperationType SHARE_PHOTO = new ShareOperationType(R.string.operation_share_photo, R.drawable.pure_socialize_share_beauty_photo, TYPE_PHOTO);

    /**
     * 分享到微信聊天会话
     */
    public static final ShareOperationType SHARE_CHAT = new ShareOperationType(R.string.operation_share_chat, R.drawable.pure_socialize_wechat, TYPE_CHAT);

    /**
     * 分享到微信朋友圈
     */
    public static final ShareOperationType SHARE_CIRCLE = new ShareOperationType(R.string.operation_share_comments, R.drawable.pure_socialize_wxcircle, TYPE_CIRCLE);

    /**
     * 分享到qq聊天会话
     */
    public static final ShareOperationType SHARE_QQ = new ShareOperationType(R.string.operation_share_qq, R.drawable.pure_socialize_share_qq, TYPE_QQ);

    /**
     * 分享到qq空间
     */
    public static final ShareOperationType SHARE_QZONE = new ShareOperationType(R.string.operation_share_qzone, R.drawable.pure_socialize_share_qzone, TYPE_QZONE);

    /**
     * 拷贝链接
     */
    public static final ShareOperationType COPY_LINK = new ShareOperationType(R.string.operation_copy_link, R.drawable.pure_socialize_share, TYPE_LINK);

    /**
     * 分享预览标识
     */
    public static final ShareOperationType PREVIEW_SHARE = new ShareOperationType(R.string.operation_preview_share, R.drawable.pure_socialize_preview, TYPE_PREVIEW);

    /**
     * 小程序朋友圈分享
     */
    public static final ShareOperationType SHARE_MINI_PROGRAM = new ShareOperationType(R.string.operation_share_mini_program, R.drawable.pure_socialize_mini_program, TYPE_MINI_PROGRAM);

    /**
     * 分享到钉钉群
     */
    public static final ShareOperationType SHARE_DINGDING = new ShareOperationType(R.string.operation_share_dingding, R.drawable.pure_socialize_share_dingding, TYPE_DINGDING);

    /**
     * 主题车圈图标
     */
    public static final ShareOperationType SHARE_THEME_CART = new ShareOperationType(R.string.operation_theme_cart, R.drawable.pure_socialize_theme_cart, TYPE_THEME_CART);

    /**
     * 海报图标
     */
    public static final ShareOperationType SHARE_POSTER = new ShareOperationType(R.string.operation_poster, R.drawable.pure_socialize_poster, TYPE_POSTER);

    /**
     * 分享到企业微信第三方会话
     */
    public static final ShareOperationType SHARE_WEWORK_THIRD_PARTY = new ShareOperationType(R.string.operation_we_work_third_party, R.drawable.pure_socialize_share_wework, TYPE_WEWORK_THIRD_PARTY);

    /**
     * 分享到微信聊天会话小程序
     */
    public static final ShareOperationType SHARE_CHAT_SESSION_MINI_PROGRAM = new ShareOperationType(R.string.operation_share_chat, R.drawable.pure_socialize_wechat, TYPE_MINI_PROGRAM);

    /**
     * 分享到抖粉群
     */
    public static final ShareOperationType SHARE_DOUYIN_FOLLOWERS_GROUP = new ShareOperationType(R.string.operation_douyin_followers_group, R.drawable.pure_socialize_share_douyin_followers_group, TYPE_DOUYIN_FOLLOWER_GROUP);



    /**
     * 操作类型名字
     */
    private int name;
    /**
     * 操作类型ICON
     */
    private int img;
    /**
     * 操作类型
     */
    private int type;

    /**
     * Set only by the custom constructor or setTypeName, so it is null for entries built with the
     * int constructor, including every preset.
     */
    private String typeName;

    /**
     * Mutates in place. Called on a preset such as SHARE_CHAT, it changes the label for every
     * holder of that constant.
     */
    public void setName(int name) {
        this.name = name;
    }

    /**
     * Same sharing rule as setName. The value is expected to be a drawable resource id.
     */
    public void setImg(int img) {
        this.img = img;
    }

    /**
     * Leaves typeName untouched. A custom entry moved to a preset code keeps its typeName, and a
     * preset moved to TYPE_CUSTOM has a null typeName.
     */
    public void setType(int type) {
        this.type = type;
    }


    /**
     * operation:社交操作类型，包括分享微信聊天，朋友圈，拷贝链接，QQ聊天，
     *
     * @param name 操作名称
     * @param img  操作图片
     * @param type 操作类型
     */
    public ShareOperationType(int name, int img, int type) {
        // name and img are R.string and R.drawable ids, not the label text or the image itself.
        // typeName stays null here.
        this.name = name;
        this.img = img;
        this.type = type;
    }

    /**
     * 自定义分享渠道
     * @param typeName 自定义类型名
     * @param name     操作名称
     * @param img      操作图片
     */
    public ShareOperationType(String typeName, int name, int img) {
        this.name = name;
        this.img = img;
        this.typeName = typeName;
        // The type is forced regardless of the arguments. For example, new ShareOperationType("x",
        // labelId, iconId) gives getType() == TYPE_CUSTOM and getTypeName() == "x".
        this.type = TYPE_CUSTOM;
    }
    public int getType() {
        return this.type;
    }

    public int getName() {
        return this.name;
    }

    public int getImg() {
        return this.img;
    }

    /**
     * Returns null for any entry that was not built with the custom constructor and was never
     * given a name through setTypeName.
     */
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
