package com.lanvitor.android.sdk.media.tag;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.binder.BitmapBinder;
import com.lanvitor.android.sdk.media.permissions.RxPermissions;
import com.lanvitor.android.sdk.media.ui.NewBaseFragment;
import com.lanvitor.android.sdk.media.util.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;
import com.lanvitor.android.sdk.media.util.UriUtils;
import com.lanvitor.android.sdk.media.widget.dialog.MiddleDialog;
import com.lanvitor.android.sdk.media.widget.photoview.PhotoView;
import com.lanvitor.android.sdk.media.widget.tag.TagParentView;
import com.lanvitor.android.sdk.media.widget.tag.TagView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user place tag labels on an image and returns the tagged picture. onViewCreated lists
 * the tags from ImageTagConfig, requests storage permission, and on success loadImage shows the
 * image, either decoded from a path off the main thread or taken from the binder bitmap. Tapping a
 * tag adds a TagView to tagContainer and records the string in selectTags. The ensure button leads
 * to tagComplete, which snapshots mainView and sends either Base64 or a saved file path, along
 * with the tags, to the listener. The exits in this fragment go through closeActivity, which
 * resets the shared config.
 */
public class TagImageFragment extends NewBaseFragment {

    private String filePath;
    private View ensureBtn;
    private PhotoView mainImage;
    private FrameLayout mainView;
    private TagParentView tagContainer;
    private int imageWidth;
    private int imageHeight;
    /**
     * Tags in tap order; tapping the same tag twice records it twice. Entries leave only through
     * the tag container's delete listener.
     */
    private final List<String> selectTags = new ArrayList<>();

    public static TagImageFragment getInstance(IBinder bitmap, String path) {
        TagImageFragment fragment = new TagImageFragment();
        Bundle bundle = new Bundle();
        // Below API 18 no binder is stored, so the arguments hold only the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder("bitmap", bitmap);
        }
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phoenix_fragment_tag_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filePath = getArguments().getString("path");
        View btnBack = view.findViewById(R.id.btn_back);
        // A custom cancel text replaces the icon back button with a text button; either way the
        // tap goes to cancel.
        if (!TextUtils.isEmpty(ImageTagConfig.getInstance().getCancelBtnText())) {
            TextView btnBackTxt = (TextView) view.findViewById(R.id.btn_back_txt);
            btnBackTxt.setText(ImageTagConfig.getInstance().getCancelBtnText());
            btnBackTxt.setOnClickListener(v->cancel());
            btnBackTxt.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        } else {
            btnBack.setOnClickListener(v->cancel());
        }

        RecyclerView tagRv = (RecyclerView) view.findViewById(R.id.rv_tag);
        tagRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares the config's live tag list rather than a copy.
        TagAdapter adapter = new TagAdapter(getContext(), ImageTagConfig.getInstance().getTags());
        adapter.setListener(this::addTagView);
        tagRv.setAdapter(adapter);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The decode target is two thirds of the screen, for example 1080x1920 pixels gives
        // 720x1280, passed to loadImageByPath.
        imageWidth = (int) (metrics.widthPixels / 1.5f);
        imageHeight = (int) (metrics.heightPixels / 1.5f);

        mainView = (FrameLayout) view.findViewById(R.id.view_main);
        mainImage = (PhotoView) view.findViewById(R.id.mark_image);
        tagContainer = (TagParentView) view.findViewById(R.id.tag_container);

        // Deleting a tag view in the container passes it to selectTags.remove, so the list follows
        // the tags still on screen.
        tagContainer.setTagDeleteListener(selectTags::remove);

        // tagComplete runs here once the container finishes the work started by preComplete.
        tagContainer.setTagPreCompleteListener(() -> {
            tagComplete();
        });

