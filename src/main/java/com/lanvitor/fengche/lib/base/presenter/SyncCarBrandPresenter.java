/*
 * Drives a three-step car picker in which brands load first, then the series of a chosen brand,
 * then the models of a chosen series, each fetched asynchronously through BrandApi with the
 * platform name. The host Activity serves as both context and view, and the constructor pulls the
 * adapters, lists and widgets from it once. doLoadBrand fills the brand list and the letter index
 * bar, selectBrand slides in the series list, and selectSeries slides in the models list.
 * refreshCurBrand records the brand that selectOver later returns as the Activity result before
 * finishing.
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
import com.lanvitor.fengche.lib.base.adapter.SyncCarBrandAdapter;
import com.lanvitor.fengche.lib.base.adapter.SyncCarModelAdapter;
import com.lanvitor.fengche.lib.base.adapter.SyncCarSeriesAdapter;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.event.BrandEvent;
import com.lanvitor.fengche.lib.base.event.RefreshCurBrandEvent;
import com.lanvitor.fengche.lib.base.event.SelectEvent;
import com.lanvitor.fengche.lib.base.event.SeriesEvent;
import com.lanvitor.fengche.lib.base.interfaces.base.ISyncCarBrand;
import com.lanvitor.fengche.lib.base.model.Brand;
import com.lanvitor.fengche.lib.base.retrofit.RetrofitFactory;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;
import com.lanvitor.fengche.lib.base.service.BrandApi;
import com.lanvitor.fengche.lib.base.widget.BaseIndexBar;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncCarBrandPresenter implements ISyncCarBrand.Presenter {

    private BaseIndexBar mCarIndexBar;
    private TextView mTipLetter;
    private EmptyLayout mBaseEmptyLayout;
    private RecyclerView mRvSeries;
    private RecyclerView mRvBrand;
    private RecyclerView mRvModels;

    private SyncCarBrandAdapter mAdapterBrand;

    private SyncCarSeriesAdapter mAdapterSeries;
    /**
     * Maps each index letter to the position of the first brand with that letter; a letter is put
     * only when absent, so the earliest position wins.
     */
    private Map<Character,Integer> mIndex = new ArrayMap<>(27);
    /**
     * Maps a brand code to its position in the brand list, so the list can scroll back to
     * mPreBrand.
     */
    private Map<String,Integer> mBrandCodeIndex = new ArrayMap<>(27);
    /**
     * Maps a series code to its position in the current series list, so the list can scroll back
     * to mPreSeries.
     */
    private Map<String,Integer> mSeriesCodeIndex = new ArrayMap<>(27);

    private SyncCarModelAdapter mAdapterModel;
    private Brand mCurCarBrand;
    private BrandApi mBrandService;
    private Context mContext;
    private int mEnterCode;


    private String brandCode;
    private String mPreBrand;
    private String mPreSeries;
    /**
     * Lets the first selectBrand keep mPreSeries; every later brand selection clears it, so only
     * the first series list scrolls to the earlier series.
     */
    private boolean isFirst = true;
    private FCLoadingDialog mLoadingDialog;
    private final ISyncCarBrand.View mView;
    private String mPlatform;

    /**
     * The context must be an Activity implementing ISyncCarBrand.View, otherwise the casts fail;
     * mView is assigned before initDataFromAc, which reads every widget from it.
     */
    public SyncCarBrandPresenter(Context context) {
        mContext = context;
        mView = (ISyncCarBrand.View) mContext;
        mView.setPresenter(this);
        mLoadingDialog = new FCLoadingDialog(mContext);
        initDataFromAc();
    }
    public void setEnterCode(int code){
        this.mEnterCode = code;
    }
    /**
     * Overrides the platform read from the intent in the constructor; call this before doLoadBrand
     * and selectBrand so their requests and scroll targets use these values.
     */
    public void setPreInfos(String platform, String preBrandCode, String preSeriesCode) {
        this.mPlatform = platform;
        this.mPreBrand = preBrandCode;
        this.mPreSeries = preSeriesCode;
    }

    private void initDataFromAc() {
        // Holds null when the intent lacks the extra; that value is still passed to every request.
        mPlatform = ((Activity)mContext).getIntent().getStringExtra(BaseLibConstant.PLATEFORM_NAME);
        mAdapterBrand = mView.getAdapterBrand();
        mAdapterSeries = mView.getAdapterSeries();
        mAdapterModel = mView.getAdapterModel();
        mRvBrand = mView.getRvBrandView();
        mRvSeries = mView.getRvSeriesView();
        mRvModels = mView.getRvModleView();
        mTipLetter = mView.getTipLetter();
        mBaseEmptyLayout = mView.getEmptyView();

        // Tapping the empty or error layout retries the whole brand load.
        mBaseEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoadBrand();
            }
        });
        mCarIndexBar = mView.getIndexBar();
    }

    /**
     * Example: brands with letters A, A, B at positions 0, 1, 2 give letter entries A→0 and B→2,
     * while every brand code maps to its own position; a repeated code keeps the later position.
     */
    private void generateBrandsIndex(List<Brand> items) {
        //noinspection ForLoopReplaceableByForEach
        mBrandCodeIndex.clear();
        for (int i = 0; i < items.size(); i++) {
            Brand brand = items.get(i);
            char c = brand.getC();
            // 建立索引
            if (!mIndex.containsKey(c)) {
                mIndex.put(c, i);
            }
            brand.setIndex(c);
            mBrandCodeIndex.put(brand.getCode(),i);
        }

        // The index bar draws its letters from the letter-to-position map.
        mCarIndexBar.setSections(mIndex);
        mCarIndexBar.setVisibility(View.VISIBLE);
    }
    private void generateSeriesCodeIndex(List<Brand> items) {
        //noinspection ForLoopReplaceableByForEach
        mSeriesCodeIndex.clear();
        for (int i = 0; i < items.size(); i++) {
            Brand brand = items.get(i);
            // A repeated series code keeps its last position.
            mSeriesCodeIndex.put(brand.getCode(),i);
        }
    }

    @Override
    public void start() {

    }
    private void showLoading(){
        mLoadingDialog.show();
    }
    private void hideLoading(){
        mLoadingDialog.dismiss();
    }
    public void refreshCurBrand(RefreshCurBrandEvent event){
        mCurCarBrand = event.mBrand;
    }
    public void selectOver(SelectEvent event){
        Intent intent = new Intent();
        // The returned event carries the brand last set by refreshCurBrand, which is null if none
        // arrived, under the "car_type" extra.
        event.setBrand(mCurCarBrand);
        intent.putExtra("car_type", event);
        ((Activity)mContext).setResult(Activity.RESULT_OK,intent);
        ((Activity)mContext).finish();
    }

    public void selectBrand(BrandEvent event) {
        showLoading();
        // isFirst is true only for the first call, so the mPreSeries passed in setPreInfos
        // survives exactly one series load.
        if (!isFirst) {
            mPreSeries = "";
        }else{
            isFirst = false;
        }
        final Brand brand = event.getBrand();
        mBrandService = RetrofitFactory.getErpInstance().create(BrandApi.class);
        mBrandService.getSyncCarSeries(mPlatform,brand.getCode()).enqueue(new Callback<StandRespS<List<Brand>>>() {
            @Override
            public void onResponse(Call<StandRespS<List<Brand>>> call, Response<StandRespS<List<Brand>>> response) {
                // A null from parseResponse is treated as success; any other result dismisses the
                // loading dialog and shows a toast.
                if(StandRespS.parseResponse(response)==null){
                    SyncCarBrandPresenter.this.hideLoading();
                    List<Brand> list = response.body().getData();
                    // An empty or null series list returns after dismissing the dialog, leaving
                    // the title and series list unchanged.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    mView.getTvTitleView().setText(R.string.baselib_car_assess_title_activity_car_series);
                    List<Brand> s = new ArrayList<>();
                    for (int i=0;i < list.size();i++){
                        s.add(list.get(i));
                    }
                    // Clears the old selection before new items arrive so no series row appears
                    // selected from the previous brand.
                    mAdapterSeries.clearSelection();
                    generateSeriesCodeIndex(s);
                    mAdapterSeries.setItems(s,brand);
                    mRvSeries.setVisibility(View.VISIBLE);
                    // Scrolls so the earlier series sits about two rows down: position 0 stays 0,
                    // 1 becomes 0, and 5 becomes 3.
                    if (!TextUtils.isEmpty(mPreSeries) && mSeriesCodeIndex.get(mPreSeries)!=null) {
                        //noinspection ConstantConditions
                        mRvSeries.getLayoutManager().scrollToPosition(mSeriesCodeIndex.get(mPreSeries)==1?mSeriesCodeIndex.get(mPreSeries)-1:mSeriesCodeIndex.get(mPreSeries)>=2?mSeriesCodeIndex.get(mPreSeries)-2:mSeriesCodeIndex.get(mPreSeries));
                    }
                    // Slides the list in from the right by its own width over 200 ms.
                    TranslateAnimation animation = new TranslateAnimation(mRvSeries.getWidth(),0,0,0);
                    animation.setDuration(200);
                    mRvSeries.startAnimation(animation);
                }else{
                    SyncCarBrandPresenter.this.hideLoading();
                    Toast.makeText(mContext,"服务器开小差了",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandRespS<List<Brand>>> call, Throwable t) {
                SyncCarBrandPresenter.this.hideLoading();
                Toast.makeText(mContext,"服务器开小差了",Toast.LENGTH_SHORT).show();
            }
        });
        // Hides the models list as soon as a brand is picked, before the series response arrives,
        // so models of the old series never show beside new series.
        mRvModels.setVisibility(View.GONE);
    }

    public void selectSeries(final SeriesEvent event) {
        showLoading();
        final Brand series = event.getSeries();
        mBrandService = RetrofitFactory.getErpInstance().create(BrandApi.class);
        mBrandService.getSyncCarModel(mPlatform,series.getCode()).enqueue(new Callback<StandRespS<List<Brand>>>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onResponse(Call<StandRespS<List<Brand>>> call, Response<StandRespS<List<Brand>>> response) {
                // Dismisses the dialog first, so every response, whether success, empty or error,
                // closes it.
                SyncCarBrandPresenter.this.hideLoading();
                if(StandRespS.parseResponse(response)==null){
                    SyncCarBrandPresenter.this.hideLoading();
                    List<Brand> list = response.body().getData();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    mView.getTvTitleView().setText(R.string.baselib_car_assess_title_activity_car_model);
                    List<Brand> s = new ArrayList<>();
                    // Builds the list in reverse and copies each name into its title; a response
                    // of m1, m2, m3 shows as m3, m2, m1.
                    for (int i = list.size()-1;i>=0;i--){
                        Brand b = list.get(i);
                        b.setTitle(b.getName());
                        s.add(b);
                    }
                    mAdapterModel.setItems(s,series);
                    mRvModels.setVisibility(View.VISIBLE);
                    // Slides the models list in from the right over 200 ms, the same as the series
                    // list.
                    TranslateAnimation animation = new TranslateAnimation(mRvModels.getWidth(),0,0,0);
                    animation.setDuration(200);
                    mRvModels.startAnimation(animation);
                }else{
                    SyncCarBrandPresenter.this.hideLoading();
                    Toast.makeText(mContext,"服务器开小差了",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandRespS<List<Brand>>> call, Throwable t) {
                SyncCarBrandPresenter.this.hideLoading();
                Toast.makeText(mContext,"服务器开小差了",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void doLoadBrand() {
        // The brand load shows progress inside the empty layout rather than in the loading dialog
        // used by the series and model loads.
        mBaseEmptyLayout.showLoading();
        mBrandService = RetrofitFactory.getErpInstance().create(BrandApi.class);
        mBrandService.getSyncCarBrand(mPlatform).enqueue(new Callback<StandRespS<List<Brand>>>() {
            @Override
            public void onResponse(Call<StandRespS<List<Brand>>> call, Response<StandRespS<List<Brand>>> response) {
                if(StandRespS.parseResponse(response)==null){
                    List<Brand> list = response.body().getData();
                    if (list == null || list.isEmpty()) {
                        // A null or empty brand list shows the empty state and leaves the index
                        // bar and adapter untouched.
                        mBaseEmptyLayout.showEmpty();
                        return;
                    }
                    generateBrandsIndex(list);
                    // When a letter on the bar is touched and some brand starts with it, the
                    // letter shows in the tip view and that brand scrolls to the top; a letter
                    // with no brand hides the tip.
                    mCarIndexBar.setIndexBarFilter(new BaseIndexBar.IIndexBarFilter() {
                        @Override
                        public void filterList(float interval, int height, char sectionText) {
                            Integer i = mIndex.get(sectionText);

                            if (i == null) {
                                mTipLetter.setVisibility(View.GONE);
                            } else {
                                mTipLetter.setVisibility(View.VISIBLE);
                                mTipLetter.setText(String.valueOf(sectionText));
                                ((LinearLayoutManager)mRvBrand.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                            }
                        }
                    });
                    if (list.size() == 0) {
                        mBaseEmptyLayout.showEmpty();
                    } else {
                        // The items get their index letters first, from generateBrandsIndex above,
                        // and then go to the adapter.
                        mAdapterBrand.setItems(list);
                        mBaseEmptyLayout.hide();
                        // Uses the same two-row offset as the series list, so a previous brand at
                        // position 10 scrolls to 8.
                        if (!TextUtils.isEmpty(mPreBrand) && mBrandCodeIndex.get(mPreBrand)!=null) {
                            //noinspection ConstantConditions
                            mRvBrand.getLayoutManager().scrollToPosition(mBrandCodeIndex.get(mPreBrand)==1?mBrandCodeIndex.get(mPreBrand)-1:mBrandCodeIndex.get(mPreBrand)>=2?mBrandCodeIndex.get(mPreBrand)-2:mBrandCodeIndex.get(mPreBrand));
                        }
                    }
                }else{
                    // An unsuccessful response or a network failure shows the error layout, and
                    // tapping it retries through the click listener set in initDataFromAc.
                    mBaseEmptyLayout.showError();
                }
            }

            @Override
            public void onFailure(Call<StandRespS<List<Brand>>> call, Throwable t) {
                mBaseEmptyLayout.showError();
            }
        });
    }
}
