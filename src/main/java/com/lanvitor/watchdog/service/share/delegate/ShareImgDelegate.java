/*
 * Shows a three-column grid of images for a share form, combining paths handed in through
 * setImageLocalList with photos chosen in a picker, which allows only MAX_COUNT_IMG minus the
 * given paths. An add footer and each image item open the picker; the footer is removed when the
 * grid is full and restored when an item is deleted from a full grid. On intercept every image
 * path is uploaded, and the returned URLs go to the chain as one bean under the title or a default
 * string. buildContentView must run first, since it sets mContext, the adapter and the views.
 */
package com.lanvitor.watchdog.service.share.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanvitor.plugincenter.component_lib.picker.PickerStart;
import com.lanvitor.plugincenter.component_lib.picker.activity.PickerActivity;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;
import com.lanvitor.plugincenter.component_lib.recyclerview.adapter.BaseRVAdapter;
import com.lanvitor.plugincenter.component_lib.util.CollectionUtils;
import com.lanvitor.plugincenter.component_lib.util.SizeUtils;
import com.lanvitor.plugincenter.engine_lib.callback.IUploadCallback;
import com.lanvitor.plugincenter.engine_lib.entity.MarkDownEditBean;
import com.lanvitor.plugincenter.engine_lib.upload.UploaderFactory;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.share.ShareFragment;
import com.lanvitor.watchdog.service.share.decoration.ShareItemDecoration;
import com.lanvitor.watchdog.service.share.foot.ShareAddFoot;
import com.lanvitor.watchdog.service.share.item.ShareImgItem;

import java.util.ArrayList;
import java.util.List;

public class ShareImgDelegate implements ShareDelegate {

    /**
     * Used both as the grid's span count and as the limit on given plus picked images.
     */
    private static final int MAX_COUNT_IMG = 3;

    private TextView titleTxt;
    private RecyclerView imgRv;
    private ShareAddFoot addFoot;
    private BaseRVAdapter<ShareImgItem> imgRvAdapter;
    private List<String> mLocalList = new ArrayList<>();//传递过来的图片路径
    private List<PhotoBean> mPhotoList;//图片选择器选的图片集合
    private String mTitle;

    @Override
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Null or empty input keeps the current list; otherwise it replaces it. Call this before
     * buildContentView for the items to show at once.
     */
    public void setImageLocalList(List<String> imageLocalList) {
        if (CollectionUtils.isNotEmpty(imageLocalList)) {
            mLocalList.clear();
            mLocalList.addAll(imageLocalList);
        }
    }

    private Context mContext;

    @Override
    public void buildContentView(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plugiu_layout_share_img, parent, false);
        imgRv = view.findViewById(R.id.share_img_imgRv);
        titleTxt = view.findViewById(R.id.share_img_title);
        if (TextUtils.isEmpty(mTitle)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(mTitle + ":");
        }
        imgRvAdapter = new BaseRVAdapter<>();
        imgRv.setLayoutManager(new StaggeredGridLayoutManager(MAX_COUNT_IMG, StaggeredGridLayoutManager.VERTICAL));
        ShareItemDecoration decoration = new ShareItemDecoration(SizeUtils.dp2px(mContext, 3.0F), SizeUtils.dp2px(mContext, 5.0F), SizeUtils.dp2px(mContext, 5.0F), false);
        imgRv.addItemDecoration(decoration);
        imgRv.setAdapter(imgRvAdapter);
        // The footer is added before the items so setImgItemList can drop it straight away when
        // the given paths already fill the grid.
        addImageFoot();
        if (CollectionUtils.isNotEmpty(mLocalList)) {
            setImgItemList();
        }
        // Tapping any image also opens the picker, the same as the footer does.
        imgRvAdapter.setOnItemViewClickListener(new BaseRVAdapter.OnItemViewClickListener<ShareImgItem>() {
            @Override
            public void onItemViewClick(ShareImgItem item, int extra, int id) {
                startPicker();
            }
        });

