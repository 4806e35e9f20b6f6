package com.lanvitor.android.sdk.prome.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

/**
 * 接口使用外面获取UI
 *
 */

public interface UpgradeViewGetter {
   /**
    * parent：父控件
    */
   View getUpgradeView(Context context, ViewGroup parent, UpgradeInfo upgradeInfo,
       View.OnClickListener nowOnClickListener,
       View.OnClickListener cancelOnClickListener);
}
