package com.lanvitor.fengche.lib.base.model;

/**
 * A province with the index letter it is grouped under; sorts by that letter.
 */
public class Province implements Comparable<Province> {
    private String code;
    private String name;
    private char group;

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

    public char getGroup() {
        return group;
    }

    public void setGroup(char group) {
        this.group = group;
    }

    @Override
    public int compareTo(Province another) {
        // Compares by group letter only, so provinces under one letter compare equal, and a stable
        // sort keeps their original order.
        return Character.compare(group, another.group);
    }
}
