package com.lanvitor.android.sdk.media.ui.picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.model.CategoryPicture;
import com.lanvitor.android.sdk.media.widget.PreviewViewPager;
import com.lanvitor.android.sdk.media.widget.photoview.PhotoView;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures of one category and tells the screen which one shows.
 */
public class PictureCategoryBrowserFragment extends Fragment {
    private static final String ARG_PHOTOS = "photos";

    public interface OnPhotoSlideListener {
        void onPhotoSlide(List<CategoryPicture> photoList, int position);
    }

    private final List<CategoryPicture> photos = new ArrayList<>();

    public static PictureCategoryBrowserFragment newInstance(List<CategoryPicture> photos) {
        PictureCategoryBrowserFragment fragment = new PictureCategoryBrowserFragment();
        Bundle bundle = new Bundle();
        // Copied into a new ArrayList, so adding or removing items in the caller's list later does
        // not reach the fragment.
        bundle.putParcelableArrayList(ARG_PHOTOS, new ArrayList<>(photos));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments set by newInstance; a fragment made any other way has none.
        List<CategoryPicture> all = getArguments().getParcelableArrayList(ARG_PHOTOS);
        // Rebuilt on each view creation. Pictures without an address are dropped, so page
        // positions count only the pictures shown.
        photos.clear();
        for (CategoryPicture picture : all) {
            if (!TextUtils.isEmpty(picture.getPhotoUrl())) {
                photos.add(picture);
            }
        }
        PreviewViewPager pager = new PreviewViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                PhotoView photoView = new PhotoView(parent.getContext());
                if (SCPicker.with().getImageLoader() != null) {
                    // The token is null when the SDK has no lazy pattern; otherwise the account's
                    // token goes to the loader with the address.
                    String token = Sdk.getLazyPattern() != null ? Sdk.getLazyPattern().getAccountInfo().getToken() : null;
                    SCPicker.with().getImageLoader().loadImage(parent.getContext(), photoView, photos.get(position).getPhotoUrl(), 0, token);
                }
                parent.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only an activity that implements the listener hears about slides, and it gets
                // the filtered list, so positions index that list.
                if (getActivity() instanceof OnPhotoSlideListener) {
                    ((OnPhotoSlideListener) getActivity()).onPhotoSlide(photos, position);
                }
            }
        });
        return pager;
    }
}
