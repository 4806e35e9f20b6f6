/*
 * End-of-playback overlay: it inflates the completion layout and offers one hook that puts a click
 * listener on its replay area.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanvitor.android.sdk.scmedia.api.R;

/**
 * 播放完毕再次播放的界面
 */
public class SCMediaControllerReplayDialog extends SCMediaControllerBaseDialog {

    private RelativeLayout layoutReplay;

    public SCMediaControllerReplayDialog(Context context, ViewGroup container) {
        super(context, container);
        setContentView(R.layout.scmedia_media_controller_complete);
        layoutReplay = findViewById(R.id.layout_replay);
    }

    public void setReplayListener(final View.OnClickListener listener) {
        // The whole layout_replay area works as the button; passing null removes the handler.
        layoutReplay.setOnClickListener(listener);
    }
}
