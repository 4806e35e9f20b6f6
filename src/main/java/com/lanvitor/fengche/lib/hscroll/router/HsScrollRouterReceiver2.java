package com.lanvitor.fengche.lib.hscroll.router;

import android.content.Context;
import android.content.Intent;

import com.lanvitor.fengche.lib.base.util.StringUtils;
import com.lanvitor.fengche.lib.hscroll.activity.HsModelConfigActivity;
import com.lanvitor.fengche.lib.hscroll.common.HscrollLibConstants;

/**
 * Starts the config page without expecting a result, so requestCodeRouter travels only as an extra
 * for the activity to read.
 */
public class HsScrollRouterReceiver2 {

    public static void openHsModelConfigActivity(Context context, Integer enterType, String vinCode,
                                                 String[] carModels, int requestCodeRouter) {
        Intent intent = new Intent(context, HsModelConfigActivity.class);
        intent.putExtra(HscrollLibConstants.VIN_CODE, vinCode);
        // The models array is flattened to a single string, the form the activity reads.
        intent.putExtra(HscrollLibConstants.CAR_MODELS, StringUtils.array2str(carModels));
        // A null enterType falls back to ENTER_TYPE_ROUTER.
        intent.putExtra("enterType", enterType == null ? HsModelConfigActivity.ENTER_TYPE_ROUTER : enterType.intValue());
        intent.putExtra("requestCodeRouter", requestCodeRouter);
        context.startActivity(intent);
    }
}
