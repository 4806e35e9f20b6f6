/*
 * Lets the user pick a car in three steps (brand, then series, then model), shown as a full-width
 * brand list with two narrower side panels. onCreate builds the three lists and their adapters,
 * then hands control to CarBrandPresenter, which reaches the views and adapters through the
 * ICarBrand.View getters and starts by loading brands. Choices arrive as EventBus events between
 * onStart and onStop. Each handler first clears stale lower-level choices held here and in the
 * adapters, then forwards to the presenter. Scrolling the brand list while the series panel is
 * open closes both panels and drops the current selection.
 */
package com.lanvitor.fengche.lib.base.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.BrandAdapter;
import com.lanvitor.fengche.lib.base.adapter.ModelAdapter;
import com.lanvitor.fengche.lib.base.adapter.SeriesAdapter;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.event.BrandEvent;
import com.lanvitor.fengche.lib.base.event.RefreshCurBrandEvent;
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.event.SeriesEvent;
import com.lanvitor.fengche.lib.base.interfaces.ICarBrand;
import com.lanvitor.fengche.lib.base.presenter.CarBrandPresenter;
import com.lanvitor.fengche.lib.base.widget.BaseIndexBar;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

/**
 * 车辆品牌选择
 * 选择逻辑
 * 1. 车辆品牌选择，底部为3级滑动切换，若选择非上次选择的品牌，则清空下级选项；发生改变，通知选择下一级；上次已选车系，重新置为默认值
 * 2. 选择车系后，若车系发生改变，通知选择下一级
 * 3. 车型列表的列表选择状态作为最终选择
 *
 *
 * 进入途径:
 * 1. 正常 COMMON
 * 2. 评估车辆 ASSESS
 * 3. 车源筛选 ONSTORE
 * 4. 按店内车源编号搜索 BY_SHOPCODE
 */
public class CarBrandSelectActivity extends FCBaseActivity implements ICarBrand.View {

    /**
     * Entry modes are read from the intent extra BaseLibConstant.CAR_BRAND_ENTERTYPE. Only ASSESS
     * changes behaviour in this class, but the value is also passed to the series and model
     * adapters and to the presenter.
     */
    public static final int COMMON = 0;
    public static final int ASSESS = 1;
    public static final int ONSTORE = 2;
    public static final int BY_SHOPCODE = 3;

    private int mEnterCode;

    RecyclerView mRvBrand, mRvSeries, mRvModels;
    EmptyLayout mBaseEmptyLayout;
    TextView mTipLetter;
    BaseIndexBar mSiderBar;

    private CarBrandPresenter mPresener;
    private BrandAdapter mAdapterBrand;
    private SeriesAdapter mAdapterSeries;
    private ModelAdapter mAdapterModel;

    /**
     * Previously chosen codes start empty and are filled from the intent only in ASSESS mode, so
     * in other modes every brand or series event counts as a change.
     */
    private String mPreBrandCode = "";
    private String mPreSeriesCode = "";
    private String mPreModelCode = "";
    private String mAssessId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableNormalTitle();
        setContentView(R.layout.baselib_activity_car_brand);

        // Views must be bound after setContentView and before anything below touches the
        // RecyclerViews.
        initViewById();
        mEnterCode = getIntent().getIntExtra(BaseLibConstant.CAR_BRAND_ENTERTYPE, COMMON);

        mRvBrand.setHasFixedSize(true);
        mRvBrand.setLayoutManager(new LinearLayoutManager(this));
        mAdapterSeries = new SeriesAdapter(this, mEnterCode);
        mAdapterBrand = new BrandAdapter(this);
        mAdapterModel = new ModelAdapter(this, mEnterCode);

        // In ASSESS mode the caller passes the earlier brand, series and model codes so the
        // adapters can mark them. getStringExtra gives null for a missing key, and the TextUtils
        // checks in the event handlers treat null as empty.
        if (mEnterCode == ASSESS) {
            mPreBrandCode = getIntent().getStringExtra("car_brand");
            mPreSeriesCode = getIntent().getStringExtra("car_series");
            mPreModelCode = getIntent().getStringExtra("car_model");

            mAdapterBrand.setEnterCode(mEnterCode);
            mAdapterBrand.setPreBrand(mPreBrandCode);
            mAdapterSeries.setPreSeries(mPreSeriesCode);
            mAdapterModel.setPreModel(mPreModelCode);
        }

