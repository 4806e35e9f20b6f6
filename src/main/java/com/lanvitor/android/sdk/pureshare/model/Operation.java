package com.lanvitor.android.sdk.pureshare.model;

/**
 * 分享面板中的一个操作：名称、图标、类型和点击处理
 */
public class Operation {

    /**
     * All fields are final, so an item never changes after creation.
     */
    private final int name;
    private final int img;
    private final ShareOperationType type;
    private final OnItemClickListener onItemClickListener;

    public Operation(int name, int img, ShareOperationType type, OnItemClickListener onItemClickListener) {
        this.name = name;
        this.img = img;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
    }

    public int getName() {
        return name;
    }

    public int getImg() {
        return img;
    }

    public ShareOperationType getType() {
        return type;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * The listener receives the Operation itself, so one listener can serve many items by reading
     * getType().
     */
    public interface OnItemClickListener {
        void onItemClick(Operation operation);
    }
}
