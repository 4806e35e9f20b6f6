/*
 * Lets the user pick photos from device storage and returns their file paths to the caller. A
 * background thread queries MediaStore for JPEG and PNG images and groups them by parent directory
 * into ImageFloder entries. It posts the list to a main-thread Handler, which fills the album
 * grid. Tapping an album lists that directory's image files in a photo grid, where a callback caps
 * how many can be selected. Confirming returns the chosen paths as a string list extra, plus a
 * file Uri when exactly one is picked.
 */
package com.lanvitor.fengche.lib.base.view.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.AlbumAdapter;
import com.lanvitor.fengche.lib.base.adapter.PhotoAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 选择图片Activity
 */
public class PickImageActivity extends FCBaseActivity {

    /**
     * Sum of the image counts of every scanned directory. The background scan thread writes it.
     */
    int totalCount = 0;
    /**
     * Recomputed in onCreate as how many more photos may be picked in this session.
     */
    private int maxQty = 30;               //最多可以选多少张
    private int limit = 21;                   //最多上传多少张
    private static final int ALBUM_SHOW = 0;
    private static final int PHOTO_SHOW = 1;
    private GridView gridView;
    private RecyclerView albumRecyclerView;
    private PhotoAdapter photoAdapter;
    private AlbumAdapter mAlbumAdapter;
    private TextView tvConfirm;
    private ArrayList<String> selectedPhotoPath = new ArrayList<>(); //  所选的所有图片的路径
    /**
     * While this stays 0, hasPickTips is false, and the confirm label shows the count against
     * maxQty.
     */
    private int tipsLayoutId = 0;  //是否有pick提示图

