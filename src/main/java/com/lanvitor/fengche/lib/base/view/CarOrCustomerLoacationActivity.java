/*
 * Picks a province and then a city for a car's or a customer's location, or for a price filter,
 * and returns the choice to the caller as activity result extras. initDatas builds the province
 * list and a city panel two-thirds of the screen wide, then asks CarLocationPresenter for
 * provinces, which answers through onProviceSuccess and onCitySuccess. Province, city and GPS
 * picks arrive as EventBus events while the activity is started. A province pick loads its cities
 * and slides the panel in; a city or GPS pick sets the result and finishes. CUSTOMER mode heads
 * the list with a GPS row, and PRICE mode adds nationwide and any-city rows.
 */
package com.lanvitor.fengche.lib.base.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lanvitor.android.sdk.fcprompt.dialog.widget.FCLoadingDialog;
import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.CityAdapter;
import com.lanvitor.fengche.lib.base.adapter.ProvinceAdapter;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.event.CityEvent;
import com.lanvitor.fengche.lib.base.event.GPSEvent;
import com.lanvitor.fengche.lib.base.event.ProvinceEvent;
import com.lanvitor.fengche.lib.base.interfaces.ICarLocation;
import com.lanvitor.fengche.lib.base.model.City;
import com.lanvitor.fengche.lib.base.model.Province;
import com.lanvitor.fengche.lib.base.presenter.CarLocationPresenter;
import com.lanvitor.fengche.lib.base.retrofit.StandRespI;
import com.lanvitor.fengche.lib.base.widget.BaseIndexBar;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 车辆|客户 所在地城市选择
 * <p/>
 * <p/>
 * 进入类型: 1. 车辆所在地 CAR;  2. 客户所在地 CUSTOMER; 3.车源价系列4 PRICE
 */
public class CarOrCustomerLoacationActivity extends FCBaseActivity implements ICarLocation {

    /**
     * Entry types are read from BaseLibConstant.CAR_OR_CUSTOMER_LOCATION_ENTER_TYPE and default to
     * CAR. CUSTOMER turns on the GPS row, and PRICE adds the nationwide and any-city rows.
     */
    public final static int CAR = 0;

    public final static int CUSTOMER = 1;

    public final static int PRICE = 2;

    /**
     * onProviceSuccess fills this list in place, and it is passed to the province adapter when the
     * adapter is created. In CUSTOMER mode the location callback later overwrites row 0.
     */
    private final List<Province> mProvinces = new ArrayList<>(40);

    private EmptyLayout mEmptyLayout;
    private FCLoadingDialog mLoadingDialog;

    private RecyclerView mRvProvince, mRvCity;
    private BaseIndexBar mSiderBar;
    private TextView mTvLetter;
    private ProvinceAdapter mAdapterProvince;
    private CityAdapter mAdapterCity;

    private LinearLayoutManager mProvinceManager;

    private CarLocationPresenter mPresenter;  // Presenter层引用

    private LocationHelper mLocationHelper = null;  // 定位助手

    private String mProvince = "";

    private String mCity;

    private String mProvinceCode = "";

    /**
     * Holds the first list position of each header letter, used by the side index bar to jump; for
     * example, groups #, A, A, B give {#:0, A:1, B:3}.
     */
    private Map<Character, Integer> mProvinceIndex = new ArrayMap<>(27);

    /**
     * Maps each province code to its list position; when codes repeat, the last position wins.
     */
    private Map<String,Integer> mProvinceCodeIndex = new ArrayMap<>(40);

    private int mEnterType; // 进入类型

    private boolean hasGPSLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableNormalTitle();
        setContentView(R.layout.baselib_activity_car_location);

