/*
 * Shows a freshly captured photo, lets the user send it to a blur editor or a marking editor, and
 * then retake, move on to the next shot, or finish. The raw JPEG bytes and rotation come in
 * through the fragment arguments and are decoded once into sorceBitmap. getPath saves that bitmap
 * to a file on first need and caches the result in the path Uri. Editors report back through
 * editSuccess, which swaps in the edited file as both bitmap and path and refreshes the preview
 * through SuperHandler. Finish adds the cached path to the static CameraActivity.picPathList,
 * hands the whole list to the ConfigManager callbacks and closes the activity.
 */
package com.lanvitor.takephoto.camera;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.imagepicker.ImageItem;
import com.lanvitor.takephoto.paint.BlurFragment;
import com.lanvitor.takephoto.stick.StickFrament;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 简述:  图片编辑界面
 */
public class ImageEditFragment extends Fragment implements View.OnClickListener,EditSuccessInf {
    //标记按钮
    private LinearLayout llBiaoJi;
    //涂抹按钮
    private LinearLayout llTuMo;
    //预览按钮
    private ImageView ivDispaly;
    //下一步按钮
    private TextView tvNext;
    //重拍按钮
    private TextView tvChongpai;
    //完成按钮
    private TextView tvFinish;
    //原始bitmap
    private Bitmap sorceBitmap;
    /**
     * The handler holds the fragment only through a weak reference, so a queued message does not
     * keep a destroyed fragment from being collected.
     */
    private SuperHandler superHandler = new SuperHandler<ImageEditFragment>(this);

