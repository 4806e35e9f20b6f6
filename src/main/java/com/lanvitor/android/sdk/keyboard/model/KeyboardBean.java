package com.lanvitor.android.sdk.keyboard.model;

/**
 * One key: its text and text size (sp), whether it is greyed out and sends nothing (unClickable) and whether it
 * shows no preview pop-up (unShowPop). The six-argument form also marks a key at the left or right edge of its
 * row, which the keyboard's layout does not need.
 */
public class KeyboardBean {
    /**
     * All fields are final, so a key never changes after it is built.
     */
    private final String text;
    private final int textSize;
    private final boolean unClickable;
    private final boolean unShowPop;

    /**
     * A clickable key that shows its preview pop-up.
     */
    public KeyboardBean(String text, int textSize) {
        this(text, textSize, false);
    }

    /**
     * Keeps the preview pop-up; only clickability is chosen here.
     */
    public KeyboardBean(String text, int textSize, boolean unClickable) {
        this(text, textSize, unClickable, false);
    }

    /**
     * Both edge marks are passed as false.
     */
    public KeyboardBean(String text, int textSize, boolean unClickable, boolean unShowPop) {
        this(text, textSize, unClickable, unShowPop, false, false);
    }

    public KeyboardBean(String text, int textSize, boolean unClickable, boolean unShowPop, boolean leftEdge, boolean rightEdge) {
        this.text = text;
        this.textSize = textSize;
        this.unClickable = unClickable;
        this.unShowPop = unShowPop;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    /** Width in px; 0 leaves the width to the keyboard's grid, which sizes every key. */
    public int getWidth() {
        return 0;
    }

    public boolean isUnClickable() {
        return unClickable;
    }

    public boolean isUnShowPop() {
        return unShowPop;
    }
}
