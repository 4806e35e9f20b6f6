package com.lanvitor.android.sdk.config.view;

/**
 * An option of the OptionPicker: the name it shows and the value it stands for (an environment type, or a host
 * file of the assets).
 */
public interface IPickerModel {
    /**
     * OptionPicker shows this name and hands back both name and value.
     */
    String getPickerName();

    String getPickerValue();
}