    /**
     * The framework recreates fragments through this no-argument constructor, so all inputs travel
     * in the arguments Bundle built by newInstance.
     */
    public ImageEditFragment(){

    }
    public static final String BITMPA_KEY = "bitmap_key";//原生拍摄的图片唯一标识Key
    public static final String IMAGE_INFO = "image_info";//图片参数的唯一标识Key
    public static final String ROTATION_KEY = "rotation_key";//图片旋转角度的唯一标识Key
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit,container,false);
    }

    /**
     * Packs the raw bytes, rotation and parameters into arguments, which survive fragment
     * recreation; decoding is deferred to onViewCreated.
     */
    public  static ImageEditFragment newInstance(byte[] bitmap , int rotation ,@NonNull ImageParameters parameters){
        ImageEditFragment imageEditFragment = new ImageEditFragment();
        Bundle args = new Bundle();
        args.putByteArray(BITMPA_KEY, bitmap);
        args.putInt(ROTATION_KEY, rotation);
        args.putParcelable(IMAGE_INFO, parameters);
        imageEditFragment.setArguments(args);
        return imageEditFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivDispaly = (ImageView) view.findViewById(R.id.iv_yulan);
        llBiaoJi = (LinearLayout) view.findViewById(R.id.ll_biaoji);
        llTuMo = (LinearLayout) view.findViewById(R.id.ll_tumo);
        tvNext = (TextView) view.findViewById(R.id.tv_yuelan_next);
        tvChongpai = (TextView) view.findViewById(R.id.tv_chongpai);
        tvFinish = (TextView) view.findViewById(R.id.tv_edit_finish);
        addListener();
        int rotation = getArguments().getInt(ROTATION_KEY);
        byte[] rawData =  getArguments().getByteArray(BITMPA_KEY);
        ImageParameters mImageParameters = getArguments().getParcelable(IMAGE_INFO);
        // Without parameters the view stays empty, but the listeners are already attached, so taps
        // still reach onClick with sorceBitmap null.
        if(mImageParameters == null){
            return;
        }
        // The instance outlives its view when an editor replaces it on the back stack, so on
        // return this skips re-decoding and keeps any bitmap that editSuccess already swapped in.
        if(sorceBitmap == null){
            sorceBitmap = ImageUtils.roatePic(rotation,rawData,getActivity());
        }
        ivDispaly.setImageBitmap(sorceBitmap);
        // Listeners were attached before this, and setOnClickListener makes a view clickable
        // again, so setClickable(false) must come after addListener to take effect. Both buttons
        // are hidden by the same flag; INVISIBLE keeps their layout space.
        if(!ConfigManager.getInstence().isNeedShowBlurBtn()){
            llTuMo.setVisibility(View.INVISIBLE);
            llTuMo.setClickable(false);
        }
        if(!ConfigManager.getInstence().isNeedShowBlurBtn()){
            llBiaoJi.setVisibility(View.INVISIBLE);
            llBiaoJi.setClickable(false);
        }
    }

    private void addListener() {
        llBiaoJi.setOnClickListener(this);
        llTuMo.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        tvChongpai.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // getPath returns null only when no bitmap is loaded; otherwise the photo is saved
        // (without location) before the blur editor opens it by file path.
        if(id == R.id.ll_tumo){
            String path = getPath(false);
            if(path == null){
                return;
            }
            BlurFragment blurFragment = BlurFragment.newInstance();
            blurFragment.setEditSuccessInf(this);
            Bundle bundle = new Bundle();
            bundle.putString("file_path",path);
            blurFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root,blurFragment).addToBackStack(null).commit();
        }else if(id == R.id.ll_biaoji){
            // The editor instance is created before the path check, so it is simply dropped when
            // there is no bitmap.
            StickFrament stickFrament = StickFrament.newInstance();
            stickFrament.setEditSuccessInf(this);
            Bundle bundle = new Bundle();
            String path = getPath(false);
            if(path == null){
                return;
            }
            bundle.putString(StickFrament.path, path);
            stickFrament.setArguments(bundle);
            // commitAllowingStateLoss lets this transaction run even after the activity has saved
            // its state.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root,stickFrament).addToBackStack(null).commitAllowingStateLoss();
        }else if(id == R.id.tv_chongpai){
            // Pops the top back-stack entry to return to the previous screen, discarding this
            // photo without saving it.
            getActivity().getSupportFragmentManager().popBackStack();
        }else if(id == R.id.tv_edit_finish){ //完成
            // Disabled at once so that repeated taps cannot add the same path to the list twice.
            tvFinish.setClickable(false);
            if(sorceBitmap!=null){
                // No file yet means nothing was edited or saved, so the bitmap is saved now
                // without location; otherwise the cached path, which may be an editor's output
                // file, is reused.
                if(path == null){
                    path =ImageUtils.savePic(getContext(),sorceBitmap,false);
                    if(path!=null){
                        if(path.getPath()!=null){
                            CameraActivity.picPathList.add(path.getPath());
                        }
                    }
                }else {
                    if(path.getPath()!=null){
                        CameraActivity.picPathList.add(path.getPath());
                    }
                }
                // Both callbacks get every path collected across shots in the static list, not
                // just this photo.
                if(ConfigManager.getInstence().getOperaterCompleteInf()!=null){
                    ConfigManager.getInstence().getOperaterCompleteInf().operateSucess(CameraActivity.picPathList);
                }
                if(ConfigManager.getInstence().getIVideoAndPhotoOperation()!=null){
                    // Each saved path becomes an image-type item stamped with the current time.
                    List<ImageItem> imageItemList = new ArrayList<ImageItem>();
                    for (String aPicPathList : CameraActivity.picPathList) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.type = ImageItem.FILE_TYPE_IMAGE;
                        imageItem.localPath = aPicPathList;
                        imageItem.addTime = System.currentTimeMillis();
                        imageItemList.add(imageItem);
                    }
                    ConfigManager.getInstence().getIVideoAndPhotoOperation().onSelect(imageItemList);
                }
                getActivity().finish();
            }
        }else if(id == R.id.tv_yuelan_next){
            // popBackStack is asynchronous, so this fragment is still attached and getContext()
            // still works when getPath runs just below.
            tvNext.setClickable(false);
            getActivity().getSupportFragmentManager().popBackStack();
            int nextIndex = ConfigManager.getInstence().getPicIndex();
            nextIndex++;
            ConfigManager.getInstence().setPicIndex(nextIndex);
            String pathString = getPath(true);
            // An empty string means the save failed and null means there is no bitmap; in either
            // case nothing is added, though the index has already been advanced.
            if(TextUtils.isEmpty(pathString)){
                return;
            }
            CameraActivity.picPathList.add(pathString);
        }
    }

    /**
     * Saves lazily and caches the result, so showLocation matters only on the first save:
     * getPath(false) followed by getPath(true) returns the same file without saving again. Returns
     * null with no bitmap, "" if saving returned no Uri, otherwise the file path.
     */
    public String getPath(boolean showLocation) {
        String path1 = null;
        if(sorceBitmap!=null){
            if(path ==null){
                path = ImageUtils.savePic(getContext(),sorceBitmap,showLocation);
            }
            if(path ==null){
                path1 = "";
            }else {
                path1 = path.getPath();
            }
        }
        return path1;
    }
    /**
     * Null until the first save or editor result; read by getPath and the finish branch, and
     * overwritten by editSuccess.
     */
    private Uri path;
    @Override
    public void editSuccess(List<String> paths) {
        // Editors may report after this fragment is detached; with no context the result is
        // ignored.
        if(getContext() == null){
            return;
        }
        // Only the first path is used, and it is downsampled so that later saves and previews work
        // on the edited image.
        sorceBitmap = BitmapUtils.getSmallBitmap(paths.get(0),getContext());
        Message message = superHandler.obtainMessage();
        message.obj = paths.get(0);
        message.what = 0;
        // Parsing a plain file path gives a Uri whose getPath() returns the same string, so
        // getPath and finish pick up the edited file without saving again.
        path = Uri.parse(paths.get(0));
        // Going through the handler moves the ImageView update onto the handler's looper thread,
        // whichever thread the editor calls back on.
        superHandler.sendMessage(message);
    }

    /**
     * Declared generic, yet handleMessage casts the referent to ImageEditFragment, so it only
     * works for that class.
     */
    private final static class SuperHandler<T> extends Handler {
        private final WeakReference<T> outer;
        public SuperHandler(T outer) {
            this.outer = new WeakReference<T>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the fragment has been collected, and then the message is dropped.
            ImageEditFragment op = (ImageEditFragment) this.outer.get();
            if(op!=null){
                // Decodes the edited file directly from disk for the preview, separately from the
                // downsampled sorceBitmap.
                op.ivDispaly.setImageDrawable(Drawable.createFromPath((String) msg.obj));
                op.ivDispaly.postInvalidate();
            }
        }
    }
}
