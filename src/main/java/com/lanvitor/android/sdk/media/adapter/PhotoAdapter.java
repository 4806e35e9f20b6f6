package com.lanvitor.android.sdk.media.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvitor.android.sdk.media.model.CategoryPicture;
import com.lanvitor.android.sdk.media.ui.picker.PictureCategoryBrowserFragment;

import java.util.List;
import java.util.Map;

/**
 * One page per category of the category browser.
 */
public class PhotoAdapter extends FragmentStatePagerAdapter {
    private final Map<String, List<CategoryPicture>> photoMap;
    private final List<String> keys;
    private final List<String> titles;

    /**
     * keys and titles must match in length and order: page i shows keys[i] under titles[i].
     */
    public PhotoAdapter(FragmentManager manager, Map<String, List<CategoryPicture>> photoMap, List<String> keys, List<String> titles) {
        super(manager);
        this.photoMap = photoMap;
        this.keys = keys;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // A key missing from photoMap hands the fragment a null list; each call builds a fresh
        // fragment.
        return PictureCategoryBrowserFragment.newInstance(photoMap.get(keys.get(position)));
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
