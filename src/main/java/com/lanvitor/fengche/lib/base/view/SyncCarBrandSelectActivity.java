/*
 * Shows a three-level car picker: a brand list with sticky letter headers, then series and model
 * panels that take part of the screen width. onCreate wires the views, adapters and presenter in a
 * fixed order, and the presenter does the loading and selection work through the getters of
 * ISyncCarBrand.View. EventBus events are handled only between onStart and onStop, and each one is
 * passed straight to the presenter. Scrolling the brand list closes any open series and model
 * panels and resets the selection and title.
 */
package com.lanvitor.fengche.lib.base.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.SyncCarBrandAdapter;
import com.lanvitor.fengche.lib.base.adapter.SyncCarModelAdapter;
import com.lanvitor.fengche.lib.base.adapter.SyncCarSeriesAdapter;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.event.BrandEvent;
import com.lanvitor.fengche.lib.base.event.RefreshCurBrandEvent;
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.event.SeriesEvent;
import com.lanvitor.fengche.lib.base.interfaces.base.ISyncCarBrand;
import com.lanvitor.fengche.lib.base.presenter.SyncCarBrandPresenter;
import com.lanvitor.fengche.lib.base.widget.BaseIndexBar;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

/**
 * 车系品牌选择
 */

public class SyncCarBrandSelectActivity extends FCBaseActivity implements ISyncCarBrand.View {

    private RecyclerView mRvBrand;
    private RecyclerView mRvSeries;
    private RecyclerView mRvModels;

    private BaseIndexBar mSiderBar;
    private TextView mTipLetter;
    private EmptyLayout mBaseEmptyLayout;

    private SyncCarBrandAdapter mAdapterBrand;
    private SyncCarSeriesAdapter mAdapterSeries;
    private SyncCarModelAdapter mAdapterModel;

    private SyncCarBrandPresenter mPresener;

    private String mPreBrandCode = "";
    private String mPreSeriesCode = "";
    private String mPlatform = "";
    private int mEnterCode;

