package com.lanvitor.fengche.lib.base.event;

/**
 * Posted when the located row ("province city") is tapped.
 */
public class GPSEvent {
    /**
     * Null until setName is called.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
