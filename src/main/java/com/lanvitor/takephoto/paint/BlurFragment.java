package com.lanvitor.takephoto.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.camera.EditSuccessInf;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The smear editor ("涂抹"): where the user drags a finger, the picture turns into coarse mosaic,
 * e.g. to hide a number plate. Finishing saves the picture and hands its path on.
 */
public class BlurFragment extends Fragment implements View.OnClickListener {
    private EditSuccessInf mEditSuccessInf;
    private BlurPaintView mPaintView;

    public static BlurFragment newInstance() {
        return new BlurFragment();
    }

    public void setEditSuccessInf(EditSuccessInf editSuccessInf) {
        mEditSuccessInf = editSuccessInf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.takephoto_fragment_blur, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Decoded with the screen size as the target. A null result leaves the view empty and
        // makes finish do nothing.
        Bitmap bitmap = BitmapUtils.loadImageByPath(getArguments().getString("file_path"), dm.widthPixels, dm.heightPixels);
        mPaintView = new BlurPaintView(getContext(), bitmap);
        ((FrameLayout) view.findViewById(R.id.blur_container)).addView(mPaintView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.tv_finish && mPaintView.mBitmap != null) {
            // Disabled before saving so a second tap cannot save the picture again.
            v.setClickable(false);
            // Saves the smeared copy, not the shown bitmap. A null uri leaves the user on this
            // screen.
            Uri uri = ImageUtils.savePic(getContext(), mPaintView.getResult(), false);
            if (uri == null) {
                return;
            }
            List<String> paths = new ArrayList<>();
            paths.add(uri.getPath());
            // This editor leaves the back stack before the path is handed on.
            getFragmentManager().popBackStack();
            if (mEditSuccessInf != null) {
                mEditSuccessInf.editSuccess(paths);
            }
        }
    }

    /**
     * Shows the picture fitted in the view and keeps the smeared strokes in picture coordinates.
     */
    static class BlurPaintView extends View {
        /**
         * Side of one mosaic cell in picture pixels. For example, 1600x1200 shrinks to 100x75 and
         * grows back, so each cell is 16x16.
         */
        private static final int MOSAIC_BLOCK = 16;
        final Bitmap mBitmap;
        private final Paint mMosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final Matrix mMatrix = new Matrix();
        private final Matrix mInverse = new Matrix();

        BlurPaintView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            if (bitmap != null) {
                // Math.max(1, ...) keeps pictures under 16 pixels on a side from scaling to zero,
                // which createScaledBitmap rejects.
                Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / MOSAIC_BLOCK), Math.max(1, bitmap.getHeight() / MOSAIC_BLOCK), false);
                // No filtering, so each small pixel grows into a square with hard edges instead of
                // a blur.
                Bitmap mosaic = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
                // The mosaic is the same size as the picture, so the shader lines up with it and
                // shows only where the stroke runs.
                mMosaicPaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                mMosaicPaint.setStyle(Paint.Style.STROKE);
                mMosaicPaint.setStrokeCap(Paint.Cap.ROUND);
                mMosaicPaint.setStrokeJoin(Paint.Join.ROUND);
                // A twelfth of the longer side in picture pixels, so the brush is the same share
                // of any picture; 1600x1200 gives about 133.
                mMosaicPaint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 12f);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (mBitmap != null) {
                // Fits the picture and centres it. mInverse maps touches back to picture
                // coordinates, so strokes stay put at any view size.
                mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
                mMatrix.invert(mInverse);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            // Before the first layout the inverse is the identity, so points are taken as given.
            mInverse.mapPoints(point);
            // Each down starts a new stroke within the same path. Up and other actions add no
            // point.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(point[0], point[1]);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                mPath.lineTo(point[0], point[1]);
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap != null) {
                // Picture and strokes share one matrix, because strokes are kept in picture
                // coordinates.
                canvas.concat(mMatrix);
                canvas.drawBitmap(mBitmap, 0, 0, null);
                canvas.drawPath(mPath, mMosaicPaint);
            }
        }

        Bitmap getResult() {
            // A mutable full-size copy takes the strokes, and the shown bitmap stays unchanged.
            // Called only when mBitmap is not null.
            Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(result).drawPath(mPath, mMosaicPaint);
            return result;
        }
    }
}
