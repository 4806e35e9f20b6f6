package com.lanvitor.android.sdk.heatmap.lib.show;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.store.file.TempStore;

import java.util.List;

/**
 * The heat map drawn natively: a see-through screen with a spot at each touched point; a tap
 * closes it.
 */
public class ShowHeatMapAC extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The models are read once, when the screen is created.
        View spots = new SpotView(this, TempStore.getINSTANCE().getModelToShow());
        spots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(spots);
    }

    static class SpotView extends View {
        private final List<SendInfoModel> mModels;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SpotView(Context context, List<SendInfoModel> models) {
            super(context);
            mModels = models;
            mPaint.setColor(Color.argb(140, 255, 0, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (SendInfoModel model : mModels) {
                // xAxis and yAxis are percentages of the view's size: 25 on a 1080-pixel-wide view
                // gives 270. Each must parse as a float.
                float x = Float.parseFloat(model.xAxis) * getWidth() / 100f;
                float y = Float.parseFloat(model.yAxis) * getHeight() / 100f;
                // The radius grows with repeated touches: a count of 0 or 1 gives 24, and 3 gives
                // 32.
                canvas.drawCircle(x, y, 20 + 4 * Math.max(model.samePointCount, 1), mPaint);
            }
        }
    }
}