        assignViews();
        initDatas();
    }

    private void assignViews() {
        mTitleSubmit.setVisibility(View.GONE);

        mRvProvince = (RecyclerView) findViewById(R.id.baselib_rv_province);
        mRvCity = (RecyclerView) findViewById(R.id.baselib_rv_city);
        mSiderBar = (BaseIndexBar) findViewById(R.id.baselib_ib_location);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.base_empty_layout);
        mTvLetter = (TextView) findViewById(R.id.baselib_tv_tipLetter);

        mSiderBar.setVisibility(View.GONE);
    }

    private void initDatas() {
        mPresenter = new CarLocationPresenter(this);
        mEnterType = getIntent().getIntExtra(BaseLibConstant.CAR_OR_CUSTOMER_LOCATION_ENTER_TYPE, CAR);

        // Only CUSTOMER mode gets GPS, and the location helper is fetched only then; otherwise
        // mLocationHelper stays null and getLocationInfo does nothing.
        hasGPSLocation = mEnterType == CUSTOMER ? true : false;

        if (hasGPSLocation) {
            mLocationHelper = LocationHelper.getInstance(this);
        }

        mLoadingDialog = new FCLoadingDialog(this);

        mAdapterProvince = new ProvinceAdapter(this, mProvinces, hasGPSLocation);
        mRvProvince.setHasFixedSize(true);
        mProvinceManager = new LinearLayoutManager(this);
        mRvProvince.setLayoutManager(mProvinceManager);
        mRvProvince.setAdapter(mAdapterProvince);

        // 标题头部, 用于省份快速滑动
        final StickyRecyclerHeadersDecoration mProvinceHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapterProvince);
        mRvProvince.addItemDecoration(mProvinceHeadersDecor);

        mAdapterProvince.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mProvinceHeadersDecor.invalidateHeaders();
            }
        });

        mAdapterCity = new CityAdapter(this);
        mAdapterCity.setEnterType(mEnterType);
        mRvCity.setHasFixedSize(true);
        mRvCity.setLayoutManager(new LinearLayoutManager(this));
        mRvCity.setAdapter(mAdapterCity);

        // 标题头部，用于城市滑动
        final StickyRecyclerHeadersDecoration cityHeadersDecor = new StickyRecyclerHeadersDecoration(mAdapterCity);
        mRvCity.addItemDecoration(cityHeadersDecor);

        mAdapterCity.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                cityHeadersDecor.invalidateHeaders();
            }
        });

        // 设置城市选择面板占屏幕宽度2/3
        ViewGroup.LayoutParams cityParams = mRvCity.getLayoutParams();
        // The city panel width is 2/3 of the display width; on a 1080 px screen that is 720 px.
        cityParams.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
        mRvCity.setLayoutParams(cityParams);


        // 由省份滑动切换触发
        mRvProvince.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Scrolling the province list while cities are shown hides the city panel, slides
                // it right by its own width over 200 ms and clears the province highlight.
                if (mRvCity.getVisibility() == View.VISIBLE) {
                    mRvCity.setVisibility(View.INVISIBLE);

                    TranslateAnimation animation = new TranslateAnimation(0, mRvCity.getWidth(), 0, 0);
                    animation.setDuration(200);
                    mRvCity.startAnimation(animation);

                    mAdapterProvince.clearSelection();
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // Tapping the empty or error layout repeats the province request.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadProvinces();
            }
        });

        mEmptyLayout.showLoading();
        mPresenter.loadProvinces();  // 请求省份数据

    }

    // 省份选择事件
    public void onEvent(ProvinceEvent provinceEvent) {
        // Name and code are kept for the result built when a city is picked. The loading dialog
        // stays up until onCitySuccess or hideLoadingDialog dismisses it.
        mProvince = provinceEvent.getName();
        mProvinceCode = provinceEvent.getCode();
        mLoadingDialog.show();
        mPresenter.loadCitys(provinceEvent.getCode());
    }

    // 城市选择事件
    public void onEvent(CityEvent cityEvent) {
        mCity = cityEvent.getName();
        final Intent intent = new Intent();
        // car_location joins province and city with a space; for example, "浙江" and "杭州" give "浙江
        // 杭州".
        intent.putExtra("car_location", mProvince + " " + mCity);
        intent.putExtra("city_code", cityEvent.getCode());
        intent.putExtra("province_code", mProvinceCode);
        intent.putExtra("city_name", mCity);
        // In PRICE mode, picking the "全国" row sends an empty city code, and with no
        // province chosen the result names the province as "全国".
        if (TextUtils.isEmpty(cityEvent.getCode()) && mEnterType == PRICE && TextUtils.isEmpty(mProvince)) {
            mProvince = "全国";
        }
        // province_name gets the "全国" value set just above, but car_location was already written
        // with the earlier, empty province.
        intent.putExtra("province_name", mProvince);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // GPS定位事件
    public void onEvent(GPSEvent gpsEvent) {
        // A GPS pick returns only car_location with the located name; no province or city codes
        // are sent.
        Intent intent = new Intent();
        intent.putExtra("car_location", gpsEvent.getName());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }




    @Override
    public void onStart() {
        // Registered only between onStart and onStop, so the onEvent handlers fire only while the
        // activity is started; EventBus routes by the event's parameter type.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * These view callbacks let the presenter drive the empty layout and the loading dialog.
     */
    @Override
    public void showLoading() {
        mEmptyLayout.showLoading();
    }

    @Override
    public void showEmpty() {
        mEmptyLayout.showEmpty();
    }

    @Override
    public void showError() {
        mEmptyLayout.showError();
    }

    @Override
    public void hideEmpty() {
        mEmptyLayout.hide();
    }

    @Override
    public void hideLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onProviceSuccess(Response<StandRespI<List<Province>>> response) {
        // Expects a non-null body with data. The list is sorted in Province's natural order before
        // the extra rows are inserted, so those rows stay on top.
        List<Province> provinces = response.body().getData();
        Collections.sort(provinces);

        // Clears first, so a second successful load through the retry click replaces the list.
        mProvinces.clear();
        mProvinces.addAll(provinces);

        // The GPS row and the nationwide row both go to position 0 with group '#'. They never
        // appear together, because GPS is only for CUSTOMER and the nationwide row only for PRICE.
        if (hasGPSLocation) {
            Province gpsProvince = new Province();
            gpsProvince.setName("正在定位...");
            gpsProvince.setCode("0");
            gpsProvince.setGroup('#');
            mProvinces.add(0, gpsProvince);
        }

        if(mEnterType == PRICE) {
            Province allCityProvince = new Province();
            allCityProvince.setName("全国");
            allCityProvince.setCode("");
            allCityProvince.setGroup('#');
            mProvinces.add(0,allCityProvince);
        }

        mAdapterProvince.notifyDataSetChanged(); //更新列表

        // Location is requested after the rows are in place, because the callback overwrites
        // position 0 with its result.
        if (hasGPSLocation) {
            getLocationInfo();
        }

        // The index is rebuilt from the final list, extra rows included, so '#' maps to 0 when
        // such a row exists.
        generateProvinceIndex(mProvinces);

        mSiderBar.setIndexBarFilter(new BaseIndexBar.IIndexBarFilter() {
            @Override

            public void filterList(float eventY, int height, char selectLetter) {
                // The bar reports a letter. An unknown letter hides the tip; a known one shows it
                // and scrolls that letter's first province to the top of the list.
                Integer selectIndex = mProvinceIndex.get(selectLetter);
                if (selectIndex == null) {
                    //没有以Letter开头的省份
                    mTvLetter.setVisibility(View.GONE);
                } else {
                    mTvLetter.setVisibility(View.VISIBLE);
                    mTvLetter.setText(String.valueOf(selectLetter));
                    mProvinceManager.scrollToPositionWithOffset(selectIndex, 0);
                }
            }
        });

        mEmptyLayout.hide(); //data load success

    }

    /**
     * Walks the list once, keeping the first position seen for each group letter. The bar's
     * sections are set from that map before the bar is shown.
     */
    private void generateProvinceIndex(List<Province> provinces) {
        mProvinceIndex.clear();
        mProvinceCodeIndex.clear();

        for (int i = 0; i < provinces.size(); i++) {
            Province province = provinces.get(i);
            char group = province.getGroup();
            if (!mProvinceIndex.containsKey(group)) {
                mProvinceIndex.put(group, i);
            }

            mProvinceCodeIndex.put(province.getCode(),i);

        }
        mSiderBar.setSections(mProvinceIndex);
        mSiderBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCitySuccess(Response<StandRespI<List<City>>> response) {
        mLoadingDialog.dismiss();
        List<City> citys = response.body().getData();
        // A null or empty city list shows the empty layout instead of the panel.
        if (citys == null || citys.size() == 0) {
            mEmptyLayout.showEmpty(); //empty data
        } else {
            // In PRICE mode a "不限城市" row with an empty code is put first, so picking it sends an
            // empty city code. The list from the response must accept an insert at index 0.
            if(mEnterType == PRICE) {
                City cityEntity = new City();
                cityEntity.setCode("");
                cityEntity.setName("不限城市");
                citys.add(0, cityEntity);
            }
            mAdapterCity.setmProvinceName(mProvince);
            mAdapterCity.setItems(citys);

            mRvCity.setVisibility(View.VISIBLE);

            // Slides the panel in from the right, from its own width back to 0 over 200 ms.
            TranslateAnimation animation = new TranslateAnimation(mRvCity.getWidth(), 0, 0, 0);
            animation.setDuration(200);
            mRvCity.startAnimation(animation);
        }
    }

    /**
     * The result replaces row 0. An errorCode above 0 gives "定位失败" with code "-1"; otherwise the
     * row reads province and city joined by a space with code "1". Only that row is redrawn.
     */
    public void getLocationInfo() {
        if (mLocationHelper != null) {
            mLocationHelper.getLocationInfo(new LocationHelper.OnLocationListener() {
                @Override
                public void onGetLocation(int errorCode, String addrStr, String province, String city) {
                    final Province gpsProvince = new Province();
                    if (errorCode > 0) {
                        gpsProvince.setName("定位失败");
                        gpsProvince.setCode("-1");
                    } else {
                        gpsProvince.setName(province + " " + city);
                        gpsProvince.setCode("1");
                    }
                    mProvinces.set(0, gpsProvince);
                    mAdapterProvince.notifyItemChanged(0);
                }
            });
        }
    }

}
