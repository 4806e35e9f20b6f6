package com.lanvitor.android.sdk.camera.plugin.result.widget.selector;

/**
 * One entry of a dictionary list (e.g. a vehicle use type): its code is what is stored, its name
 * what is shown.
 */
public class DictModel {
    private int id;
    private String type;
    /**
     * The stored value. The name is the one shown.
     */
    private String code;
    private String name;
    private int dindex;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDindex(int dindex) {
        this.dindex = dindex;
    }
}
