/*
 * Shows media entries in a swipeable full-screen pager. Images load through the image loader and
 * videos through an embedded player, with an index title and optional delete and download buttons.
 * setupView reads the shared list and start index, and setupData binds PictureFragmentAdapter and
 * keeps the title and position in step with swipes. The back button, system back and deleting the
 * last entry report the current list to onPickerListener before closing. A download goes from
 * onClick through a storage permission request, a network check and an optional mobile-data prompt
 * to loadDataThread. That thread streams the file to disk, and handler then announces the path and
 * asks the media scanner to index it.
 */
package com.lanvitor.android.sdk.media.ui.picker;

import android.Manifest;
import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.permissions.RxPermissions;
import com.lanvitor.android.sdk.media.ui.BaseActivity;
import com.lanvitor.android.sdk.media.util.DebugUtil;
import com.lanvitor.android.sdk.media.util.NetworkUtils;
import com.lanvitor.android.sdk.media.util.PictureFileUtils;
import com.lanvitor.android.sdk.media.util.ScreenUtils;
import com.lanvitor.android.sdk.media.util.ToolbarUtil;
import com.lanvitor.android.sdk.media.widget.PreviewViewPager;
import com.lanvitor.android.sdk.media.widget.dialog.TipsDialog;
import com.lanvitor.android.sdk.media.widget.photoview.PhotoView;
import com.lanvitor.android.sdk.media.widget.videoview.PhoenixVideoView;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture预览页面，提供左右滑动浏览功能
 */
