/*
 * Opens HsModelConfigActivity for a result, passing the VIN, the car models joined into one string
 * and an entry type as Intent extras.
 */
package com.lanvitor.fengche.lib.hscroll.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.lanvitor.fengche.lib.base.util.StringUtils;
import com.lanvitor.fengche.lib.hscroll.activity.HsModelConfigActivity;
import com.lanvitor.fengche.lib.hscroll.common.HscrollLibConstants;

@Keep
public class HsScrollRouterReceiver {

    public static final String HSCROLL_ROUTER_RECEIVER_NAME = "hscrollReceiverProcess";
    public static final String HSCROLL_ROUTER_RECEIVER_GO_CONFIG = "hscrollReceiverGoConfig";

    /**
     * 跳转到配置页
     */
    public static void openConfig(Context activity, int enterType, String vinCode, String[] carModels, int requestCodeRouter) {

        // The context must be an Activity because it is cast below for startActivityForResult, so
        // any other Context throws ClassCastException; the result returns to that activity's
        // onActivityResult under requestCodeRouter.
        Intent in = new Intent(activity, HsModelConfigActivity.class);
        in.putExtra(HscrollLibConstants.VIN_CODE, vinCode);
        // Car models go as one joined string, the form HsModelConfigActivity reads.
        in.putExtra(HscrollLibConstants.CAR_MODELS, StringUtils.array2str(carModels));
        in.putExtra("enterType", enterType);
        ((Activity) activity).startActivityForResult(in, requestCodeRouter);

    }

}
