/*
 * Buffering indicator: it only inflates its layout into the shared container at construction and
 * leaves show and dismiss to the base class.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.scmedia.api.R;

/**
 * 缓冲进度Dialog
 */

public class SCMediaControllerBufferDialog extends SCMediaControllerBaseDialog {

    public SCMediaControllerBufferDialog(Context context, ViewGroup container) {
        super(context, container);
        setContentView(R.layout.scmedia_media_controller_buffer);
    }

}