    private GridLayoutManager mGridLayoutManager;
    /**
     * The first directory found by the scan, holding the most recently modified image.
     * showPhotoView replaces it with whichever album is opened.
     */
    private File mImgDir;
    private List<String> mImgs;
    /**
     * The same list object is handed to AlbumAdapter, so the Handler adds to it in place and then
     * notifies the adapter.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<>();    //图片文件夹列表
    /**
     * Ensures each directory is counted and listed once, even though the cursor returns one row
     * per image.
     */
    private HashSet<String> mDirPaths = new HashSet<>();            //记录已扫描的文件夹
    private int mPicsSize;

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        enableNormalTitle();
        mTitleSubmit.setText("选择相册");
        setContentView(R.layout.baselib_activity_album);
        assignViews();
        setListeners();
        // Both extras are read through getExtras(), so the launching intent must carry a Bundle
        // with "limit" and "currentIndex".
        limit = getIntent().getExtras().getInt("limit");
        //已经选择的照片数
        int currentIndex = getIntent().getExtras().getInt("currentIndex");
        // For example, limit 21 with 5 photos already chosen leaves maxQty = 16 picks here.
        maxQty = limit - currentIndex;
        //内容布局
        mGridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        albumRecyclerView.setLayoutManager(mGridLayoutManager);
        //照片Adapter
        photoAdapter = new PhotoAdapter(this);
         //相册Adapter
        mAlbumAdapter = new AlbumAdapter(this, mImageFloders);
        gridView.setAdapter(photoAdapter);
        albumRecyclerView.setAdapter(mAlbumAdapter);
        mAlbumAdapter.setOnItemclickListener(new AlbumAdapter.OnItemClickListener() {

            @Override public void onclick(ImageFloder item) {
                showPhotoView(item);
            }

        });
        photoAdapter.setSelectedChangedCallback(new PhotoAdapter.SelectedChangedCallback() {

            @Override public boolean beforeSelect(List<String> previousSelected, String willSelectPhoto) {
                // Allows the pick only while fewer than maxQty are selected. With maxQty 16, the
                // 16th pick passes because 15 < 16 and the label shows 16. The 17th is refused
                // with a toast naming limit.
                if (previousSelected.size() < maxQty) {
                    selectPhotoChanged(previousSelected.size() + 1);
                    return true;
                } else {
                    Toast.makeText(PickImageActivity.this, String.format("最多上传%d张，请返回", limit), Toast.LENGTH_SHORT)
                        .show();
                    return false;
                }
            }

            @Override public boolean beforeDeselect(List<String> previousSelected, String willDeselectPhoto) {
                // A deselect is always allowed. The label is updated with the count one lower.
                selectPhotoChanged(previousSelected.size() - 1);
                return true;
            }
        });
        // Starts the scan last, after the adapters and callbacks exist, so the Handler's album
        // update has an adapter to notify.
        getImages();

    }

    /**
     * Builds an album entry for mImgDir from the scan's saved mPicsSize. Without a scanned
     * directory it shows a toast and returns an empty ImageFloder.
     */
    private ImageFloder getMaxAlbum() {
        if (mImgDir == null) {
            Toast.makeText(PickImageActivity.this, "没找到照片", Toast.LENGTH_SHORT).show();
            return new ImageFloder();
        }

        mImgs = Arrays.asList(mImgDir.list());
        // Joins the directory's absolute path with the first name that File.list returned.
        String firstImagePath = mImgDir.getAbsolutePath() + mImgs.get(0);
        final ImageFloder imageFloder = new ImageFloder();
        imageFloder.setCount(mPicsSize);
        imageFloder.setDir(mImgDir.getAbsolutePath());
        imageFloder.setFirstImagePath(firstImagePath);
        return imageFloder;
    }

    private void assignViews() {
        gridView = (GridView) findViewById(R.id.grid_view);
        albumRecyclerView = (RecyclerView) findViewById(R.id.album_recycler_view);
        tvConfirm = (TextView)findViewById(R.id.carlib_tv_confirm);
    }

    private void setListeners() {
        tvConfirm.setOnClickListener( new View.OnClickListener() {

            @Override public void onClick(View v) {
                tvConfirm();
            }
        });
    }

    @Override public void onBackPressed() {
        // Drops a pending scan result, so the Handler does not update views of an activity that is
        // closing.
        mHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    //是否有提示图
    private boolean hasPickTips() {
        return tipsLayoutId != 0;
    }

    /**
     * The first branch sets "确定(n)" or "确定". While hasPickTips is false, the second always
     * overwrites it, so with 3 picked and maxQty 16 the label reads "确定(3/16)".
     */
    private void selectPhotoChanged(int selectedQty) {
        if(selectedQty > 0){
            tvConfirm.setText("确定" + "(" + selectedQty + ")");
        }else{
            tvConfirm.setText("确定");
        }
        if (!hasPickTips()) {
            tvConfirm.setText("确定" + "(" + selectedQty + "/" + maxQty + ")");
        }
    }

    @Override protected void back() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override protected void submit() {
        // The title's submit button ("选择相册") returns from the photo grid to the album list.
        showAlbumView();
    }

//    点击"确定"按钮
    private void tvConfirm() {
        selectedPhotoPath.clear();
        selectedPhotoPath.addAll(photoAdapter.getSelectedPath());
        // An empty selection finishes with RESULT_CANCELED and no data instead of returning an
        // empty list.
        if (selectedPhotoPath.size() == 0 || selectedPhotoPath == null) {
            Toast.makeText(PickImageActivity.this, "您未选择图片!", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        } else {                                  //返回所选图片的地址
            finishActivity();
        }
    }

    private void showAlbumView() {
        albumRecyclerView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.GONE);
        mTitleSubmit.setVisibility(View.GONE);
        mTitleBack.setVisibility(View.VISIBLE);
        mTitle.setText("请选择相册");
    }

    /**
     * Switches from albums to the photo grid. It also shows the submit button, so the user can go
     * back to albums.
     */
    private void showPhotoView(ImageFloder item) {
        albumRecyclerView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        tvConfirm.setVisibility(View.VISIBLE);
        mTitleSubmit.setVisibility(View.VISIBLE);
        tvConfirm.setText("确认");
        String name = item.getName()==null? "" : item.getName();
        // ImageFloder names keep the leading slash from setDir. Taking the text after the last "/"
        // turns "/Camera" into "Camera", and a null name becomes "".
        mTitle.setText(name.substring(name.lastIndexOf("/") + 1));
        if (item.getDir() != null) {
            mImgDir = new File(item.getDir());
            if (!mImgDir.exists()) {
                // A directory that no longer exists leaves the grid visible but does not give new
                // data to photoAdapter.
                return;
            }
            // Lists only names ending in .jpg, .png or .jpeg, ignoring case. The same filter is
            // used in the scan, so the grid matches the album count.
            mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {

                @Override public boolean accept(File dir, String filename) {
                    String fileNameLowerCase = filename.toLowerCase();
                    boolean isJPG = fileNameLowerCase.endsWith(".jpg");
                    boolean isPNG = fileNameLowerCase.endsWith(".png");
                    boolean isJPEG = fileNameLowerCase.endsWith(".jpeg");
                    return isJPG || isPNG || isJPEG;
                }
            }));
            // Passes bare file names together with the directory path, so the adapter has both
            // parts of each image's path.
            photoAdapter.addDatasAndSet(mImgs, mImgDir.getAbsolutePath());
        }
    }

    // 利用ContentProvider扫描SD卡图片，把结果转化为ImageFloder对象存放到mImageFloders当中
    private void getImages() {
        // Without mounted external storage, it shows a toast and does not scan, so the album list
        // stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {

            @Override public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PickImageActivity.this.getContentResolver();
                String firstImage = null;
                final List<ImageFloder> folders = new ArrayList<>();
                // Asks only for JPEG and PNG rows, newest modification first. So the first
                // directory reached is the one holding the latest image.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{ "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        if (firstImage == null) {
                            firstImage = path;
                        }
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();
                        // Later images in an already-seen directory are skipped. Each folder is
                        // built from its first, most recent, image.
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                        }
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);

                        // Counts image files on disk in the directory, so the count can differ
                        // from the number of MediaStore rows for it.
                        String[] picsArray = parentFile.list(new FilenameFilter() {

                            @Override public boolean accept(File dir, String filename) {
                                String fileNameLowerCase = filename.toLowerCase();
                                boolean isJPG = fileNameLowerCase.endsWith(".jpg");
                                boolean isPng = fileNameLowerCase.endsWith(".png");
                                boolean isJPEG = fileNameLowerCase.endsWith(".jpeg");
                                return isJPG || isPng || isJPEG;
                            }
                        });
                        // File.list returns null when the directory cannot be read, and such a
                        // directory gets no album entry.
                        if (picsArray == null) {
                            continue;
                        }
                        int picSize = picsArray.length;
                        totalCount += picSize;

                        imageFloder.setCount(picSize);
                        folders.add(imageFloder);

                        // Only the first accepted directory is stored as mImgDir, with its count
                        // in mPicsSize. These fields are written from this background thread.
                        if (mImgDir == null) {
                            mPicsSize = picSize;
                            mImgDir = parentFile;
                        }
                    }
                    mCursor.close();
                }
                // Clears the directory set once the scan ends.
                mDirPaths = null;
                Message message = Message.obtain();
                message.what = ALBUM_SHOW;
                message.obj = folders;
                // Sends the folders to mHandler, because the adapter and views may be touched only
                // on the main thread.
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created as a field while the activity is built, so it is bound to the main looper and runs
     * handleMessage there.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALBUM_SHOW:
                    // Adds to the list shared with mAlbumAdapter, then notifies it so the grid
                    // redraws.
                    mImageFloders.addAll((List<ImageFloder>) msg.obj);
                    mAlbumAdapter.notifyDataSetChanged();
                    showAlbumView();
                    break;
                case PHOTO_SHOW:
                    showPhotoView(getMaxAlbum());
                    break;
            }
        }
    };

    /**
     * One album: its directory, the path of its most recent image, a display name taken from the
     * directory, and its image count.
     */
    public class ImageFloder {
        /**
         * 图片的文件夹路径
         */
        private String dir;

        /**
         * 第一张图片的路径
         */
        private String firstImagePath;

        /**
         * 文件夹的名称
         */
        private String name;

        /**
         * 图片的数量
         */
        private int count;

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
            // Requires a non-null dir. The name keeps the slash, so "/sdcard/DCIM/Camera" gives
            // "/Camera".
            int lastIndexOf = this.dir.lastIndexOf("/");
            this.name = this.dir.substring(lastIndexOf);
        }

        public String getFirstImagePath() {
            return firstImagePath;
        }

        public void setFirstImagePath(String firstImagePath) {
            this.firstImagePath = firstImagePath;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private void finishActivity() {
        Toast.makeText(PickImageActivity.this, "保存中", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        // The full path list goes back under "pickList" every time.
        intent.putStringArrayListExtra("pickList", selectedPhotoPath);
        if(selectedPhotoPath.size()==1){
        String path = selectedPhotoPath.get(0);
        // With exactly one photo, the file Uri is also set as the intent data, so a caller can
        // read it from getData().
        intent.setData(Uri.fromFile(new File(path)));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

   }