        ensureBtn = view.findViewById(R.id.btn_ensure);
        ensureBtn.setOnClickListener((v) -> {
            // Disabled at once so repeated taps cannot start several completions.
            ensureBtn.setEnabled(false);
            // With no tags the snapshot is taken straight away; otherwise the container is asked
            // to preComplete first and tagComplete waits for its callback.
            if (selectTags.isEmpty()) {
                tagComplete();
            } else {
                tagContainer.preComplete();
            }
        });
        // The image loads only after the permission is granted; a denial or an error reports code
        // -1 with a message to the listener, shows a toast and closes.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            loadImage(filePath);
                        } else {
                            ImageTagConfig.getInstance().getTagImageListener().onTagImageErrorListener(-1, "权限获取失败");
                            showToast(getString(R.string.picture_jurisdiction));
                            closeActivity();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ImageTagConfig.getInstance().getTagImageListener().onTagImageErrorListener(-1, "权限获取失败");
                        showToast(getString(R.string.picture_jurisdiction));
                        closeActivity();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void cancel() {
        // The confirm dialog appears only when tags have been placed; with none, leaving is
        // immediate.
        if (selectTags.isEmpty()) {
            retake();
        } else {
            Dialog dialog = new MiddleDialog(getContext(), "确认退出编辑?", "", "取消", null, "确定", d -> {
                retake();
            });
            // The dialog cannot be dismissed by back or an outside tap, so the user must pick a
            // button; only the confirm button leads to retake.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Leaving without saving tells the listener to retake.
     */
    private void retake() {
        // The listener is null-checked here, so leaving still closes the screen when no listener
        // is set.
        if (ImageTagConfig.getInstance().getTagImageListener() != null) {
            ImageTagConfig.getInstance().getTagImageListener().onTagImageRestListener();
        }
        closeActivity();
    }

    private void tagComplete() {
        // The drawing cache captures mainView as currently drawn, so the result is the rendered
        // view, not the original file.
        mainView.buildDrawingCache();
        Bitmap bitmap = mainView.getDrawingCache();
        // Exactly one form is sent: in Base64 mode the path argument is null, otherwise the Base64
        // argument is null and the bitmap is first saved through ImageUtils.savePic.
        if (ImageTagConfig.getInstance().isBase64Encode()) {
            String base64Str = BitmapUtils.bitmapToBase64(bitmap);
            if (ImageTagConfig.getInstance().getTagImageListener() != null) {
                ImageTagConfig.getInstance().getTagImageListener().onTagImageCompleteListener(null, base64Str, selectTags);
            }
        } else {
            Uri uri = ImageUtils.savePic(getContext(), bitmap, true);
            if (ImageTagConfig.getInstance().getTagImageListener() != null) {
                ImageTagConfig.getInstance().getTagImageListener().onTagImageCompleteListener(UriUtils.getRealPathFromUri_AboveApi19(getContext(), uri), null, selectTags);
            }
        }
        // The screen closes even when no listener received the result.
        closeActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Landscape is requested on each resume unless the screen is already landscape.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void addTagView(String tag) {
        // Null or empty tags add nothing to selectTags or to the screen.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        selectTags.add(tag);
        TagView tagView = new TagView(getContext());
        tagView.setTagContent(tag);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each new tag starts centred in the container.
        layoutParams.gravity = Gravity.CENTER;
        tagContainer.addView(tagView, layoutParams);
    }

    /**
     * 载入原始图片
     *
     * @param path 路径
     */
    public void loadImage(String path) {

        // A non-empty path takes priority over any bitmap passed by binder.
        if (!TextUtils.isEmpty(path)) {
            Observable.just(path).map(s -> {
                try {
                    // Decode failures are turned into null here instead of being thrown.
                    return BitmapUtils.loadImageByPath(path, imageWidth, imageHeight);
                } catch (Exception e) {
                    return null;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                        if (bitmap == null) {
                            ImageTagConfig.getInstance().getTagImageListener().onTagImageErrorListener(-1, "图片解析失败");
                            closeActivity();
                        } else {
                            mainImage.setImageBitmap(bitmap);
                        }
                    }, throwable -> {
                        // a null bitmap from map() arrives here as an error
                        ImageTagConfig.getInstance().getTagImageListener().onTagImageErrorListener(-1, "图片解析失败");
                        closeActivity();
                    });
        } else {
            // Without a path, the bitmap comes from the binder; below API 18 nothing is shown, and
            // any exception, for example from a missing binder, is printed and leaves the image
            // empty.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    BitmapBinder bitmapBinder = (BitmapBinder) getArguments().getBinder("bitmap");
                    Bitmap bitmap = bitmapBinder.getBitmap();
                    if (bitmap != null) {
                        mainImage.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void closeActivity() {
        // The config is reset before closing so the next session does not see this session's tags
        // or listener; after this call getTagImageListener returns null.
        ImageTagConfig.getInstance().consumeConfig();
        super.closeActivity();
    }

}
