package com.lanvitor.android.sdk.config.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing options by name; picking one hands its value and name to the listener.
 */
public class OptionPicker {
    private final Context mContext;
    private List<IPickerModel> mData = new ArrayList<>();
    private OnOptionPickedListener mListener;

    public OptionPicker(Context context) {
        mContext = context;
    }

    /**
     * The list is kept, not copied. It must not be null, and it must stay unchanged until a pick,
     * because the tap looks options up by index.
     */
    public OptionPicker withData(List<IPickerModel> data) {
        mData = data;
        return this;
    }

    public OptionPicker withOptionPickedListener(OnOptionPickedListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        // Names are built in mData order, so a tapped index maps straight back into mData.
        String[] names = new String[mData.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mData.get(i).getPickerName();
        }
        new AlertDialog.Builder(mContext).setTitle("选择环境").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    // The value goes first, then the shown name.
                    mListener.onOptionPicked(mData.get(which).getPickerValue(), mData.get(which).getPickerName());
                }
            }
        }).show();
    }

    public interface OnOptionPickedListener {
        /**
         * @param showName the option's value: an environment type or a host file
         * @param envName  the option's name as shown
         */
        void onOptionPicked(String showName, String envName);
    }
}
