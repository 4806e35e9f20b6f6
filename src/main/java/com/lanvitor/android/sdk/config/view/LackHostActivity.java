/*
 * Shows two tabbed pages of ModuleHost groups read from the launching Intent, one from
 * EXTRA_LACK_DEBUG and one from EXTRA_LACK_RELEASE. setupView builds a RecyclerView page for each
 * list and backs it with a HostAdapter. It then hands both pages to a ViewPager whose
 * ListHostAdapter supplies the tab titles. The page order in mViews must match the title order in
 * ListHostAdapter.
 */
package com.lanvitor.android.sdk.config.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanvitor.android.sdk.config.R;
import com.lanvitor.android.sdk.config.model.ModuleHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查问题
 */
public class LackHostActivity extends AppCompatActivity {

  /**
   * These Intent extra keys are read with getParcelableArrayListExtra, so the caller puts
   * ArrayLists of ModuleHost under them.
   */
  public static final String EXTRA_LACK_DEBUG   = "EXTRA_LACK_DEBUG";
  public static final String EXTRA_LACK_RELEASE = "EXTRA_LACK_RELEASE";

  private List<ModuleHost> mLackModuleHostDebugList;
  private List<ModuleHost> mLackModuleHostReleaseList;
  private TabLayout        mTlHost;
  private ViewPager        mVpHost;
  private List<View>       mViews = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lack_host);
    setupView();
  }

  private void setupView() {
    mLackModuleHostDebugList = getIntent().getParcelableArrayListExtra(EXTRA_LACK_DEBUG);
    mLackModuleHostReleaseList = getIntent().getParcelableArrayListExtra(EXTRA_LACK_RELEASE);
    mTlHost = (TabLayout) findViewById(R.id.tl_host);
    mVpHost = (ViewPager) findViewById(R.id.vp_host);
    // The TabLayout is linked before the pager has an adapter; its tabs are built from the
    // adapter's page titles once setAdapter runs below.
    mTlHost.setupWithViewPager(mVpHost);
    //Debug 一栏
    View        debugList  = LayoutInflater.from(this).inflate(R.layout.list_host_header, null,
                                                               false);
    // Each page's RecyclerView is found in a view inflated without a parent; ListHostAdapter
    // attaches that view to the ViewPager in instantiateItem.
    RecyclerView rvDebug    = debugList.findViewById(R.id.rv_host);
    rvDebug.setLayoutManager(new LinearLayoutManager(this));
    HostAdapter  hostAdapter = new HostAdapter();
    hostAdapter.setData(mLackModuleHostDebugList);
    rvDebug.setAdapter(hostAdapter);
    //Release 一栏
    View        releaseList     = LayoutInflater.from(this).inflate(R.layout.list_host_header, null,
                                                                   false);
    RecyclerView rvRelease       = releaseList.findViewById(R.id.rv_host);
    rvRelease.setLayoutManager(new LinearLayoutManager(this));
    HostAdapter  hostReleaseAdapter = new HostAdapter();
    // When the release extra is absent, setData is skipped and the adapter's data stays null, so
    // that page shows no rows.
    if (mLackModuleHostReleaseList != null) {
      hostReleaseAdapter.setData(mLackModuleHostReleaseList);
    }
    rvRelease.setAdapter(hostReleaseAdapter);

    // Debug is added first and release second, matching titles 0 and 1 in ListHostAdapter.
    mViews.add(debugList);
    mViews.add(releaseList);
    ListHostAdapter debugAdapter = new ListHostAdapter(mViews);
    mVpHost.setAdapter(debugAdapter);
  }

  static class ListHostAdapter extends PagerAdapter {

    /**
     * Indexed by page position, so it needs at least as many entries as the view list; a third
     * page would have no title.
     */
    private String[] mTitles = new String[]{"测试环境", "线上环境"};
    private List<View> mViews;

    public ListHostAdapter(List<View> views) {
      mViews = views;
    }

    @Override
    public int getCount() {
      return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Pages are created once and reused: each is added to the container here and removed in
      // destroyItem. The view itself is returned as the key object, which is why isViewFromObject
      // compares by identity.
      container.addView(mViews.get(position));
      return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(mViews.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mTitles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }
}
