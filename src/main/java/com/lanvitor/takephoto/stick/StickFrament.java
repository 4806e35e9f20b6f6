/*
 * Runs the same sticker editing flow as a Fragment: it loads a local image named in its arguments,
 * lets the user add arrow stickers, saves the combined result and reports the saved path.
 * onViewCreated binds the views, sets a decode size of two thirds of the screen and calls
 * loadImage. loadImage decodes on an io thread and shows the bitmap on the main thread along with
 * the first arrow. saveStickers passes the image matrix, sticker bank and bitmap to
 * ImageUtils.saveStick off the main thread, then pops this fragment and sends the path to the
 * EditSuccessInf. setEditSuccessInf must be called before a save completes.
 */
package com.lanvitor.takephoto.stick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.camera.EditSuccessInf;
import com.lanvitor.takephoto.stick.stickinf.StickerView;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StickFrament extends Fragment implements View.OnClickListener {
    /**
     * Key of the argument holding the image path; it is a public, non-final static field, so
     * changing it changes the key for every instance.
     */
    public static String path = "PATH";
    private StickerView stickerView;
    private TextView tvAdd;
    private TextView tvFinish;

    private int imageWidth;
    private int imageHeight;

    private Bitmap mainBitmap;

    private ImageViewTouch mainImage;

    /**
     * Receives the saved path as a one-element list once a save finishes; it must be set before
     * that.
     */
    private EditSuccessInf editSuccessInf;

    /**
     * Creates the fragment with no arguments; the caller must add the path under StickFrament.path
     * before the view is created, since onViewCreated reads it.
     */
    public static StickFrament newInstance() {
        return new StickFrament();
    }

    public void setEditSuccessInf(EditSuccessInf editSuccessInf) {
        this.editSuccessInf = editSuccessInf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stick_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAdd = (TextView) view.findViewById(R.id.tv_addtag);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvFinish = (TextView) view.findViewById(R.id.tv_finish);

        // Qualified with the class name because the local variable of the same name shadows the
        // static key field.
        String path = getArguments().getString(StickFrament.path);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The decode target is two thirds of the screen, e.g. 1080 by 1920 becomes 720 by 1280.
        imageWidth = (int) (dm.widthPixels / 1.5);
        imageHeight = (int) (dm.heightPixels / 1.5);
        mainImage = (ImageViewTouch) view.findViewById(R.id.main_image);
        stickerView = (StickerView) view.findViewById(R.id.sticker_panel);

        tvAdd.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        loadImage(path);
    }

    public void saveStickers() {
        // The matrix and sticker bank are captured on the main thread before the save moves to an
        // io thread.
        final Matrix matrix = mainImage.getImageViewMatrix();
        final LinkedHashMap addItems = stickerView.getBank();
        Observable.just(mainBitmap).map(new Func1<Bitmap, String>() {
            @Override
            public String call(Bitmap bitmap) {
                return ImageUtils.saveStick(mainImage.getContext(), matrix, addItems, bitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                stickerView.clear();
                // The save can finish after the fragment is detached, so the back stack is popped
                // only while an activity is attached.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                List<String> list = new ArrayList<String>();
                list.add(path);
                // The listener gets a list holding the single saved path.
                editSuccessInf.editSuccess(list);
            }
        });
    }

    private void addStickView() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
        stickerView.addBitImage(bm);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_addtag) {
            addStickView();
        } else if (id == R.id.tv_cancel) {
            // Cancel pops the fragment without calling the EditSuccessInf.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.tv_finish) {
            // The finish button stops accepting taps once a save starts; it is not turned back on
            // here.
            tvFinish.setClickable(false);
            saveStickers();
        }
    }

    public void loadImage(String path) {
        Observable.just(path).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String path) {
                // Only local paths are decoded; unlike the activity version, there is no branch
                // for remote images.
                return BitmapUtils.loadImageByPath(path, imageWidth, imageHeight);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitMap) {
                // The previous bitmap is recycled before the new one replaces it.
                if (mainBitmap != null) {
                    mainBitmap.recycle();
                    mainBitmap = null;
                    System.gc();
                }
                mainBitmap = bitMap;
                mainImage.setImageBitmap(bitMap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                // Each load also adds one arrow sticker.
                addStickView();
            }
        });
    }
}
