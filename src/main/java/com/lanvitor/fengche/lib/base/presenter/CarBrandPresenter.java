/*
 * Drives a three-level car picker (brand, then the chosen brand's series, then the chosen series'
 * models), backed by BrandApi calls and the view's three RecyclerViews. doLoadBrand fetches
 * brands; in shop-code mode it uses the ERP instance with store, city, status and assessment taken
 * from the Intent. onResponseBrandCall builds a letter index for the side bar and fills the brand
 * list. selectBrand and selectSeries each fetch the next level, flatten it and slide that list in
 * from the right, scrolling to preset codes from setPreInfos when present. selectOver returns the
 * brand last recorded by refreshCurBrand to the calling Activity.
 */
package com.lanvitor.fengche.lib.base.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.android.sdk.fcprompt.dialog.widget.FCLoadingDialog;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.BrandAdapter;
import com.lanvitor.fengche.lib.base.adapter.ModelAdapter;
import com.lanvitor.fengche.lib.base.adapter.SeriesAdapter;
import com.lanvitor.fengche.lib.base.event.BrandEvent;
import com.lanvitor.fengche.lib.base.event.RefreshCurBrandEvent;
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.event.SeriesEvent;
import com.lanvitor.fengche.lib.base.interfaces.ICarBrand;
import com.lanvitor.fengche.lib.base.model.Brand;
import com.lanvitor.fengche.lib.base.model.BrandItem;
import com.lanvitor.fengche.lib.base.retrofit.ResponseError;
import com.lanvitor.fengche.lib.base.retrofit.RetrofitFactory;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;
import com.lanvitor.fengche.lib.base.service.BrandApi;
import com.lanvitor.fengche.lib.base.view.CarBrandSelectActivity;
import com.lanvitor.fengche.lib.base.widget.BaseIndexBar;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Context passed in must be an Activity that also implements ICarBrand.View, because it is
 * cast to both types and every widget is read from it at construction.
 */
public class CarBrandPresenter implements ICarBrand.Presenter {

    private Context mContext;
    private BrandApi mBrandService;
    private final ICarBrand.View mView;
    /**
     * Compared with CarBrandSelectActivity.COMMON and BY_SHOPCODE; those two codes add a leading
     * "no limit" row at every level, and BY_SHOPCODE also switches the brand request to the ERP
     * service.
     */
    private int mEnterCode;
    private String mPreBrand;
    private String mPreSeries;
    private String mAssessId;
    private String brandCode;
    private String mShopCode;
    private String mCityCode;
    private String mStatus;
    /**
     * Maps an index letter to the list position of the first brand with that letter; the side
     * index bar reads it to decide where to scroll.
     */
    private Map<Character, Integer> mIndex = new ArrayMap<>(27);
    /**
     * Maps brand code to position in the final brand list, including the leading row, so a preset
     * brand code can be scrolled to.
     */
    private Map<String, Integer> mBrandCodeIndex = new ArrayMap<>(27);
    private Map<String, Integer> mSeriesCodeIndex = new ArrayMap<>(27);
    /**
     * Lets the first selectBrand keep the series preset from setPreInfos; every later brand
     * selection clears it, so the preset only applies to the first series list.
     */
    private boolean isFirst = true;

    private FCLoadingDialog mLoadingDialog;
    private EmptyLayout mBaseEmptyLayout;
    private RecyclerView mRvBrand, mRvSeries, mRvModels;
    private BaseIndexBar mCarIndexBar;
    private BrandAdapter mAdapterBrand;
    private SeriesAdapter mAdapterSeries;
    private ModelAdapter mAdapterModel;
    private Brand mCurCarBrand;
    private TextView mTipLetter;

    /**
     * The view registers this presenter and the widgets are cached here, so the view must already
     * have built its adapters and RecyclerViews before construction.
     */
    public CarBrandPresenter(Context context) {
        mContext = context;

        mView = (ICarBrand.View) mContext;
        mView.setPresenter(this);

        mLoadingDialog = new FCLoadingDialog(context);

        initDataFromAc();
    }

    @Override
    public void start() {


    }

    public void setEnterCode(int code) {
        mEnterCode = code;
    }

    /**
     * Preset codes used after loading to scroll the brand and series lists to those items;
     * doLoadBrand in shop-code mode overwrites assessId from the Intent.
     */
    public void setPreInfos(String brandCode, String seriesCode, String assessId) {
        mPreBrand = brandCode;
        mPreSeries = seriesCode;
        mAssessId = assessId;
    }

    public void resetPreSeries() {
        mPreSeries = "";
    }