    /**
     * Order matters: getIntentData must run before the adapter setup, because the series adapter
     * and presenter are built with mEnterCode. handleAdapterBrand must run before
     * handleAdapterSeries, because it creates mAdapterSeries.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNormalTitle();
        setContentView(R.layout.baselib_activity_car_brand);

        initViewById();
        getIntentData();
        handleAdapterBrand();
        handleAdapterSeries();
        handleAdpaterModel();
        handlePresenter();
        mRvBrand.addOnScrollListener(new RvbrandScrollListener());
    }

    private void initViewById() {
        mTitleSubmit.setVisibility(View.GONE);
        mRvBrand = (RecyclerView) findViewById(R.id.baselib_rv_car_brand_brand);
        mBaseEmptyLayout = (EmptyLayout) findViewById(R.id.baselib_empty_layout);
        mRvSeries = (RecyclerView) findViewById(R.id.baselib_rv_car_brand_series);
        mRvModels = (RecyclerView) findViewById(R.id.baselib_rv_car_brand_model);
        mSiderBar = (BaseIndexBar) findViewById(R.id.baselib_car_brand_siderBar);
        mTipLetter = (TextView) findViewById(R.id.baselib_tv_car_brand_tipLetter);

        // The index bar starts hidden, and the presenter can reach it through getIndexBar.
        mSiderBar.setVisibility(View.GONE);

    }

    private void getIntentData() {
        // If the extra is missing, mPlatform becomes null, which replaces the "" default. A
        // missing enter type reads as 0.
        mPlatform = getIntent().getStringExtra(BaseLibConstant.PLATEFORM_NAME);
        mEnterCode = getIntent().getIntExtra(BaseLibConstant.CAR_BRAND_ENTERTYPE, 0);
    }

    private void handleAdapterBrand() {
        mRvBrand.setHasFixedSize(true);
        mRvBrand.setLayoutManager(new LinearLayoutManager(this));
        // The series adapter is created here rather than in handleAdapterSeries, so it exists
        // before that method sets it on mRvSeries.
        mAdapterSeries = new SyncCarSeriesAdapter(this,mEnterCode);
        mAdapterBrand = new SyncCarBrandAdapter(this);
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapterBrand);
        mRvBrand.addItemDecoration(headersDecor);
        mRvBrand.setAdapter(mAdapterBrand);
        // Only the whole-list onChanged callback clears the sticky header cache, so the letter
        // headers are rebuilt after a full data refresh.
        mAdapterBrand.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
    }

    private void handleAdapterSeries() {
        ViewGroup.LayoutParams layoutParams = mRvSeries.getLayoutParams();
        // The series panel is four fifths of the display width. For example, on a 1080 px wide
        // display it is 864 px.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        layoutParams.width = width;
        mRvSeries.setLayoutParams(layoutParams);
        mRvSeries.setHasFixedSize(true);
        mRvSeries.setLayoutManager(new LinearLayoutManager(this));
        mRvSeries.setAdapter(mAdapterSeries);
    }

    private void handleAdpaterModel() {
        mAdapterModel = new SyncCarModelAdapter();
        ViewGroup.LayoutParams layoutParams = mRvModels.getLayoutParams();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        // The model panel is three fifths of the series width. With 1080 px this gives 864 * 3 / 5
        // = 518 after integer division.
        width = width * 3 / 5;
        layoutParams.width = width;
        mRvModels.setLayoutParams(layoutParams);
        mRvModels.setHasFixedSize(true);
        mRvModels.setLayoutManager(new LinearLayoutManager(this));
        mRvModels.setAdapter(mAdapterModel);
    }

    private void handlePresenter() {
        mPresener = new SyncCarBrandPresenter(this);
        mPresener.setEnterCode(mEnterCode);
        // The previous brand and series codes are still "" at this point, because nothing in this
        // class assigns them.
        mPresener.setPreInfos(mPlatform,mPreBrandCode,mPreSeriesCode);
        // Starts the brand load. The presenter fills the lists through the adapter and view
        // getters below.
        mPresener.doLoadBrand();
    }

    @Override public void onStart() {
        // Registering in onStart and unregistering in onStop means events posted while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(BrandEvent event) {
        mPresener.selectBrand(event);
    }

    public void onEvent(SelectEvent selectEvent){
        mPresener.selectOver(selectEvent);
    }

    public void onEvent(SeriesEvent event) {
        mPresener.selectSeries(event);
    }

    public void onEvent(RefreshCurBrandEvent event){
        mPresener.refreshCurBrand(event);
    }

    @Override public RecyclerView getRvBrandView() {
        return mRvBrand;
    }

    @Override public RecyclerView getRvSeriesView() {
        return mRvSeries;
    }

    @Override public RecyclerView getRvModleView() {
        return mRvModels;
    }

    @Override public TextView getTipLetter() {
        return mTipLetter;
    }

    @Override public BaseIndexBar getIndexBar() {
        return mSiderBar;
    }

    @Override public EmptyLayout getEmptyView() {
        return mBaseEmptyLayout;
    }

    @Override public TextView getTvTitleView() {
        return mTitle;
    }

    @Override public SyncCarBrandAdapter getAdapterBrand() {
        return mAdapterBrand;
    }

    @Override public SyncCarSeriesAdapter getAdapterSeries() {
        return mAdapterSeries;
    }

    @Override public SyncCarModelAdapter getAdapterModel() {
        return mAdapterModel;
    }

    /**
     * Left empty. The presenter is created directly in handlePresenter and is never injected
     * through this method.
     */
    @Override public void setPresenter(ISyncCarBrand.Presenter presenter) {

    }

    class RvbrandScrollListener extends RecyclerView.OnScrollListener{

        /**
         * Any scroll of the brand list while the series panel is visible closes both side panels
         * and returns the screen to plain brand browsing.
         */
        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (mRvSeries.getVisibility() == View.VISIBLE) {
                // Moves from its own position to one panel width to the right, so both panels
                // slide off to the right over 200 ms. The same animation object is started on both
                // panels.
                TranslateAnimation animation = new TranslateAnimation(0,mRvSeries.getWidth(),0,0);
                animation.setDuration(200);
                mRvSeries.startAnimation(animation);
                mRvSeries.setVisibility(View.INVISIBLE);
                mRvModels.startAnimation(animation);
                mRvModels.setVisibility(View.INVISIBLE);
                // Clears the highlighted rows and the remembered previous brand and series, so the
                // next brand tap starts a fresh selection.
                mAdapterBrand.clearSelection();
                mAdapterSeries.clearSelection();
                mAdapterBrand.setPreBrand("");
                mAdapterSeries.setPreSeries("");
                mTitle.setText(R.string.baselib_car_assess_title_activity_car_brand);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
