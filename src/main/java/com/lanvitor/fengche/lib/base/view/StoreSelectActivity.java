/*
 * Two-pane store picker: a city list loaded by StoreSelectPresenter, and a shop pane that slides
 * in over it when a CityEvent arrives. A StoreEvent returns the chosen store to the caller.
 * onCreate sets up both lists with sticky headers, sizes the shop pane to three fifths of the
 * screen width, hides the pane whenever the city list scrolls, then starts loading. The presenter
 * reports back through the ICityAndShop callbacks. Events are handled only while the activity is
 * started, between onStart and onStop.
 */
package com.lanvitor.fengche.lib.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.CityAndShopAdapter;
import com.lanvitor.fengche.lib.base.adapter.ShopAdapter;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.event.CityEvent;
import com.lanvitor.fengche.lib.base.event.StoreEvent;
import com.lanvitor.fengche.lib.base.interfaces.ICityAndShop;
import com.lanvitor.fengche.lib.base.model.CityAndShops;
import com.lanvitor.fengche.lib.base.presenter.StoreSelectPresenter;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 门店选择器
 */
public class StoreSelectActivity extends FCBaseActivity implements ICityAndShop {

    /**
     * Passed to both adapters; ENTER_COMMON also adds a "不限门店" row. A missing extra defaults to 0,
     * which is ENTER_COMMON.
     */
    public static int ENTER_COMMON = 0;
    public static int ENTER_SPECIAL = 1;
    private CityAndShopAdapter mAdapterCityAndShops;
    private ShopAdapter mAdapterShop;
    private RecyclerView mRvCity;
    private RecyclerView mRvShops;
    private StoreSelectPresenter mPresenter;
    private EmptyLayout mEmptyLayout;

    private int mEnterType = -1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselib_activity_store_select);

        enableNormalTitle();
        initViewById();
        // Read before the adapters are built, because both adapters take the enter type in their
        // constructors.
        mEnterType = getIntent().getIntExtra(BaseLibConstant.CITY_SHOP_ENTERTYPE, 0);

        mAdapterCityAndShops = new CityAndShopAdapter(this, mEnterType);
        mRvCity.setHasFixedSize(true);
        mRvCity.setLayoutManager(new LinearLayoutManager(this));
        mRvCity.setAdapter(mAdapterCityAndShops);

        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(
            mAdapterCityAndShops);
        mRvCity.addItemDecoration(headersDecor);
        mAdapterCityAndShops.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        mAdapterShop = new ShopAdapter(mEnterType);
        mRvShops.setHasFixedSize(true);
        mRvShops.setLayoutManager(new LinearLayoutManager(this));
        final StickyRecyclerHeadersDecoration headersDecorS = new StickyRecyclerHeadersDecoration(
            mAdapterShop);
        mRvShops.addItemDecoration(headersDecorS);
        ViewGroup.LayoutParams mLayoutParams = mRvShops.getLayoutParams();
        // The shop pane's width is three fifths of the display width; a 1080 px wide display gives
        // 648 px.
        mLayoutParams.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 3 / 5;
        mRvShops.setLayoutParams(mLayoutParams);

        mAdapterShop.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                headersDecorS.invalidateHeaders();
            }
        });
        mRvShops.setAdapter(mAdapterShop);

        // Any scroll of the city list while shops are shown slides the pane right by its width
        // over 200 ms, clears the city selection and restores the title. INVISIBLE rather than
        // GONE keeps the pane laid out, so getWidth still gives the slide-in distance.
        mRvCity.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mRvShops.getVisibility() == View.VISIBLE) {
                    TranslateAnimation mHiddenAction = new TranslateAnimation(0, mRvShops.getWidth(), 0, 0);
                    mHiddenAction.setDuration(200);
                    mRvShops.startAnimation(mHiddenAction);
                    mRvShops.setVisibility(View.INVISIBLE);
                    mAdapterCityAndShops.clearSelection();
                    mTitle.setText("选择城市");
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mPresenter = new StoreSelectPresenter(this);
        // The loading state is shown before the request; tapping the empty layout later retries
        // the same load.
        mEmptyLayout.showLoading();
        mPresenter.doloadCitys();
    }

    private void initViewById() {
        // The submit button is hidden because a selection finishes through StoreEvent instead.
        mTitleSubmit.setVisibility(View.GONE);
        mRvCity = (RecyclerView) findViewById(R.id.baselib_rv_city_list);
        mRvShops = (RecyclerView) findViewById(R.id.baselib_rv_shop_list);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.base_empty_layout);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mPresenter.doloadCitys();
            }
        });
    }

    @Override public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(CityEvent cityEvent) {
        // The city code and name are set before the items, so the shop rows are built with the
        // current city.
        mAdapterShop.setmCityCode(cityEvent.getCode());
        mAdapterShop.setmCityName(cityEvent.getName());
        mAdapterShop.setItems(cityEvent.getShops());
        loadShopData();
    }

    /**
     * Makes the pane visible, then slides it in from its own width to 0 over 200 ms. If the pane
     * has never been laid out, getWidth is 0 and the slide has no distance.
     */
    private void loadShopData() {
        mTitle.setText("选择门店");
        mAdapterShop.setmEnableProg(false);
        mRvShops.setVisibility(View.VISIBLE);
        TranslateAnimation mHiddenAction =
            new TranslateAnimation(mRvShops.getWidth(), 0, 0, 0);
        mHiddenAction.setDuration(200);
        mRvShops.startAnimation(mHiddenAction);
    }

    public void onEvent(StoreEvent event) {
        // Returns store_id, store_name and city_code, all taken from the event, then closes the
        // picker.
        Intent intent = new Intent();
        intent.putExtra("store_id", event.getCode());
        intent.putExtra("store_name", event.getName());
        intent.putExtra("city_code", event.getCityCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override public void showLoading() {
        mEmptyLayout.showLoading();
    }

    /**
     * Deliberately empty; hiding is handled in onProviceSuccess.
     */
    @Override public void hideEmpty() {

    }

    @Override public void showEmpty() {
        mEmptyLayout.showEmpty();
    }

    @Override public void showError() {
        mEmptyLayout.showError();
    }

    @Override public void hideLoadingDialog() {

    }

    @Override
    public void onProviceSuccess(Response<StandRespI<List<CityAndShops>>> mCityAndShops) {
        if (mCityAndShops.body().getData() == null || mCityAndShops.body().getData().isEmpty()) {
            mEmptyLayout.showEmpty();
        }
        List<CityAndShops> mCityAndShopsList = new ArrayList<>();
        // In common mode a synthetic "不限门店" city with an empty code is placed first, so 5 fetched
        // cities give 6 rows.
        if (mEnterType == ENTER_COMMON) {
            CityAndShops mShops = new CityAndShops();
            mShops.setCity("不限门店");
            mShops.setCityCode("");
            mCityAndShopsList.add(0, mShops);
        }
        // Guarding against null data keeps addAll from receiving null when the response carries no
        // list.
        if (mCityAndShops.body().getData() != null) {
            mCityAndShopsList.addAll(mCityAndShops.body().getData());
        }
        mEmptyLayout.hide();
        mAdapterCityAndShops.setItems(mCityAndShopsList);
    }
}