        final StickyRecyclerHeadersDecoration brandHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapterBrand);
        mRvBrand.addItemDecoration(brandHeadersDecor);
        mRvBrand.setAdapter(mAdapterBrand);
        // The decoration caches sticky headers, so each full data change must invalidate them or
        // stale group titles stay on screen.
        mAdapterBrand.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                brandHeadersDecor.invalidateHeaders();
            }
        });

        mRvSeries.setHasFixedSize(true);
        mRvSeries.setLayoutManager(new LinearLayoutManager(this));
        final StickyRecyclerHeadersDecoration seriesHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapterSeries);
        mRvSeries.addItemDecoration(seriesHeadersDecor);
        mRvSeries.setAdapter(mAdapterSeries);
        ViewGroup.LayoutParams seriesParams = mRvSeries.getLayoutParams();
        // The series panel takes 4/5 of the display width; on a 1080 px screen that is 864 px.
        seriesParams.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        mRvSeries.setLayoutParams(seriesParams);
        mAdapterSeries.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seriesHeadersDecor.invalidateHeaders();
            }
        });

        mPresener = new CarBrandPresenter(this);

        mRvModels.setHasFixedSize(true);
        mRvModels.setLayoutManager(new LinearLayoutManager(this));
        final StickyRecyclerHeadersDecoration modelHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapterModel);
        mRvModels.addItemDecoration(modelHeadersDecor);
        mRvModels.setAdapter(mAdapterModel);
        ViewGroup.LayoutParams modelParams = mRvModels.getLayoutParams();
        // The models panel is 3/5 of the series width, computed left to right in integer math:
        // 1080 * 4 / 5 = 864, * 3 = 2592, / 5 = 518 px, with the fraction dropped.
        modelParams.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5 * 3 / 5;
        mRvModels.setLayoutParams(modelParams);
        mAdapterModel.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                modelHeadersDecor.invalidateHeaders();
            }
        });

        mRvBrand.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll of the brand list while the series panel is open does four things: it
                // slides that panel right by its own width over 200 ms, hides both side panels,
                // clears the brand and series marks and restores the title. The same animation
                // object is started on both panels.
                if (mRvSeries.getVisibility() == View.VISIBLE) {

                    TranslateAnimation animation = new TranslateAnimation(0, mRvSeries.getWidth(), 0, 0);
                    animation.setDuration(200);
                    mRvSeries.startAnimation(animation);
                    mRvSeries.setVisibility(View.INVISIBLE);

                    mRvModels.startAnimation(animation);
                    mRvModels.setVisibility(View.INVISIBLE);

                    mAdapterBrand.clearSelection();
                    mAdapterSeries.clearSelection();

                    // Also drops the adapters' remembered brand and series, so the ASSESS
                    // preselection is not shown again after closing; the mPre*Code fields in this
                    // class keep their values.
                    mAdapterBrand.setPreBrand("");
                    mAdapterSeries.setPreSeries("");

                    mTitle.setText(R.string.baselib_car_assess_title_activity_car_brand);

                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Mode and prior codes must reach the presenter before doLoadBrand so the first load can
        // use them.
        mPresener.setEnterCode(mEnterCode);

        if (mEnterCode == ASSESS) {
            mPresener.setPreInfos(mPreBrandCode, mPreSeriesCode, mAssessId);
        }

        mPresener.doLoadBrand();
    }

    /**
     * 初始化控件
     */
    private void initViewById() {
        // The base title's submit button is hidden on this screen, and the index bar starts
        // hidden.
        mTitleSubmit.setVisibility(View.GONE);

        mRvBrand = (RecyclerView) findViewById(R.id.baselib_rv_car_brand_brand);
        mBaseEmptyLayout = (EmptyLayout) findViewById(R.id.baselib_empty_layout);

        mRvSeries = (RecyclerView) findViewById(R.id.baselib_rv_car_brand_series);
        mRvModels = (RecyclerView) findViewById(R.id.baselib_rv_car_brand_model);
        mSiderBar = (BaseIndexBar) findViewById(R.id.baselib_car_brand_siderBar);
        mTipLetter = (TextView) findViewById(R.id.baselib_tv_car_brand_tipLetter);
        mSiderBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop means the onEvent handlers run only
        // while the activity is started; EventBus picks the handler by the event's parameter type.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A first brand, or a brand other than the remembered one, makes the stored model and the
     * presenter's stored series stale. Both are reset before the presenter handles the new brand;
     * picking the same remembered brand again keeps them.
     */
    public void onEvent(BrandEvent brandEvent) {
        if (TextUtils.isEmpty(mPreBrandCode) || !TextUtils.equals(mPreBrandCode, brandEvent.getBrand().getCode())) {
            mPreModelCode = "";
            mPresener.resetPreSeries();
            mAdapterModel.setPreModel(mPreModelCode);
        }
        mPresener.selectBrand(brandEvent);

    }

    public void onEvent(SelectEvent model) {
        mPresener.selectOver(model);
    }

    /**
     * The same rule applies one level down: a first or different series clears the remembered
     * model in this class and in the model adapter before the presenter handles the series.
     */
    public void onEvent(SeriesEvent series) {
        // 优先清空上次的选择
        if(TextUtils.isEmpty(mPreSeriesCode) ||
                !TextUtils.equals(mPreSeriesCode,series.getSeries().getCode())) {
            mPreModelCode = "";
            mAdapterModel.setPreModel(mPreModelCode);
        }

        mPresener.selectSeries(series);
    }

    public void onEvent(RefreshCurBrandEvent refreshBrandEvent) {
        mPresener.refreshCurBrand(refreshBrandEvent);
    }

    /**
     * These getters are how the presenter reaches the views and adapters, so they return the
     * instances set up in onCreate.
     */
    @Override
    public RecyclerView getRvBrandView() {
        return mRvBrand;
    }

    @Override
    public RecyclerView getRvSeriesView() {
        return mRvSeries;
    }

    @Override
    public RecyclerView getRvModleView() {
        return mRvModels;
    }

    @Override
    public BrandAdapter getAdapterBrand() {
        return mAdapterBrand;
    }

    @Override
    public SeriesAdapter getAdapterSeries() {
        return mAdapterSeries;
    }

    @Override
    public ModelAdapter getAdapterModel() {
        return mAdapterModel;
    }

    @Override
    public TextView getTipLetter() {
        return mTipLetter;
    }

    @Override
    public BaseIndexBar getIndexBar() {
        return mSiderBar;
    }

    @Override
    public EmptyLayout getEmptyView() {
        return mBaseEmptyLayout;
    }

    @Override
    public TextView getTvTitleView() {
        return mTitle;
    }

    /**
     * The presenter is created directly in onCreate, so nothing is kept from this callback.
     */
    @Override
    public void setPresenter(ICarBrand.Presenter presenter) {
    }
}