        parent.addView(view);
    }

    @Override
    public void intercept(final ShareDelegateChain chain) {
        // An empty image set stops the chain with an error; otherwise all paths, given ones first,
        // are uploaded in one call.
        if (CollectionUtils.isEmpty(getAllPhotoList())) {
            chain.onError("图片为空~~~");
            return;
        } else {
            List<String> tempList = new ArrayList<>();
            for (PhotoBean bean : getAllPhotoList()) {
                tempList.add(bean.getPath());
            }
            chain.onProgress("上传图片中");
            UploaderFactory.uploader().uploadFileList(tempList, new IUploadCallback() {
                @Override
                public void onUploadSuccess(List<String> imgUrlList) {
                    Log.i(ShareFragment.TAG, "onUploadSuccess so noticeWithMarkdown --");
                    // Only a successful upload advances the chain; a failure calls onError and
                    // stops it. The bean's data is the URL list, titled mTitle or a string
                    // resource when mTitle is empty.
                    MarkDownEditBean bean = new MarkDownEditBean.Builder<>()
                            .title(TextUtils.isEmpty(mTitle) ? mContext.getString(R.string.component_share_notice_default_img_title) : mTitle)
                            .data(imgUrlList)
                            .build();
                    chain.next(bean);
                }

                @Override
                public void onUploadFailed(String errorCode, String errorMsg) {
                    Log.e(ShareFragment.TAG, "onUploadFailed errorCode=" + errorCode + "; errorMsg=" + errorMsg);
                    chain.onError("图片上传错误~~~");
                }
            });
        }
    }

    /**
     * Builds a new list on each call: given paths wrapped as PhotoBeans come first, then the
     * picked photos themselves; for example, 1 path and 2 picks give 3 entries.
     */
    private List<PhotoBean> getAllPhotoList() {
        List<PhotoBean> photoList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(mLocalList)) {
            for (String url : mLocalList) {
                PhotoBean photoBean = new PhotoBean();
                photoBean.setPath(url);
                photoBean.setId("-100");
                photoList.add(photoBean);
            }
        }
        if (CollectionUtils.isNotEmpty(mPhotoList)) {
            photoList.addAll(mPhotoList);
        }
        return photoList;
    }


    /**
     * Each call creates a new footer and keeps it in addFoot so setImgItemList can later remove
     * it.
     */
    private void addImageFoot() {
        addFoot = new ShareAddFoot("");
        imgRvAdapter.addFootView(addFoot);
        addFoot.setActionListener(new ShareAddFoot.ActionListener() {
            @Override
            public void onAdd() {
                startPicker();
            }
        });
    }

    private void startPicker() {
        // Only the picker is capped: with 1 given path up to 2 photos can be picked, and with 3 or
        // more given paths the picker does not open.
        int count = MAX_COUNT_IMG - mLocalList.size();
        if (count < 1) {
            return;
        }
        PickerStart.newBuilder(mContext)
                .maxChoose(count)
                .chooseList(mPhotoList)
                .listener(new PickerActivity.PickerListener() {
                    @Override
                    public void onDone(List<PhotoBean> newPhotoList) {
                        // The picker result replaces the previous picks entirely rather than
                        // adding to them, and then the grid is rebuilt.
                        mPhotoList = newPhotoList;
                        setImgItemList();
                    }
                })
                .start();
    }

    private void setImgItemList() {
        // With no images it returns and leaves the adapter's items as they are.
        if (CollectionUtils.isEmpty(getAllPhotoList())) {
            return;
        }
        List<ShareImgItem> imgItemList = new ArrayList<>();
        for (final PhotoBean photoBean : getAllPhotoList()) {
            ShareImgItem imgItem = new ShareImgItem(photoBean);
            imgItem.setActionListener(new ShareImgItem.ActionListener() {
                @Override
                public void onDel(int position) {
                    // The count is read before removal: deleting from a full grid of 3 means the
                    // footer was dropped earlier, so a new one is added back.
                    int totalCount = imgRvAdapter.getAllItemList().size();
                    removePhoto(photoBean);
                    imgRvAdapter.removeItemView(position);
                    if (totalCount == MAX_COUNT_IMG) {
                        addImageFoot();
                    }
                }
            });
            imgItemList.add(imgItem);
        }
        imgRvAdapter.setItemViewList(imgItemList);
        // A full grid hides the footer; addFoot is nulled so this branch runs only once per
        // footer.
        if (imgRvAdapter.getAllItemList().size() >= MAX_COUNT_IMG) {
            if (addFoot != null) {
                imgRvAdapter.removeFootView(addFoot);
                addFoot = null;
            }
        }
    }


    /**
     * Given paths are removed by string value, and picked photos by equals on the same bean object
     * that getAllPhotoList took from mPhotoList.
     */
    private void removePhoto(PhotoBean bean) {
        if (CollectionUtils.isNotEmpty(mLocalList)) {
            mLocalList.remove(bean.getPath());
        }
        if (CollectionUtils.isNotEmpty(mPhotoList)) {
            mPhotoList.remove(bean);
        }
    }

}
