package com.lanvitor.takephoto.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A video shown by its picture (thumbImageView) until it is tapped to play.
 */
public class VideoPlayerStandard extends VideoPlayer {
    public ImageView thumbImageView;

    public VideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added first, so the VideoView added by startVideo draws over the picture.
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A tap anywhere on the player starts it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
    }
}
