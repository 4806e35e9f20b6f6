/*
 * Shows a swipeable full-screen preview of picker images and videos in one of three modes, chosen
 * by the KEY_FROM extra. FROM_ITEM pages through every picker image, with a capped select
 * checkbox. FROM_YULAN pages through the picker's current selection, with toggling and edit
 * buttons. FORM_SELECT_PREVIEW pages through items built from a passed path list, with delete,
 * download and edit buttons. The edit buttons start the sticker, blur and rotate screens for a
 * result, and the returned path is written into mImageList before the pager is refreshed. On
 * leaving, either the finish button replaces the picker's selection with selectImages, or
 * select-preview mode pushes mImageList to the picker and its paths to the ConfigManager callback.
 */
package com.lanvitor.takephoto.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.RotateActivity;
import com.lanvitor.takephoto.camera.ConfirmDialog;
import com.lanvitor.takephoto.paint.BlurActivity;
import com.lanvitor.takephoto.stick.StickActivity;
import com.lanvitor.takephoto.utils.DateUtils;
import com.lanvitor.takephoto.utils.ImageColourUtils;
import com.lanvitor.takephoto.utils.Utils;
import com.lanvitor.takephoto.widget.video.VideoPlayer;
import com.lanvitor.takephoto.widget.video.VideoPlayerStandard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener, AndroidImagePicker.OnImageSelectedListener {

    /**
     * Intent extra that picks the mode; the three int constants below are its only values handled
     * in this class, and a missing extra falls back to FROM_YULAN.
     */
    public static final String KEY_FROM = "key_from";
    public static final int FROM_YULAN = 16;
    public static final int FROM_ITEM = 17;
    public static final int FORM_SELECT_PREVIEW = 18;//已选择图片预览
    /**
     * Extra carrying the path list read in FORM_SELECT_PREVIEW mode; each path becomes one
     * ImageItem in mImageList.
     */
    public static final String KEY_OUT_PATHLIST = "KEY_OUT_PATHLIST"; //编辑完成之后返回的列表
    /**
     * Sent to each editor with the page index and read back from its result, so the returned path
     * lands on the page that was edited.
     */
    public static final String KEY_CURRENT_POSTION = "KEY_CURRENT_POSITION"; //当前预览的位置
    /**
     * Kept only in source and applied to the from field; it lists no allowed values, so it does
     * not restrict what is assigned.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceFrom {
    }

    private static final String SEEK_POSITION = "SEEK_POSITION";
    private TextView tvFinish;
    private ImageView chechBox;
    private ImageView iv_bg; //选中的时候显示的背景
    private TextView tvDelete;
    private ViewPager ivPreview;//使用ViewPager
    private TextView tv_indicator;
    private ImageView ivdownLoad;//下载按钮
    private LinearLayout ll_biaoji;
    private LinearLayout ll_tumo;
    /**
     * In FROM_ITEM and FROM_YULAN this is the picker's own list object, so deleting from it or
     * editing a path here changes the picker's list too.
     */
    private List<ImageItem> mImageList;       //预览的图片列表
    private AndroidImagePicker androidImagePicker;
    /**
     * Working selection toggled by the checkbox; it only reaches the picker when the finish button
     * is pressed.
     */
    private List<ImageItem> selectImages = new ArrayList<>();  //已选择的图片
    private ConfirmDialog confirmDialog;
    /**
     * Index of the page on screen, updated by onPageSelected and by deletion; postion keeps the
     * launch index.
     */
    private int currentPositon = 0;
    private Context context;
    /**
     * Request codes for the editors; the rotate screen is also started with REQ_BLUR, so its
     * result goes through the same branch of onActivityResult.
     */
    private int REQ_STICK = 0x1111;
    private int REQ_BLUR = 0x1112;
    private ImageView back;
    private LinearLayout llXuanzhuan;
    private long videoMaxDuration; // 视频最大选取时长
    private @SourceFrom
    int from;
    private ViewPagerAdapter adapter;
    private int mSeekPosition;
    private int postion;
    private List<String> outPathList = new ArrayList<String>(); //编辑完成之后返回的列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode and launch position are read before initView, because initView picks mImageList
        // and the visible buttons from them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepreview);
        context = this;
        confirmDialog = new ConfirmDialog(context);
        from = getIntent().getIntExtra(KEY_FROM, FROM_YULAN);
        postion = getIntent().getIntExtra("position", 0);
        // With no duration extra the limit is 0, so in FROM_ITEM mode any video longer than 0 is
        // refused by the checkbox.
        videoMaxDuration = getIntent().getLongExtra("KEY_VIDEO_MAX_DURATION", 0);
        if (from == FORM_SELECT_PREVIEW) {//预览使用
            ArrayList<String> list = getIntent().getStringArrayListExtra(KEY_OUT_PATHLIST);
            if (list != null) {
                outPathList.addAll(list);
            }
        }
        // Emptied here because initView rebuilds selectImages from the picker or from the passed
        // paths.
        selectImages.clear();
        currentPositon = postion;
        initView();
        addListener();
        initConfirmDialog();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mSeekPosition under SEEK_POSITION so that onRestoreInstanceState can read it back
        // after the activity is recreated.
        outState.putInt(SEEK_POSITION, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video player when the screen leaves the foreground, since pages may hold
        // prepared players.
        VideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectImages.clear();
        outPathList.clear();
    }


    /**
     * Wraps each path in a new ImageItem, so two calls give separate objects for the same paths;
     * initView calls it twice, filling mImageList and selectImages with distinct items.
     */
    public List<ImageItem> getImageItemList(List<String> resultPath) {
        List<ImageItem> selectMedia = new ArrayList<>();
        for (String path : resultPath) {
            ImageItem item = new ImageItem(1, path, "", 0);
            selectMedia.add(item);
        }
        return selectMedia;
    }

    /**
     * 加点击 选中事件
     */
    private void addListener() {


        chechBox.setOnClickListener(new View.OnClickListener() {
            // One Toast per listener, whose text is replaced on each refusal, so quick repeated
            // taps update a single toast instead of queueing more.
            private Toast toast;

            @Override
            public void onClick(View v) {
                // In FROM_ITEM mode mImageList is getAllImages(), so items are read from the
                // picker's full list at the current page.
                if (from == FROM_ITEM) {
                    if (chechBox.isSelected()) {
                        chechBox.setSelected(false);
                        iv_bg.setVisibility(View.INVISIBLE);
                        selectImages.remove(androidImagePicker.getAllImages().get(currentPositon));
                    } else if (selectImages.size() >= ConfigManager.getInstence().getMaxPhotoNum() - androidImagePicker.getIndex()) {
                        String string = "您最多可以选择" + ConfigManager.getInstence().getMaxPhotoNum() + "张照片";
                        if (toast == null) {
                            toast = Toast.makeText(ImagePreviewActivity.this, string, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(string);
                        }
                        toast.show();
                    } else if (androidImagePicker.getAllImages().get(currentPositon).type == ImageItem.FILE_TYPE_VIDEO && androidImagePicker.getAllImages().get(currentPositon).videoDuration > videoMaxDuration) {
                        String string = "视频最大支持" + DateUtils.getTime(DateUtils.FORMAT_MM_SS, videoMaxDuration) + "分钟";
                        if (toast == null) {
                            toast = Toast.makeText(ImagePreviewActivity.this, string, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(string);
                        }
                        toast.show();
                    } else {
                        selectImages.add(androidImagePicker.getAllImages().get(currentPositon));
                        chechBox.setSelected(true);
                        iv_bg.setVisibility(View.VISIBLE);
                    }
                } else if (from == FROM_YULAN) {
                    if (chechBox.isSelected()) {
                        chechBox.setSelected(false);
                        iv_bg.setVisibility(View.GONE);
                        selectImages.remove(mImageList.get(currentPositon));
                    } else {
                        selectImages.add(mImageList.get(currentPositon));
                        chechBox.setSelected(true);
                        iv_bg.setVisibility(View.VISIBLE);
                    }
                }
                // Refreshes the counter after every tap in either mode, e.g. three selected items
                // show as 完成(3).
                tvFinish.setText("完成(" + selectImages.size() + ")");
            }
        });
        tvFinish.setOnClickListener(this);
        ll_biaoji.setOnClickListener(this);
        ll_tumo.setOnClickListener(this);
        llXuanzhuan.setOnClickListener(this);
        back.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        ivdownLoad.setOnClickListener(this);
    }

    private void initView() {
        ll_tumo = (LinearLayout) findViewById(R.id.ll_tumo);
        ll_biaoji = (LinearLayout) findViewById(R.id.ll_biaoji);
        ivPreview = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 1 keeps one neighbour page on each side built, so the adjacent video page is
        // inflated and set up before it is swiped in.
        ivPreview.setOffscreenPageLimit(1); //视频组件进行预加载
        chechBox = (ImageView) findViewById(R.id.cb_select);
        tvFinish = (TextView) findViewById(R.id.tv_preview_finish);
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        llXuanzhuan = (LinearLayout) findViewById(R.id.ll_xuanzhuan);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        androidImagePicker = AndroidImagePicker.getInstance();
        back = (ImageView) findViewById(R.id.tv_back);

        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        ivdownLoad = (ImageView) findViewById(R.id.iv_download);
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);

        // Color.parseColor throws IllegalArgumentException if the configured header colour string
        // cannot be parsed.
        rl_title.setBackgroundColor(Color.parseColor(ConfigManager.getInstence().getHeadBgColor()));
        // Starts from the picker's selection; select-preview mode replaces it below with items
        // built from the path list.
        selectImages.addAll(androidImagePicker.getSelectedImages());

        if (from == FROM_ITEM) { //图片列表点击大图
            mImageList = androidImagePicker.getAllImages();  //赋值
        } else if (from == FROM_YULAN) { //图片预览大图
            mImageList = androidImagePicker.getSelectedImages();  //赋值
        } else {//来自已选图片列表
            // outPathList is created at field declaration, so this branch always builds both lists
            // from the passed paths; an empty list gives zero pages.
            if (outPathList != null) {
                mImageList = getImageItemList(outPathList);
                selectImages.clear();
                selectImages.addAll(getImageItemList(outPathList));
            }
        }
// 设置渲染色
        ImageColourUtils.colorDrawable(ContextCompat.getDrawable(this, R.drawable.detail_back));
        ImageColourUtils.tintDrawable(iv_bg.getDrawable(), iv_bg);
        ImageColourUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.bg_select_pic), iv_bg);


        // The adapter reads mImageList directly, so it must be set after mImageList is chosen
        // above.
        adapter = new ViewPagerAdapter(context);
        ivPreview.setAdapter(adapter);

        // The page listener is attached only after this call, so the initial checkbox and
        // background state is set by hand further down instead of through onPageSelected.
        ivPreview.setCurrentItem(postion);
        tvFinish.setText("完成(" + selectImages.size() + ")");
        // The indicator is 1-based: launch index 0 in a list of 5 shows "1/5".
        tv_indicator.setText(currentPositon + 1 + "/" + mImageList.size());

        // Select-preview mode swaps the checkbox and finish button for delete and download; the
        // tag, blur and rotate buttons are hidden according to ConfigManager flags.
        if (from == FORM_SELECT_PREVIEW) {
            tvDelete.setVisibility(View.VISIBLE);
            tvFinish.setVisibility(View.GONE);
            tvDelete.setBackgroundDrawable(getShapeDrawable());
            chechBox.setVisibility(View.GONE);
            iv_bg.setVisibility(View.GONE);
            ivdownLoad.setVisibility(View.VISIBLE);
            tvDelete.setTextColor(Color.parseColor(ConfigManager.getInstence().getColor()));
            tvDelete.setText("删除");
            if (!ConfigManager.getInstence().isNeedShowBlurBtn()) {
                ll_tumo.setVisibility(View.GONE);
                llXuanzhuan.setVisibility(View.GONE);
            }
            if (!ConfigManager.getInstence().isNeedShowTagBtn()) {
                ll_biaoji.setVisibility(View.GONE);
            }
        } else if (from == FROM_YULAN) {
            ll_biaoji.setVisibility(View.VISIBLE);
            ll_tumo.setVisibility(View.VISIBLE);
            llXuanzhuan.setVisibility(View.VISIBLE);
        } else {
            ll_tumo.setVisibility(View.GONE);
            ll_biaoji.setVisibility(View.GONE);
            llXuanzhuan.setVisibility(View.GONE);
            chechBox.setVisibility(View.VISIBLE);
            iv_bg.setVisibility(View.VISIBLE);
        }

        if (from == FROM_ITEM) {
            // Guards the get call below: with 3 images and position 3 the index is out of range,
            // so the screen shows a toast and closes instead.
            if (androidImagePicker.getAllImages().size() <= postion) {
                Toast.makeText(context,"数据出问题啦",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            if (androidImagePicker.isSelect(androidImagePicker.getAllImages().get(postion))) {
                chechBox.setSelected(true);
                iv_bg.setVisibility(View.VISIBLE);
            } else {
                iv_bg.setVisibility(View.INVISIBLE);
            }
        } else if (from == FROM_YULAN) {
            // In FROM_YULAN every item starts out selected, because the list is the picker's
            // selection itself.
            chechBox.setSelected(true);
            iv_bg.setVisibility(View.VISIBLE);
        }
        ivPreview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {   //页面选择响应函数
                currentPositon = position;
                ImageItem imageItem = mImageList.get(position);

                // Selection comes from selectImages, the local list, not from the picker, so
                // unsaved toggles survive swiping back and forth.
                boolean isSelect = Utils.isContain(selectImages, imageItem);   //根据图片是否恰好选择设置选中与非选中状态
                if (isSelect) {
                    chechBox.setSelected(true);
                    // The background is only switched in the two selecting modes; select-preview
                    // mode keeps it hidden.
                    if (from == FROM_ITEM || from == FROM_YULAN) {
                        iv_bg.setVisibility(View.VISIBLE);
                    }
                } else {
                    chechBox.setSelected(false);
                    if (from == FROM_ITEM || from == FROM_YULAN) {
                        iv_bg.setVisibility(View.INVISIBLE);
                    }
                }
                // Uses the new index, e.g. moving to index 2 of 4 shows "3/4".
                tv_indicator.setText(currentPositon + 1 + "/" + mImageList.size());  //设置头栏当前的位置
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 获取删除按钮背景
     */
    public GradientDrawable getShapeDrawable() {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        // Corner radius and stroke width are in pixels; the stroke uses the configured colour and
        // the fill is white.
        gd.setCornerRadius(8);
        gd.setStroke(2, Color.parseColor(ConfigManager.getInstence().getColor()));
        gd.setColor(Color.parseColor("#ffffff"));
        return gd;
    }


    @Override
    public void onClick(View v) {
        int id1 = v.getId();

        if (id1 == R.id.tv_preview_finish) {
            // Replaces the picker's selection with the local one, then returns RESULT_OK with an
            // empty intent; callers read the selection from the picker, not from the intent.
            androidImagePicker.clearSelectedImages();
            androidImagePicker.addSelectImage(selectImages);   //添加已选择到自己定义的list中
            setResult(RESULT_OK, new Intent());       //intent用于数据回传
            finish();

        } else if (id1 == R.id.ll_biaoji) {
            Intent intent = new Intent(context, StickActivity.class);
            // In every mode the file path is read from mImageList at the current index, the same
            // list the result is written back to.
            if (mImageList.get(currentPositon) != null) {
                intent.putExtra("file_path", mImageList.get(currentPositon).localPath);
            }
            intent.putExtra(KEY_CURRENT_POSTION, currentPositon);
            startActivityForResult(intent, REQ_STICK);
        } else if (id1 == R.id.ll_tumo) {
            Intent intent = new Intent(context, BlurActivity.class);
            intent.putExtra(KEY_CURRENT_POSTION, currentPositon);
            if (mImageList.get(currentPositon) != null) {
                intent.putExtra("file_path", mImageList.get(currentPositon).localPath);
            }
            startActivityForResult(intent, REQ_BLUR);
        } else if (id1 == R.id.ll_xuanzhuan) {
            Intent intent = new Intent(context, RotateActivity.class); //跳转图片的旋转界面
            intent.putExtra(KEY_CURRENT_POSTION, currentPositon);
            if (mImageList.get(currentPositon) != null) {
                intent.putExtra("file_path", mImageList.get(currentPositon).localPath);
            }
            startActivityForResult(intent, REQ_BLUR);
        } else if (id1 == R.id.tv_back) {
            // Select-preview mode reports its edited and trimmed list twice, through the picker's
            // selection and as paths to the configured callback; the other modes just close.
            if (from == FORM_SELECT_PREVIEW) {
                androidImagePicker.clearSelectedImages();
                androidImagePicker.addSelectImage(mImageList);   //添加已选择到自己定义的list中
                List<String> outPathList = new ArrayList<String>();
                for (ImageItem imageItem : mImageList) {
                    outPathList.add(imageItem.localPath);
                }
                if (ConfigManager.getInstence().getOperaterCompleteInf() != null) {
                    ConfigManager.getInstence().getOperaterCompleteInf().editSucces(outPathList);
                }
            }
            finish();
        } else if (id1 == R.id.tv_delete) {
            confirmDialog.show();
        } else if (id1 == R.id.iv_download) {
            // Shows the item's localPath, or the failure text when the item is null; no file is
            // copied here.
            Toast.makeText(context, mImageList.get(currentPositon) == null ? "下载失败" : mImageList.get(currentPositon).localPath, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or one that returns no intent leaves the list unchanged.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_BLUR) {
            String stickpath = data.getStringExtra("stickpath");
            int editedPosition = data.getIntExtra(KEY_CURRENT_POSTION, -1);
            if (editedPosition >= 0) {
                // The editor hands back the index it was given; -1 means no index was returned,
                // and the item is left alone.
                mImageList.get(editedPosition).localPath = stickpath;
                // getItemPosition marks the current page and later ones as POSITION_NONE, so this
                // rebuilds the edited page from its new path.
                adapter.notifyDataSetChanged();
                ivPreview.setCurrentItem(editedPosition);
            }

        } else if (requestCode == REQ_STICK) {
            String stickpath = data.getStringExtra("stickpath");
            int editedPosition = data.getIntExtra(KEY_CURRENT_POSTION, -1);
            if (editedPosition >= 0) {
                mImageList.get(editedPosition).localPath = stickpath;
                adapter.notifyDataSetChanged();
                ivPreview.setCurrentItem(editedPosition);
            }

        }
    }

    @Override
    public void onImageSelected(int position, ImageItem item, int isAdd, int allSelectedSize) {

    }

    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Points to the player in whichever page was inflated most recently; with preloading this
         * can be a neighbour page rather than the visible one.
         */
        private VideoPlayerStandard videoPlayerStandard;
        private Context context;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        public VideoPlayerStandard getVideoPlayerStandard() {
            return videoPlayerStandard;
        }

        /**
         * The current page and every page after it report POSITION_NONE.
         * notifyDataSetChanged therefore rebuilds those pages, which picks up an edited
         * localPath or the shift after a deletion, and keeps every earlier page's view. The
         * tag is the position set in instantiateItem.
         */
        @Override
        public int getItemPosition(Object object) {
            View view = (View) object;
            if (ivPreview.getCurrentItem() <= (Integer) view.getTag()) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }

        @Override
        public int getCount() {
            // Both branches return the list size, so an empty list gives zero pages.
            return mImageList.size() == 0 ? 0 : mImageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_imagepreview, container, false);
            // The tag stores the position at build time; getItemPosition compares it with the
            // current item.
            view.setTag(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo_preview);
            FrameLayout framelayout = (FrameLayout) view.findViewById(R.id.fr_video_preview);
            videoPlayerStandard = (VideoPlayerStandard) view.findViewById(R.id.video_player);
            container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            String path = mImageList.get(position).localPath;//传递图片的真实路径

            // An empty path leaves the page blank; a path of any type other than image or video is
            // also not loaded.
            if (!TextUtils.isEmpty(path)) {
                if (mImageList.get(position).type == ImageItem.FILE_TYPE_IMAGE) {
                    GlidePresenter.loadPic(context, imageView, path);
                } else if (mImageList.get(position).type == ImageItem.FILE_TYPE_VIDEO) {
                    // Video pages show the video frame, load a thumbnail through Glide from the
                    // same path and prepare the player; the image view is left empty.
                    framelayout.setVisibility(View.VISIBLE);
                    GlidePresenter.loadPic(context, videoPlayerStandard.thumbImageView, path);
                    videoPlayerStandard.setUp(path, 0, "");
                    videoPlayerStandard.seekToInAdvance = 100;
                }
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    public void initConfirmDialog() {
        confirmDialog.setConfirmTitle("提示");
        confirmDialog.setMessage("确定要删除这张图片吗?");  //设置内容


        confirmDialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        }).setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // Removes by index from both lists; in select-preview mode both were built from
                // the same path list in the same order, so the index matches.
                selectImages.remove(currentPositon);
                mImageList.remove(currentPositon);
                // Notified before the index is changed, so pages from the removed position onward
                // are rebuilt with the shifted items.
                adapter.notifyDataSetChanged();
                // Steps back one page unless at the start: deleting index 2 of 3 leaves 2 items
                // and shows "2/2", while deleting index 0 stays at 0 and shows the former second
                // item.
                if (currentPositon != 0) {
                    currentPositon--;
                }
                ivPreview.setCurrentItem(currentPositon);
                tv_indicator.setText(currentPositon + 1 + "/" + mImageList.size());
                // After the last item is removed the screen closes and the callback gets an empty
                // path list.
                if (mImageList.size() == 0) {
                    finish();
                    if (ConfigManager.getInstence().getOperaterCompleteInf() != null) {
                        ConfigManager.getInstence().getOperaterCompleteInf().editSucces(new ArrayList<String>());
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the selection and callback updates below still run in
        // the same call.
        super.onBackPressed();
        // Same reporting as the back button in select-preview mode, so the system back key and the
        // on-screen back give the same result.
        if (from == FORM_SELECT_PREVIEW) {
            androidImagePicker.clearSelectedImages();
            androidImagePicker.addSelectImage(mImageList);   //添加已选择到自己定义的list中
            List<String> outPathPList = new ArrayList<String>();
            for (ImageItem imageItem : mImageList) {
                outPathPList.add(imageItem.localPath);
            }
            if (ConfigManager.getInstence().getOperaterCompleteInf() != null) {
                ConfigManager.getInstence().getOperaterCompleteInf().editSucces(outPathPList);
            }
        }
    }
}