    private void initDataFromAc() {
        brandCode = ((Activity) mContext).getIntent().getStringExtra("on_store_plateform_code");

        mAdapterBrand = mView.getAdapterBrand();
        mAdapterSeries = mView.getAdapterSeries();
        mAdapterModel = mView.getAdapterModel();
        mRvBrand = mView.getRvBrandView();
        mRvSeries = mView.getRvSeriesView();
        mRvModels = mView.getRvModleView();
        mTipLetter = mView.getTipLetter();

        mBaseEmptyLayout = mView.getEmptyView();
        // Tapping the empty or error layout retries the brand request.
        mBaseEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLoadBrand();
            }
        });

        mCarIndexBar = mView.getIndexBar();
    }

    /**
     * Each brand name is expected as "<letter> <name>": the first character of the first token
     * becomes the index and the second token becomes the display name, e.g. "A Audi" gives index
     * 'A' and name "Audi", and "# 不限品牌" gives '#'. A name with no space-separated second token
     * makes names[1] throw.
     */
    private void generateBrandsIndex(List<Brand> brands) {
        mBrandCodeIndex.clear();
        for (int i = 0; i < brands.size(); i++) {
            Brand brand = brands.get(i);
            String[] names = brand.getName().split(" ");
            char index = names[0].charAt(0); // 首字母

            // Only the first position per letter is kept, e.g. "#…", "A Audi", "A Acura", "B BMW"
            // yields '#'→0, 'A'→1, 'B'→3.
            if (!mIndex.containsKey(index)) {
                mIndex.put(index, i);
            }
            brand.setIndex(index);
            brand.setName(names[1]);

            mBrandCodeIndex.put(brand.getCode(), i);
        }
        mCarIndexBar.setSections(mIndex);
        mCarIndexBar.setVisibility(View.VISIBLE);
    }

    /**
     * Positions are taken from the flattened list after the leading row is added, so they match
     * adapter positions directly.
     */
    private void generateSeriesCodeIndex(List<Brand> brands) {
        mSeriesCodeIndex.clear();
        for (int i = 0; i < brands.size(); i++) {
            Brand brand = brands.get(i);
            mSeriesCodeIndex.put(brand.getCode(), i);
        }

    }


    private void showLoading() {
        mLoadingDialog.show();
    }

    private void hideLoading() {
        mLoadingDialog.dismiss();
    }

    public void refreshCurBrand(RefreshCurBrandEvent event) {
        mCurCarBrand = event.mBrand;
    }

    /**
     * Attaches the brand last set by refreshCurBrand (null if it was never called), returns the
     * event as the "car_type" extra with RESULT_OK, and closes the Activity.
     */
    public void selectOver(SelectEvent event) {
        Intent intent = new Intent();
        event.setBrand(mCurCarBrand);
        intent.putExtra("car_type", event);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);

        ((Activity) mContext).finish();
    }

    public void selectBrand(BrandEvent event) {
        showLoading();

        // The first call keeps mPreSeries so the first series list can scroll to the preset
        // series.
        if (!isFirst) {
            mPreSeries = "";
        } else {
            isFirst = false;
        }

        final Brand brand = event.getBrand();
        mBrandService = RetrofitFactory.getInstance().create(BrandApi.class);
        mBrandService.getSeriesList(brand.getCode()).enqueue(new Callback<StandRespS<List<BrandItem>>>() {

            @Override
            public void onResponse(Call<StandRespS<List<BrandItem>>> call, Response<StandRespS<List<BrandItem>>> response) {
                hideLoading();

                // A null ResponseError means success; an empty or null data list returns with the
                // dialog already hidden and the series list left as it was.
                if (null == StandRespS.parseResponse(response)) {
                    List<BrandItem> items = response.body().getData();
                    if (items == null || items.isEmpty()) {
                        return;
                    }

                    mView.getTvTitleView().setText(R.string.baselib_car_assess_title_activity_car_series);

                    List<Brand> flatBrands = new ArrayList<>();
                    // Enter codes COMMON and BY_SHOPCODE add a leading "no limit" row with an empty code.
                    if (mEnterCode == CarBrandSelectActivity.COMMON || mEnterCode == CarBrandSelectActivity.BY_SHOPCODE) {
                        Brand allBrand = new Brand();
                        allBrand.setName("不限车系");
                        allBrand.setCode("");
                        flatBrands.add(0, allBrand);
                    }
                    // Groups are flattened into one list; each series takes its group's title and
                    // an index digit from the group's 1-based position, e.g. the second group's
                    // series all get '2'.
                    for (int i = 0; i < items.size(); i++) {
                        BrandItem brandItem = items.get(i);
                        final List<Brand> brands = brandItem.getItem();
                        for (Brand bs : brands) {
                            bs.setTitle(brandItem.getTitle());
                            bs.setIndex(Character.forDigit(i + 1, 10));
                            flatBrands.add(bs);
                        }
                    }
                    // The old selection is cleared and the code index rebuilt before the new items
                    // are set, so positions never refer to the previous brand's series.
                    mAdapterSeries.clearSelection();

                    generateSeriesCodeIndex(flatBrands);

                    mAdapterSeries.setItems(flatBrands, brand);
                    mRvSeries.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(mPreSeries) &&
                            mSeriesCodeIndex.get(mPreSeries) != null) {
                        // Scrolls to the target position minus up to two rows so one or two rows
                        // stay visible above it: position 1 goes to 0, 5 goes to 3, and 0 stays 0.
                        mRvSeries.getLayoutManager().scrollToPosition(mSeriesCodeIndex.get(mPreSeries) == 1 ?
                                mSeriesCodeIndex.get(mPreSeries) - 1 :
                                mSeriesCodeIndex.get(mPreSeries) >= 2 ?
                                        mSeriesCodeIndex.get(mPreSeries) - 2 :
                                        mSeriesCodeIndex.get(mPreSeries));
                    }

                    // Slides the list in from its own width on the right to x = 0 over 200 ms.
                    TranslateAnimation animation = new TranslateAnimation(mRvSeries.getWidth(), 0, 0, 0);
                    animation.setDuration(200);
                    mRvSeries.startAnimation(animation);

                } else {
                    Toast.makeText(mContext, "服务器开小差了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandRespS<List<BrandItem>>> call, Throwable t) {
                hideLoading();
                Toast.makeText(mContext, "服务器开小差了", Toast.LENGTH_SHORT).show();

            }
        });

        // Runs right after enqueue, before any response, so models of the previously chosen series
        // are hidden as soon as a new brand is chosen.
        mRvModels.setVisibility(View.GONE);

    }

    public void selectSeries(SeriesEvent event) {
        showLoading();

        final Brand brand = event.getSeries();
        mBrandService = RetrofitFactory.getInstance().create(BrandApi.class);
        mBrandService.getModelList(brand.getCode()).enqueue(new Callback<StandRespS<List<Brand>>>() {
            @Override
            public void onResponse(Call<StandRespS<List<Brand>>> call, Response<StandRespS<List<Brand>>> response) {
                hideLoading();

                if (null == StandRespS.parseResponse(response)) {
                    final List<Brand> items = response.body().getData();
                    if (items == null || items.isEmpty()) {
                        return;
                    }

                    mView.getTvTitleView().setText(R.string.baselib_car_assess_title_activity_car_model);
                    List<Brand> flatItems = new ArrayList<>();
                    if (mEnterCode == CarBrandSelectActivity.COMMON || mEnterCode == CarBrandSelectActivity.BY_SHOPCODE) {
                        Brand allBrand = new Brand();
                        allBrand.setName("不限车型");
                        allBrand.setCode("");
                        flatItems.add(0, allBrand);
                    }
                    // Models are added in reverse response order while each keeps an index from
                    // its original 1-based position, e.g. three models appear as items 3, 2, 1
                    // with indexes '3', '2', '1'.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        Brand subBrand = items.get(i);
                        subBrand.setTitle(subBrand.getName());
                        subBrand.setIndex(Character.forDigit(i + 1, 10));
                        flatItems.add(subBrand);
                    }
                    mAdapterModel.setItems(flatItems, brand);
                    mRvModels.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(mRvModels.getWidth(), 0, 0, 0);
                    animation.setDuration(200);
                    mRvModels.startAnimation(animation);
                } else {
                    Toast.makeText(mContext, "服务器开小差了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandRespS<List<Brand>>> call, Throwable t) {
                hideLoading();
                Toast.makeText(mContext, "服务器开小差了", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the empty layout's loading state first; both branches feed onResponseBrandCall on a
     * response and show the error layout on a network failure.
     */
    public void doLoadBrand() {
        mBaseEmptyLayout.showLoading();

        // Shop-code mode reads store, city, status and assessment from the Intent on every call
        // and queries the ERP service with them.
        if (mEnterCode == CarBrandSelectActivity.BY_SHOPCODE) {
            mBrandService = RetrofitFactory.getErpInstance().create(BrandApi.class);

            mShopCode = ((Activity) mContext).getIntent().getStringExtra("store_id");
            mCityCode = ((Activity) mContext).getIntent().getStringExtra("city_code");
            mStatus = ((Activity) mContext).getIntent().getStringExtra("car_status");
            mAssessId = ((Activity) mContext).getIntent().getStringExtra("assess_id");

            mBrandService.getBrandListByCondition(mShopCode, mStatus, mCityCode, mAssessId, false).enqueue(new Callback<StandRespS<List<Brand>>>() {
                @Override
                public void onResponse(Call<StandRespS<List<Brand>>> call, Response<StandRespS<List<Brand>>> response) {
                    ResponseError error = StandRespS.parseResponse(response);

                    // A response with no body yields no brands and the error decides the layout.
                    List<Brand> brands = response.body() == null ? null : response.body().getData();
                    onResponseBrandCall(error, brands);
                }

                @Override
                public void onFailure(Call<StandRespS<List<Brand>>> call, Throwable t) {
                    mBaseEmptyLayout.showError();
                }
            });
        } else {
            mBrandService = RetrofitFactory.getInstance().create(BrandApi.class);
            mBrandService.getBrandList().enqueue(new Callback<StandRespS<List<Brand>>>() {
                @Override
                public void onResponse(Call<StandRespS<List<Brand>>> call, Response<StandRespS<List<Brand>>> response) {
                    ResponseError error = StandRespS.parseResponse(response);

                    // A response with no body passes null brands; the parsed error then decides
                    // whether the error or empty layout is shown.
                    List<Brand> brands = response.body() == null ? null : response.body().getData();
                    onResponseBrandCall(error, brands);
                }

                @Override
                public void onFailure(Call<StandRespS<List<Brand>>> call, Throwable t) {
                    mBaseEmptyLayout.showError();
                }
            });
        }
    }

    /**
     * Order of checks: a non-null error shows the error layout, and null or empty brands show the
     * empty layout. Otherwise the list gets its optional leading row and is indexed, the index bar
     * is wired, and the list is shown. brands.add needs a mutable list from the response data.
     */
    private void onResponseBrandCall(ResponseError error, List<Brand> brands) {
        if (null == error) {
            if (brands == null || brands.isEmpty()) {
                mBaseEmptyLayout.showEmpty();
                return;
            }

            // The "#" prefix gives the leading row index '#' and display name "不限品牌" after
            // generateBrandsIndex splits it.
            if (mEnterCode == CarBrandSelectActivity.COMMON || mEnterCode == CarBrandSelectActivity.BY_SHOPCODE) {
                Brand allBrand = new Brand();
                allBrand.setName("# 不限品牌");
                allBrand.setCode("");
                brands.add(0, allBrand);
            }

            generateBrandsIndex(brands);

            // Touching a letter on the bar shows it in the tip view and puts that letter's first
            // brand at the top of the brand list; letters with no brand hide the tip instead. The
            // brand RecyclerView must use a LinearLayoutManager for this cast.
            mCarIndexBar.setIndexBarFilter(new BaseIndexBar.IIndexBarFilter() {
                @Override
                public void filterList(float x, int position, char index) {
                    Integer p = mIndex.get(index);
                    if (p == null) {
                        mTipLetter.setVisibility(View.GONE);
                    } else {
                        mTipLetter.setVisibility(View.VISIBLE);
                        mTipLetter.setText(String.valueOf(index));

                        LinearLayoutManager manager = (LinearLayoutManager) mRvBrand.getLayoutManager();
                        manager.scrollToPositionWithOffset(p, 0); // firstPosition
                    }
                }
            });

            if (brands.size() == 0) {
                mBaseEmptyLayout.showEmpty();
            } else {
                mAdapterBrand.setItems(brands);
                mBaseEmptyLayout.hide();

                // A preset brand code not found in the current list leaves the list at its top;
                // otherwise the same minus-two-rows scroll as for series applies.
                if (!TextUtils.isEmpty(mPreBrand)) {
                    if (mBrandCodeIndex.get(mPreBrand) == null) {
                        return;
                    }

                    mRvBrand.getLayoutManager().scrollToPosition(mBrandCodeIndex.get(mPreBrand) == 1 ?
                            mBrandCodeIndex.get(mPreBrand) - 1 :
                            mBrandCodeIndex.get(mPreBrand) >= 2 ?
                                    mBrandCodeIndex.get(mPreBrand) - 2 :
                                    mBrandCodeIndex.get(mPreBrand));
                }
            }

        } else {
            mBaseEmptyLayout.showError();
        }
    }
}
