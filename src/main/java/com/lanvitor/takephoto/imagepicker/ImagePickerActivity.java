/*
 * Shows the device's photos, and optionally videos, in a four-column grid for multi-selection,
 * with folder switching through a popup list. Selection state lives in the shared
 * AndroidImagePicker singleton: grid checkboxes add and remove items there, and the picker reports
 * back through onImageSelected to update the finish and preview labels. Media loading starts only
 * after the read-storage permission is granted, passing this activity as the listener for the
 * loaded images and folders. Finishing hands the selection to the callbacks held by ConfigManager,
 * and returning from ImagePreviewActivity with a result redraws the grid so it picks up selection
 * changes made there.
 */
package com.lanvitor.takephoto.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.imagepicker.imp.FolderSortSelectInf;
import com.lanvitor.takephoto.imagepicker.imp.ImagePresenter;
import com.lanvitor.takephoto.imagepicker.imp.OnImagesLoadedListener;
import com.lanvitor.takephoto.permission.CheckPermission;
import com.lanvitor.takephoto.utils.DateUtils;
import com.lanvitor.takephoto.utils.ImageColourUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity implements View.OnClickListener, OnImagesLoadedListener
        , AndroidImagePicker.OnImageSelectedListener, CheckPermission.PermissionCallback {

    /**
     * Only one of the two data sources is created, chosen by videoSupport; the other stays null,
     * so each use checks videoSupport first.
     */
    private LocalPhotoDataSource localPhotoDataSource;
    private LocalPhotoAndVideoDataSource localPhotoAndVideoDataSource;
    private Context mContext;

    /**
     * Request code for both preview launches; onActivityResult refreshes the grid only for this
     * code with RESULT_OK and non-null data.
     */
    public static final int KEY_PREVIEW_IMAGE = 0x11;
    private ImagePresenter mImagePresenter;

    private GridView gridview;
    /**
     * Thumbnail edge in pixels passed to the image presenter; see initView for how it is derived.
     */
    private int imageGridSize;
    private TextView tvFinish, tvPreview;

    /**
     * The popup keeps this same list instance, so it is refilled in place rather than replaced. It
     * stays empty until the first folder load, which onPermissionGranted uses to avoid loading
     * twice.
     */
    private List<Folder> folderList = new ArrayList<>();
    private PopwindowList popwindowList;
    private ImageGridAdapter adapter;
    private AndroidImagePicker androidImagePicker;
    public static final String KEY_SUPPORT_VIDEO = "KEY_SUPPORT_VIDEO";
    public static final String KEY_VIDEO_MAX_DURATION = "KEY_VIDEO_MAX_DURATION";
    private boolean videoSupport = false;
    private long videoMaxDuration;
    private CheckPermission permission;
    private static final int REQ_PERMISSION_WRITE_EXTERNAL_STORAGE = 10;
    private TextView tv_cancel;
    private TextView tv_right;
    private RelativeLayout rlTitleBg;
    /**
     * Used when the KEY_VIDEO_MAX_DURATION extra is missing or 0.
     */
    private static final long DEFAULT_VIDEO_MAX_DURATION = 120000l;
    /**
     * A single toast is reused so a new rejection message replaces the visible text instead of
     * queuing another toast.
     */
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepicker);
        mContext = this;
        initView();
        addListener();
    }

    private void addListener() {
        tvFinish.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initView() {
        androidImagePicker = AndroidImagePicker.getInstance();
        androidImagePicker.addOnImageSelectedListener(this);
        // The picker is a singleton that outlives this screen, so selections from an earlier visit
        // are cleared before the grid is built.
        androidImagePicker.clearSelectedImages();
        // A quarter of the screen width after reserving 3 pixels, e.g. (1080 - 3) / 4 = 269 with
        // integer division.
        imageGridSize = (getWindowManager().getDefaultDisplay().getWidth() - 3) / 4;
        gridview = (GridView) findViewById(R.id.gridview);
        tvFinish = (TextView) findViewById(R.id.tv_complete);
        tvPreview = (TextView) findViewById(R.id.tv_previewpic);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel_photo_libary);
        tv_right = (TextView) findViewById(R.id.tv_right_photo_libary);
        rlTitleBg = (RelativeLayout)findViewById(R.id.title_view);
        ((TextView)findViewById(R.id.title_photo_libary)).setText("相机胶卷");
        mImagePresenter = new GlidePresenter();
        videoSupport = getIntent().getBooleanExtra(KEY_SUPPORT_VIDEO, false);
        videoMaxDuration = getIntent().getLongExtra(KEY_VIDEO_MAX_DURATION, 0l);
        // An extra of 0 is treated as not set.
        videoMaxDuration = videoMaxDuration == 0 ? DEFAULT_VIDEO_MAX_DURATION : videoMaxDuration;
        if (videoSupport) {
            localPhotoAndVideoDataSource = new LocalPhotoAndVideoDataSource(mContext);
        } else {
            localPhotoDataSource = new LocalPhotoDataSource(mContext);
        }
        configIconColor();
        /**权限判断，授权后再加载数据*/
        permission = initPermission();
        // Media is not loaded here; loading starts in onPermissionGranted once the permission
        // callback arrives.
        permission.request();
        // The adapter starts empty; notifyGridview later refills this same list.
        List<ImageItem> list = new ArrayList<>();
        adapter = new ImageGridAdapter(list, videoMaxDuration);
        gridview.setAdapter(adapter);
    }

    public void configIconColor(){
        // Color.parseColor throws IllegalArgumentException if the configured string is not a
        // recognised colour.
        rlTitleBg.setBackgroundColor(Color.parseColor(ConfigManager.getInstence().getHeadBgColor()));
        int color = Color.parseColor(ConfigManager.getInstence().getColor());
        tv_cancel.setTextColor(color);
        ((GradientDrawable)tvFinish.getBackground()).setColor(color);
        tv_right.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_complete) {
            // finish() only schedules closing, so the callbacks below still run. The success
            // callback runs only when at least one path is selected, while onSelect runs even with
            // an empty list.
            finish();
            if(androidImagePicker.getSelectPathList().size() > 0 && ConfigManager.getInstence().getOperaterCompleteInf() != null){
                ConfigManager.getInstence().getOperaterCompleteInf().operateSucess(androidImagePicker.getSelectPathList());
            }
            if(ConfigManager.getInstence().getIVideoAndPhotoOperation() != null){
                ConfigManager.getInstence().getIVideoAndPhotoOperation().onSelect(androidImagePicker.getSelectImageItemList());
            }
        } else if (id == R.id.tv_previewpic) {
            // Preview of the selection opens only when something is selected; key_from is 16 here
            // and 17 for a tap on a single grid item.
            if (AndroidImagePicker.getInstance().getSelectedImages().size() > 0) {
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("key_from", 16);
                startActivityForResult(intent, KEY_PREVIEW_IMAGE);
            }
        } else if (id == R.id.tv_right_photo_libary) {
            // The popup exists only after the first folder load, so taps before that do nothing.
            if (popwindowList != null) {
                popwindowList.showAtLocation((View) findViewById(R.id.rootview), Gravity.CENTER, 0, 0);
            }

        } else if (id == R.id.tv_cancel_photo_libary) {
            finish();

        }
    }

    public CheckPermission initPermission() {
        // The request code set here is the one onPermissionGranted checks before loading.
        return CheckPermission.with(this).addRequestCode(REQ_PERMISSION_WRITE_EXTERNAL_STORAGE)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .setFristTitle("无法加载图片")
                .setSendTitle("请打开读取手机存储权限");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK && requestCode == KEY_PREVIEW_IMAGE) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @Nullable int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to CheckPermission, the helper that issued the request through initPermission.
        CheckPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onImagesLoaded(List<ImageItem> images) {
        //相机图片数据源加载完毕
        adapter.notifyGridview(images);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onImagesFolderSortLoaded(final List<Folder> folders) {
        // Refilled in place because the popup holds this list instance.
        folderList.clear();
        folderList.addAll(folders);
        // The popup is built on the first load only; later loads just refresh its list.
        if (popwindowList == null) {
            popwindowList = new PopwindowList(mContext, folderList, new FolderSortSelectInf() {
                @Override
                public void folderSelect(AdapterView<?> parent, View view, int position, long id) {
                    // Switching folders discards the selection, and the call with count 0 resets
                    // the finish label and greys the preview label. The null item is safe because
                    // onImageSelected reads only the count.
                    androidImagePicker.clearSelectedImages();
                    onImageSelected(0, null, 0, 0);
                    // Entry 0 reloads everything by restarting the loader. Other entries show the
                    // folder's cached items and also replace the picker's all-images list, keeping
                    // it in step with the grid.
                    if (position == 0) {
                        if (videoSupport) {
                            getLoaderManager().restartLoader(0, null, localPhotoAndVideoDataSource);
                        } else {
                            getLoaderManager().restartLoader(LocalPhotoDataSource.LOADER_ALL, null, localPhotoDataSource);
                        }
                    } else {
                        Folder folder = (Folder) parent.getAdapter().getItem(position);
                        adapter.notifyGridview(folder.getImageItems());
                        androidImagePicker.clearAllImages();
                        androidImagePicker.setAllImages(folder.getImageItems());
                    }
                    if (popwindowList != null) {
                        popwindowList.dismiss();
                    }
                }
            });
        }else {
            popwindowList.notifyList(folderList);
        }
    }

    @Override
    public void onImageSelected(int position, ImageItem item, int selectedItemsCount, int maxSelectedImagesNum) {
        // For example, 3 selected items give "完成(3)"; 0 or fewer gives the bare label.
        if (selectedItemsCount > 0) {
            tvFinish.setText("完成" + "(" + selectedItemsCount + ")");
        } else {
            tvFinish.setText("完成");
        }
        if (selectedItemsCount <= 0) {
            tvPreview.setTextColor(ContextCompat.getColor(mContext, R.color.baselib_black_3));
        } else {
            tvPreview.setTextColor(ContextCompat.getColor(mContext, R.color.baselib_black_1));
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        // Loading uses this activity as the listener, so results arrive in onImagesLoaded and
        // onImagesFolderSortLoaded.
        if (requestCode == REQ_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // If folders have already been loaded, a repeated grant does not trigger a second load.
            if (folderList.size() <= 0) {
                if (videoSupport) {
                    localPhotoAndVideoDataSource.provideMediaItems(this);
                } else {
                    localPhotoDataSource.provideMediaItems(this);
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        // Only READ_EXTERNAL_STORAGE is reported as denied, with the same titles used in
        // initPermission.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        CheckPermission.checkDeniedPermissionsNeverAskAgain(this,R.string.takepic_ok, R.string.takepic_cancel
                , permissionList, "无法加载图片", "请打开读取手机存储权限");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        folderList.clear();
        // The singleton picker would otherwise keep calling onImageSelected on this destroyed
        // activity and its views.
        androidImagePicker.removeOnImageSelectedListener(this);
        adapter = null;
    }

    /**
     * Grid adapter whose backing list is refilled in place. Each cell's checked state is read from
     * the picker on every bind, so the picker, not the cell, is the source of truth.
     */
    class ImageGridAdapter extends BaseAdapter {

        private List<ImageItem> images;
        private long videoMaxDuration;
        private Drawable bgDrawable;

        public ImageGridAdapter(List<ImageItem> images, long videoMaxDuration) {
            this.images = images;
            this.videoMaxDuration = videoMaxDuration;
            bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_select_pic);
        }

        /**
         * Appends without notifying; the caller must call notifyDataSetChanged.
         */
        public void addData(List<ImageItem> list) {
            this.images.addAll(list);
        }

        public void notifyGridview(List<ImageItem> list) {
            // A null list is ignored, so the grid keeps its current contents.
            if (images == null || list == null) {
                return;
            }
            images.clear();
            images.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int i) {
            return images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Standard view recycling: a new cell inflates its views once and caches them in a
            // ViewHolder tag, and a reused cell reads them back.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.grid_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (SuperCheckBox) view.findViewById(R.id.iv_thumb_check);
                viewHolder.ivPhotoPreview = (ImageView) view.findViewById(R.id.iv_photo_preview);
                viewHolder.llVideoType = (LinearLayout) view.findViewById(R.id.ll_video_type);
                viewHolder.tvVideoType = (TextView) view.findViewById(R.id.tv_vido_type);
                viewHolder.ivVideoType = (ImageView) view.findViewById(R.id.iv_vido_type);
                viewHolder.iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ImageColourUtils.tintDrawable(viewHolder.iv_bg.getDrawable(), viewHolder.iv_bg);
            ImageColourUtils.tintDrawable(bgDrawable,viewHolder.iv_bg);
            final ImageItem item = getItem(position);
            // Effectively final copy for use inside the listeners below.
            final ViewHolder holder = viewHolder;

            //视频超出最大时长或选择数量超出上限时，撤销勾选并提示
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item.type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            && item.videoDuration > videoMaxDuration && viewHolder.checkBox.isChecked()){
                        holder.checkBox.toggle();
                        String s = "视频最大支持" + DateUtils.getTime(DateUtils.FORMAT_MM_SS, videoMaxDuration) + "分钟";
                        if(toast == null){
                            toast = Toast.makeText(mContext, s, Toast.LENGTH_SHORT);
                        }else {
                            toast.setText(s);
                        }
                        toast.show();
                    }
                    if (androidImagePicker.getSelectImageCount() > (androidImagePicker.getSelectLimit()
                            - androidImagePicker.getIndex()) && viewHolder.checkBox.isChecked()) {
                        holder.checkBox.toggle();
                        String s = "您最多只可以选择" + androidImagePicker.getSelectLimit() + "张照片";
                        if(toast == null){
                            toast = Toast.makeText(mContext, s, Toast.LENGTH_SHORT);
                        }else {
                            toast.setText(s);
                        }
                        toast.show();
                    }
                }
            });
            // This listener is attached before setChecked below, so when a recycled cell's state
            // differs from the item's, restoring it on bind also adds the item to the picker or
            // removes it.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        androidImagePicker.addSelectedImageItem(position, item);
                        holder.ivPhotoPreview.setAlpha(0.7f);
                        holder.iv_bg.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivPhotoPreview.setAlpha(1.0f);
                        androidImagePicker.deleteSelectedImageItem(position, item);
                        holder.iv_bg.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Tapping the thumbnail previews this item at its grid position, passing the duration
            // limit on to the preview screen.
            viewHolder.ivPhotoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                    intent.putExtra("key_from", 17);
                    intent.putExtra("position", position);
                    intent.putExtra(ImagePickerActivity.KEY_VIDEO_MAX_DURATION, videoMaxDuration);
                    startActivityForResult(intent, KEY_PREVIEW_IMAGE);
                }
            });

            // The 0.7 alpha and the visible background overlay mark a selected cell; 1.0 and
            // hidden overlay mark an unselected one.
            if (androidImagePicker.isSelect(item)) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.ivPhotoPreview.setAlpha(0.7f);
                viewHolder.iv_bg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivPhotoPreview.setAlpha(1.0f);
                viewHolder.checkBox.setChecked(false);
                viewHolder.iv_bg.setVisibility(View.INVISIBLE);
            }

            String path = getItem(position).localPath;
            //video type and photo
            if(getItem(position).type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE){
                viewHolder.llVideoType.setVisibility(View.GONE);
            }else if(getItem(position).type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                viewHolder.llVideoType.setVisibility(View.VISIBLE);
                viewHolder.tvVideoType.setText(getItem(position).videoDurationFormat);
            }
            // Loads the thumbnail at the cell size computed in initView.
            mImagePresenter.onPresentImage(viewHolder.ivPhotoPreview, path, imageGridSize, true);
            return view;
        }

        class ViewHolder {
            ImageView ivPhotoPreview, ivVideoType,iv_bg;
            SuperCheckBox checkBox;
            LinearLayout llVideoType;
            TextView tvVideoType;
        }
    }
}