public class PictureBrowserActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    private RelativeLayout rl_title; //标题栏
    private TextView tv_title; //预览头部标题
    private ImageButton tv_back; //左上角关闭按钮
    private ImageView iv_delete; //右上角删除按钮
    private ImageView iv_download; //右上角下载按钮
    private PreviewViewPager viewPager;
    /**
     * Entries the pager shows; after setupView this is the same list object as mediaList, so
     * deletions here change that list too.
     */
    private List<MediaEntity> images = new ArrayList<>();
    private PictureFragmentAdapter adapter;
    /**
     * Index of the page in view; onPageSelected updates it and the download branch reads it, while
     * delete reads the pager's current item instead.
     */
    private int position = 0;
    /**
     * Target folder handed to PictureFileUtils.createDir for downloads; it comes from the
     * directory_path intent extra and is null when that extra is absent.
     */
    private String directory_path;
    /**
     * Holds the most recent download worker; each new download replaces the reference.
     */
    private loadDataThread loadDataThread;

    /**
     * Created on the first download tap and reused afterwards.
     */
    private RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_browser);
        // setupView must run first, because it fills images and position, which setupData reads
        // for the title and start page.
        setupView();
        setupData();
    }

    private void setupView() {
        ToolbarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.phoenix_transparent_black));
        inflater = LayoutInflater.from(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title_bar);
        tv_title = (TextView) findViewById(R.id.picture_title);
        tv_back = (ImageButton) findViewById(R.id.tv_back);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        viewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
        directory_path = getIntent().getStringExtra("directory_path");
        // Assignment shares the list rather than copying it.
        images = mediaList;
        // An index past the end falls back to the first page: with 4 entries and currentIndex 7, 7
        // > 3, so position becomes 0. A negative index is kept as given.
        if (currentIndex > mediaList.size() - 1) {
            position = 0;
        } else {
            position = currentIndex;
        }
        tv_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        //是否允许删除
        if (enableDelete) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }
        //是否允许下载
        if (enableDownload) {
            iv_download.setVisibility(View.VISIBLE);
        } else {
            iv_download.setVisibility(View.GONE);
        }
    }

    private void setupData() {
        // Title is one-based: position 2 of 5 entries shows 3/5.
        tv_title.setText((position + 1) + "/" + images.size());
        adapter = new PictureFragmentAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Keeps the title and the position field in step with swipes, so a later download acts on
        // the page in view.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tv_title.setText((position + 1) + "/" + images.size());
                PictureBrowserActivity.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back button reports the possibly edited list to the listener, then closes with the exit
        // animation.
        if (view.getId() == R.id.tv_back) {
            if (onPickerListener != null) {
                onPickerListener.onPickSuccess(images);
            }
            finish();
            overridePendingTransition(0, R.anim.phoenix_activity_out);
        } else if (view.getId() == R.id.iv_delete) {
            // Delete removes the entry under the pager's current item from images, and so from the
            // shared list.
            int index = viewPager.getCurrentItem();
            images.remove(index);
            // When the last entry is removed, the empty list is reported and the screen closes.
            if (images.isEmpty()) {
                if (onPickerListener != null) {
                    onPickerListener.onPickSuccess(images);
                }
                finish();
                overridePendingTransition(0, R.anim.phoenix_activity_out);
            }
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
            // shortened list, and the title is recomputed from the pager's current item and new
            // count; deleting page 3 of 5 leaves 4 entries and shows 3/4.
            adapter.notifyDataSetChanged();
            tv_title.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, adapter.getCount()));

        } else if (view.getId() == R.id.iv_download) {
            // Guards position against the list having shrunk below it after deletions.
            if (position < 0 || position >= images.size()) {
                return;
            }
            // Here video is judged by file type only, and this choice selects the .mp4 or .png
            // extension later.
            final boolean isVideo = images.get(position).getFileType() == MimeType.ofVideo();
            if (rxPermissions == null) {
                rxPermissions = new RxPermissions(this);
            }
            // Storage write permission is requested before each download, and the answer arrives
            // in onNext.
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean granted) {
                            // A denial shows the permission toast. When granted but offline, a
                            // no-network toast is shown; otherwise the entry at position goes to
                            // showDownLoadDialog.
                            if (granted) {
                                // 0 表示无网络
                                if (NetworkUtils.getNetworkIntType(PictureBrowserActivity.this) == NetworkUtils.NETWORK_NONE) {
                                    showToast(getString(R.string.picture_no_network));
                                } else {
                                    showDownLoadDialog(images.get(position), isVideo);
                                }
                            } else {
                                showToast(getString(R.string.picture_jurisdiction));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Returns at once for a null entry.
     */
    private void showDownLoadDialog(final MediaEntity mediaEntity, final boolean isVideo) {
        if (mediaEntity == null) {
            return;
        }
        // 非 WiFi（1）环境下载视频时先弹窗提示
        if (NetworkUtils.getNetworkIntType(PictureBrowserActivity.this) != NetworkUtils.NETWORK_WIFI
                && mediaEntity.getFileType() == MimeType.ofVideo()) {
            // With no connection at all, a toast replaces the dialog.
            if (NetworkUtils.getNetworkIntType(this) == NetworkUtils.NETWORK_NONE) {
                showToast(getString(R.string.picture_no_network));
                return;
            }
            // Dialog is three quarters of the screen width and a quarter of its height; a
            // 1080x1920 screen gives 810x480.
            final TipsDialog dialog = new TipsDialog(this, ScreenUtils.getScreenWidth(this) * 3 / 4, ScreenUtils.getScreenHeight(this) / 4, R.layout.dialog_tips, R.style.style_dialog);
            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
            Button btnCommit = (Button) dialog.findViewById(R.id.btn_commit);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
            tvTitle.setText(getString(R.string.picture_prompt));
            tvContent.setText(getString(R.string.picture_download));
            btnCommit.setText(getString(R.string.picture_button_download));
            btnCancel.setText(getString(R.string.picture_button_cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirm downloads the entry's online path and then closes the dialog; cancel only
            // closes it.
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPicture(mediaEntity.getOnlinePath(), isVideo);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            downloadPicture(mediaEntity.getOnlinePath(), isVideo);
        }
    }

    /**
     * Shows the loading dialog on the UI thread, then hands the path and extension to a new
     * loadDataThread. On success handler dismisses the dialog, and on failure the runnable posted
     * from downloadMedia does.
     */
    private void downloadPicture(String path, boolean isVideo) {
        showLoadingDialog();
        String type = isVideo ? ".mp4" : ".png";
        loadDataThread = new loadDataThread(path, type);
        loadDataThread.start();
    }

    /**
     * Runs on loadDataThread, not the UI thread, so results go back through handler.
     */
    public void downloadMedia(String path, String type) {
        try {
            URL url = new URL(path);
            // File name is the millisecond clock value followed by .png or .mp4, placed by
            // createDir under directory_path.
            String pathName = PictureFileUtils.createDir(PictureBrowserActivity.this, System.currentTimeMillis() + type, directory_path);
            byte[] buffer = new byte[8 * 1024];
            int byteread;
            int bytesum = 0;
            long startTime = System.currentTimeMillis();
            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(pathName));
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((byteread = bis.read(buffer)) > -1) {
                fos.write(buffer, 0, byteread);
                // Running total feeds the speed log below; 16384 bytes after 8 ms logs 2048.
                bytesum += byteread;
                // Speed is bytes per millisecond, about kB/s; at least 1 ms is counted.
                DebugUtil.i("Download: " + bytesum + " byte(s)    avg speed: " + (bytesum / Math.max(1, System.currentTimeMillis() - startTime)) + "  (kb/s)");
            }
            // Flush and close happen only on the success path, before the path is announced.
            fos.flush();
            fos.close();
            // Code 200 is the value handleMessage matches to treat msg.obj as the saved file path.
            Message msg = handler.obtainMessage();
            msg.what = 200;
            msg.obj = pathName;
            handler.sendMessage(msg);
        } catch (IOException e) {
            // On an I/O error, the dialog dismissal and error toast are posted to the handler
            // because this method runs off the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    showToast(getString(R.string.picture_save_error));
                }
            });
            e.printStackTrace();
        }
    }

    MediaScannerConnection mediaScannerConnection = null;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so
     * handleMessage and posted runnables run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                String url = (String) msg.obj;
                showToast(getString(R.string.picture_save_success) + "\n" + url);
                dismissLoadingDialog();
                try {
                    // Asks the media scanner to index the new file so galleries can list it; the
                    // completion callback and any exception are ignored.
                    MediaScannerConnection.scanFile(PictureBrowserActivity.this, new String[]{url}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Worker thread that only calls downloadMedia with the given URL and extension; any exception
     * escaping it is printed and dropped.
     */
    public class loadDataThread extends Thread {
        private String path;
        private String type;

        public loadDataThread(String path, String type) {
            this.path = path;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                downloadMedia(path, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pager adapter that builds each page view from images when the pager asks for it.
     */
    public class PictureFragmentAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = inflater.inflate(R.layout.adapter_preview, container, false);
            PhotoView imageView = (PhotoView) contentView.findViewById(R.id.preview_image);
            final PhoenixVideoView videoView = (PhoenixVideoView) contentView.findViewById(R.id.preview_video);
            MediaEntity item = images.get(position);
            if (item != null) {
                String mimeType = item.getMimeType();
                // The video test prefers the MIME type prefix and falls back to the file type only
                // when the MIME type is empty.
                boolean isVideo = TextUtils.isEmpty(mimeType) ? item.getFileType() == MimeType.ofVideo() :
                        mimeType.startsWith("video");

                // 优先读取本机最终地址，为空时使用网络地址
                String path = TextUtils.isEmpty(item.getFinalPath()) ? item.getOnlinePath() : item.getFinalPath();

                if (isVideo) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.register((Activity) container.getContext());
                    videoView.setVideoPath(
                            path,
                            TextUtils.isEmpty(item.getLocalThumbnailPath()) ? item.getOnlineThumbnailPath() : item.getLocalThumbnailPath());
                    // Each video page adds its own listener to the pager, pausing that page's
                    // player whenever the user starts dragging.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                videoView.onPause();
                            }
                        }
                    });
                } else {
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // A long press is consumed and does nothing.
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    // Passes the account token from the SDK's lazy pattern with the image request,
                    // or null when no lazy pattern is set.
                    String myToken = Sdk.getLazyPattern() != null ? Sdk.getLazyPattern().getAccountInfo().getToken() : null;

                    // With no image loader set, nothing is loaded and the image stays empty.
                    if (imageLoader != null) {
                        imageLoader.loadImage(PictureBrowserActivity.this, imageView, path, 0, myToken);
                    }
                }
            }
            // Pages are added at index 0; the returned view is the object isViewFromObject
            // compares against.
            container.addView(contentView, 0);
            return contentView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which the delete path relies on.
            return POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        // System back reports the list to the listener like the back button does, then closes with
        // the exit animation.
        super.onBackPressed();
        if (onPickerListener != null) {
            onPickerListener.onPickSuccess(images);
        }
        finish();
        overridePendingTransition(0, R.anim.phoenix_activity_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDataThread != null) {
            handler.removeCallbacks(loadDataThread);
            loadDataThread = null;
        }
    }
}
