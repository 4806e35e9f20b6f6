/*
 * Image component registered on the activity's TowerFragment; of its three callbacks, only the
 * pick request reads its input, taking the picker type from the Tower's data.
 */
package com.lanvitor.android.h5;

import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.bean.BrowseImageItem;
import com.lanvitor.android.webview.bean.CutImageItem;
import com.lanvitor.android.webview.bean.PickImageItem;
import com.lanvitor.android.webview.bean.ResultBrowseImageItem;
import com.lanvitor.android.webview.bean.ResultCutImageItem;
import com.lanvitor.android.webview.bean.ResultPickImageItem;
import com.lanvitor.android.webview.component.ImageComponent;

public class FCImageComponent implements ImageComponent {

    private TowerActivity mActivity;

    public FCImageComponent(TowerActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onPickPic(Tower<PickImageItem, ResultPickImageItem> tower) {
        // Assumes a non-null tower carrying a non-null PickImageItem.
        PickImageItem pickImageItem = tower.getData();
        String type = pickImageItem.getPickerType();
        // A switch on a null String throws NullPointerException, so a missing type becomes "" and
        // matches neither "camera" nor "album".
        if (type == null) type = "";
        switch (type) {
            case "camera": {
                break;
            }
            case "album": {
                break;
            }
        }
    }

    @Override
    public void onBrowsePics(Tower<BrowseImageItem, ResultBrowseImageItem> tower) {
    }

    @Override
    public void onCutImage(Tower<CutImageItem, ResultCutImageItem> tower) {
    }
}
