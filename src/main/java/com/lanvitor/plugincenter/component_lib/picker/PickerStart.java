package com.lanvitor.plugincenter.component_lib.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.plugincenter.component_lib.picker.activity.PickerActivity;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the picture picker: at most maxChoose pictures, those in chooseList already chosen; the
 * listener gets the chosen ones when the user is done.
 */
public class PickerStart {

    private final Context context;
    /**
     * The defaults are one picture at most and none chosen.
     */
    private int maxChoose = 1;
    private List<PhotoBean> chooseList = new ArrayList<>();
    private PickerActivity.PickerListener listener;

    private PickerStart(Context context) {
        this.context = context;
    }

    public static PickerStart newBuilder(Context context) {
        return new PickerStart(context);
    }

    public PickerStart maxChoose(int maxChoose) {
        this.maxChoose = maxChoose;
        return this;
    }

    public PickerStart chooseList(List<PhotoBean> chooseList) {
        // A null list becomes an empty one, because prepare iterates it.
        this.chooseList = chooseList == null ? new ArrayList<PhotoBean>() : chooseList;
        return this;
    }

    public PickerStart listener(PickerActivity.PickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // The limit, the choices and the listener go through static state rather than Intent
        // extras. prepare must run before PickerActivity is created.
        PickerActivity.prepare(maxChoose, chooseList, listener);
        Intent intent = new Intent(context, PickerActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
