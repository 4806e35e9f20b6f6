package com.lanvitor.android.sdk.config.model;

import com.lanvitor.android.sdk.config.view.IPickerModel;

/**
 * A local test environment: a host file of the assets named local*Hosts.json, shown without ".json".
 */
public class TestNativeName implements IPickerModel {
    /**
     * The picker hands back this file name (with ".json"), not the shown name.
     */
    private final String file;
    private final String name;

    public TestNativeName(String file, String name) {
        this.file = file;
        this.name = name;
    }

    /** True for the shown name of a local test environment, such as "localDevaHosts". */
    public static boolean checkNativeName(String name) {
        // The match is case-sensitive, and null never matches. "localHosts" also passes.
        return name != null && name.startsWith("local") && name.endsWith("Hosts");
    }

    @Override
    public String getPickerName() {
        return name;
    }

    @Override
    public String getPickerValue() {
        return file;
    }
}
