package com.lanvitor.android.jarvis.webview.bridge.model.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Buttons to put on one side of the bar (mode leadMode or tailMode), with the side's state.
 */
public class TitleBarButton {

    private String mode;
    /**
     * enable is a Boolean, so it can be null when the page leaves it out. The setter takes a
     * boolean and cannot set null back.
     */
    private Boolean enable;
    /**
     * size starts as "0" and has no setter here.
     */
    private String size = "0";
    private String color;
    private boolean giveIconColor;
    /**
     * btn starts as an empty list, but setBtn accepts null.
     */
    private List<TitleBarButtonItem> btn = new ArrayList<>();

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isGiveIconColor() {
        return giveIconColor;
    }

    public void setGiveIconColor(boolean giveIconColor) {
        this.giveIconColor = giveIconColor;
    }

    public List<TitleBarButtonItem> getBtn() {
        return btn;
    }

    public void setBtn(List<TitleBarButtonItem> btn) {
        this.btn = btn;
    }
}
