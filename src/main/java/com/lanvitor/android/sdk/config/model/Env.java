package com.lanvitor.android.sdk.config.model;

import com.lanvitor.android.sdk.config.view.IPickerModel;

/**
 * An environment the config centre publishes hosts for: its type (e.g. "TEST", "PREPUB", "PRO") and name.
 */
public class Env implements IPickerModel {
    private String envType;
    private String envName;

    @Override
    public String getPickerName() {
        return envName;
    }

    @Override
    public String getPickerValue() {
        // The type is the value kept. The name is only shown in the picker.
        return envType;
    }
}
