package com.lanvitor.android.sdk.pureshare.open.shareimp;

import android.text.TextUtils;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.pureshare.ShareCarViewContainer;
import com.lanvitor.android.sdk.pureshare.open.model.ControlModel;

import java.util.Map;

/**
 * 渠道点击前检查调用方的接管（control）：接管的渠道打开调用方的协议，不再执行默认分享
 */
public class ActionClickHelper {

    public static class ProcessResult {
        /** The click was handled and the panel closes. */
        public boolean isDismiss;
        /** The default share of the channel goes on. */
        public boolean isContinue = true;
    }

    public static ProcessResult onClick(String channel, ShareCarViewContainer container) {
        ProcessResult result = new ProcessResult();
        // With no channel, container or param, the default result applies: the share continues and
        // the panel stays open.
        if (channel == null || container == null || container.getParam() == null) {
            return result;
        }
        Map<String, ControlModel> control = container.getParam().getControl();
        ControlModel model = control == null ? null : control.get(channel);
        // A control without a protocol does not take over the channel.
        if (model == null || TextUtils.isEmpty(model.protocol)) {
            return result;
        }
        // The protocol is opened before the result is set. isDismiss then follows the control,
        // which is true unless set otherwise.
        Router.start(container.getContext(), model.protocol);
        result.isContinue = false;
        result.isDismiss = model.isDismiss;
        return result;
    }
}
