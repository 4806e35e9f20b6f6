/*
 * Groups a list of categorised pictures by type name and shows one pager tab per type, each
 * labelled with the type and its picture count. setupData reads the list and start tab from the
 * intent, then builds the map and the ordered key and title lists and hands them to PhotoAdapter.
 * The TabLayout is linked to the pager, and fragments report swipes through onPhotoSlide, which
 * rewrites the index/count title.
 */
package com.lanvitor.android.sdk.media.ui.picker;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.adapter.PhotoAdapter;
import com.lanvitor.android.sdk.media.model.CategoryPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类似Picture预览页面，提供左右滑动浏览功能
 */
public class PictureCategoryBrowserActivity extends AppCompatActivity implements PictureCategoryBrowserFragment.OnPhotoSlideListener {

    /**
     * Intent extra keys for the parcelable picture list and for the start tab index.
     */
    public static final String SC_PHOTO_LIST = "SC_PHOTO_LIST";
    public static final String SC_PHOTO_CURRENT_ITEM = "SC_PHOTO_CURRENT_ITEM";
    private static final String RC_CAMERA_AND_LOCATION = "RC_CAMERA_AND_LOCATION";
    private ImageView mIvBack; //头部返回按钮
    private TextView mTvTitle; //头部标题
    private TabLayout mTlPhoto; //分类导航
    private ViewPager mVpPhoto;
    private PhotoAdapter mPhotoAdapter;
    private List<CategoryPicture> mPhotoList;
    /**
     * Pictures per type name; mKeyList keeps the keys in first-seen order, and mTitleList holds
     * the tab label at the same index.
     */
    private Map<String, List<CategoryPicture>> mPhotoMap = new HashMap<>();
    private List<String> mKeyList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();
    private int mCurrentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_category_broswer);
        setupView();
        setupData();
    }

    private void setupView() {
        mIvBack = (ImageView) findViewById(R.id.photo_browser_iv_toolbar_back);
        mTvTitle = (TextView) findViewById(R.id.photo_browser_tv_toolbar_title);
        mTlPhoto = (TabLayout) findViewById(R.id.photo_browser_tl_photo);
        mVpPhoto = (ViewPager) findViewById(R.id.photo_browser_vp_photo);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void setupData() {
        Bundle data = getIntent().getExtras();
        mPhotoList = data.getParcelableArrayList(SC_PHOTO_LIST);
        mCurrentItem = getIntent().getIntExtra(SC_PHOTO_CURRENT_ITEM, 0);
        // When the list extra is absent, no adapter is set and only the tabs are linked.
        if (mPhotoList != null) {
            for (CategoryPicture suCheEntity : mPhotoList) {
                // Pictures with an empty type name appear in no tab. For input types A, B, A the
                // keys become [A, B], with A holding two pictures.
                if (!TextUtils.isEmpty(suCheEntity.getTypeName())) {
                    if (!mPhotoMap.containsKey(suCheEntity.getTypeName())) {
                        mKeyList.add(suCheEntity.getTypeName());
                        List<CategoryPicture> photoList = new ArrayList<>();
                        mPhotoMap.put(suCheEntity.getTypeName(), photoList);
                    }
                    mPhotoMap.get(suCheEntity.getTypeName()).add(suCheEntity);
                }
            }

            for (String key : mKeyList) {
                // The count in the label includes only pictures with a non-empty photo URL, so A
                // with two pictures, one lacking a URL, shows A(1).
                String keyName = key + "(" + getPhotoListSize(mPhotoMap.get(key)) + ")";
                mTitleList.add(keyName);
            }
            mPhotoAdapter = new PhotoAdapter(getSupportFragmentManager(), mPhotoMap, mKeyList, mTitleList);
            mVpPhoto.setAdapter(mPhotoAdapter);
            mVpPhoto.setCurrentItem(mCurrentItem);
            int size = 0;
            // Start title is 1 over the size of the start tab's list, with mCurrentItem used as an
            // index into mKeyList.
            if (mKeyList.size() > 0 && !TextUtils.isEmpty(mKeyList.get(mCurrentItem))) {
                List<CategoryPicture> itemKey = mPhotoMap.get(mKeyList.get(mCurrentItem));
                if (itemKey != null) {
                    size = itemKey.size();
                }
            }
            mTvTitle.setText("1" + "/" + size);
        }
        mTlPhoto.setupWithViewPager(mVpPhoto);
    }

    @Override
    public void onPhotoSlide(List<CategoryPicture> photoList, int position) {
        // Converts the zero-based position to a one-based title, so position 0 of 6 shows 1/6.
        int index = position + 1;
        mTvTitle.setText(index + "/" + photoList.size());
    }

    /**
     * Counts only entries with a non-empty photo URL and returns 0 for a null list.
     */
    private int getPhotoListSize(List<CategoryPicture> photoList) {
        int size = 0;
        if (photoList == null) {
            return 0;
        }
        for (CategoryPicture suCheEntity : photoList) {
            if (!TextUtils.isEmpty(suCheEntity.getPhotoUrl())) {
                size++;
            }
        }
        return size;

    }

    private void back() {
        finish();
    }
}
