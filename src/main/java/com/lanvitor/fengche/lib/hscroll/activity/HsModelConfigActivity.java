/*
 * Shows a model configuration comparison for the `models` passed in the intent. Opening the screen
 * finds the views, reads the intent and wires the adapter, then sends the request asynchronously.
 * A successful response fills both item lists, resets the adapter, hands it the header
 * `HsScrollView` and inflates one header cell per model. Touches on the list are forwarded to that
 * header scroll view, which the adapter's rows follow, so all columns move together. The user
 * picks one model in the header, and `submit` delivers it in one of three ways chosen by the enter
 * type.
 */
package com.lanvitor.fengche.lib.hscroll.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.retrofit.RetrofitFactory;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;
import com.lanvitor.fengche.lib.hscroll.R;
import com.lanvitor.fengche.lib.hscroll.adapter.HsModelConfigAdapter;
import com.lanvitor.fengche.lib.hscroll.api.VinScanApi;
import com.lanvitor.fengche.lib.hscroll.model.HsModelConfigBean;
import com.lanvitor.fengche.lib.hscroll.router.HsScrollRouterSend;
import com.lanvitor.fengche.lib.hscroll.widget.HsScrollView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 车系配置页
 */

public class HsModelConfigActivity extends FCBaseActivity {
    private HsScrollView mHsScrollView;
    private RecyclerView mConfigValueRv;
    private EmptyLayout mEmptyLayout;
    private LinearLayout mHeaderModelLl;
    private TextView mShowOperateTv;

    private HsModelConfigAdapter mModelConfigAdapter;
    private VinScanApi mApi;

    private String vinCode;
    private String models;
    /**
     * Intent key for the enter type; `submit` treats `ENTER_TYPE_DEFALT` and `ENTER_TYPE_ROUTER`
     * specially, and every other value, including `ENTER_TYPE_ASSESS` and `ENTER_TYPE_PRICE`,
     * takes the `setResult` path.
     */
    public static final String ENTER_TYPE = "enterType";
    public static final String REQUEST_CODE_ROUTER = "requestCodeRouter";
    public static final int ENTER_TYPE_DEFALT = 0;//默认
    public static final int ENTER_TYPE_ASSESS = 1;//评估
    public static final int ENTER_TYPE_PRICE = 2;//标价
    public static final int ENTER_TYPE_ROUTER = 3;//路由
    private int mEnterty = ENTER_TYPE_DEFALT;
    /**
     * Read from `REQUEST_CODE_ROUTER`, defaulting to 0, and used only by `Router.invokeCallback`
     * in the router branch of `submit`.
     */
    private int mRequestCode;
    /**
     * True means the adapter shows `mList`; `setUpData` sets it to true, so the screen first opens
     * with alike items hidden.
     */
    public boolean isHideSameItems = false;

    /**
     * Header bean from the most recent tap; it is assigned even when that tap deselects the model,
     * and `submit` reads it.
     */
    private HsModelConfigBean.HeadersBean mHeadsBean;


    /**
     * Replaced by the server's item list reference in `getConfigSuccess`.
     */
    private List<HsModelConfigBean.ItemsBean> mAllList = new ArrayList<>();//原数据列表
    /**
     * Filled by `setPartList` through `addAll`, so it keeps whatever it already held.
     */
    private List<HsModelConfigBean.ItemsBean> mList = new ArrayList<>();//清除相同项后的数据列表

    /**
     * The order matters: the views must exist before `setUpData` calls `mEmptyLayout` and
     * `mShowOperateTv`, and the adapter must exist before the request callback resets it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hslib_activity_model_config);
        enableNormalTitle();
        initView();
        setUpData();
        setUpListener();
        getConfigByModel();
    }

    private void initView() {
        mTitle.setText("识别结果");
        mHsScrollView = findViewById(R.id.hslib_horizontal_touchable_sv);
        mConfigValueRv = findViewById(R.id.hslib_config_value_rv);
        mEmptyLayout = findViewById(R.id.hslib_empty_layout);
        mHeaderModelLl = findViewById(R.id.hslib_content_touchable_ll);
        mShowOperateTv=findViewById(R.id.hslib_show_operate_tv);

    }

    private void setUpData() {
        mEmptyLayout.showLoading();
        // `vinCode` is only passed on in the default `submit` branch, while `models` is also the
        // request parameter for `getConfigByModels`.
        vinCode = getIntent().getStringExtra("vin_code");
        models = getIntent().getStringExtra("car_models");
        mEnterty = getIntent().getIntExtra(ENTER_TYPE, ENTER_TYPE_DEFALT);
        mRequestCode = getIntent().getIntExtra(REQUEST_CODE_ROUTER, 0);
        // The label names the action the next tap performs, so hide mode shows the "show all"
        // text.
        mShowOperateTv.setText(R.string.hslib_show_all_item);
        isHideSameItems = true;
        mApi = RetrofitFactory.getErpInstance().create(VinScanApi.class);
        mModelConfigAdapter = new HsModelConfigAdapter(this);
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mModelConfigAdapter);
        mConfigValueRv.addItemDecoration(headersDecor);
        mConfigValueRv.setLayoutManager(new LinearLayoutManager(this));
        mConfigValueRv.setAdapter(mModelConfigAdapter);
        // Sticky headers are cached per header id, so every `notifyDataSetChanged` from
        // `resetItems` must invalidate them or stale section titles stay drawn.
        mModelConfigAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
    }


    private void setUpListener() {
        // Each touch on the list is also fed to the header scroll view, so a horizontal drag over
        // the rows moves the header. Returning false leaves the event unconsumed, so the
        // `RecyclerView` still handles vertical scrolling.
        mConfigValueRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHsScrollView.onTouchEvent(event);
                return false;
            }
        });

        mShowOperateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode and swaps the whole adapter list; both lists are already built,
                // so nothing is fetched again.
                isHideSameItems = !isHideSameItems;

                if (isHideSameItems) {
                    mShowOperateTv.setText(R.string.hslib_show_all_item);
                    mModelConfigAdapter.resetItems(mList);
                } else {
                    mShowOperateTv.setText(R.string.hslib_hide_same_item);
                    mModelConfigAdapter.resetItems(mAllList);
                }
            }
        });
    }

    private void getConfigByModel() {
        mApi.getConfigByModels(models).enqueue(new Callback<StandRespS<HsModelConfigBean>>() {
            @Override
            public void onResponse(Call<StandRespS<HsModelConfigBean>> call, Response<StandRespS<HsModelConfigBean>> response) {
                // A null from `parseResponse` counts as success, but the data must also be
                // non-null; otherwise the error layout is shown, as it is on a network failure.
                if (StandRespS.parseResponse(response) == null && response.body().getData() != null) {
                    mEmptyLayout.hide();
                    getConfigSuccess(response.body().getData());
                } else {
                    mEmptyLayout.showError();
                }
            }

            @Override
            public void onFailure(Call<StandRespS<HsModelConfigBean>> call, Throwable t) {
                mEmptyLayout.showError();
            }
        });
    }

    /**
     * Builds the filtered list before choosing which list to show, then attaches the header scroll
     * view and builds the header cells from the same result.
     */
    private void getConfigSuccess(HsModelConfigBean result) {

        //原数据列表
        mAllList = result.getItems();

        //去除相同项后的数据列表
        setPartList(mAllList);
        if (isHideSameItems) {
            mModelConfigAdapter.resetItems(mList);
        } else {
            mModelConfigAdapter.resetItems(mAllList);
        }

        if (result.getItems() != null) {
            mHsScrollView.setSize(result.getItems().size());
        }
        // `bindConfigValueSv` in the adapter registers each row's listener on this view.
        mModelConfigAdapter.setHscrollView(mHsScrollView);
        setUpHeaderModel(result);
    }

    /**
     * Copies the list and drops items whose `isAlike()` is true. For example, [A alike, B, C
     * alike] adds only [B] to `mList`. A null list leaves `mList` unchanged. The parameter shadows
     * the field of the same name.
     */
    private void setPartList(List<HsModelConfigBean.ItemsBean> mAllList) {
        if (mAllList == null) {
            return;
        }
        List<HsModelConfigBean.ItemsBean> beans = new ArrayList<>();
        beans.addAll(mAllList);

        Iterator<HsModelConfigBean.ItemsBean> itemsBeanIterator = beans.iterator();
        HsModelConfigBean.ItemsBean itemsBean;
        while (itemsBeanIterator.hasNext()) {
            itemsBean=itemsBeanIterator.next();
            if (itemsBean.isAlike()) {
                itemsBeanIterator.remove();
            }
        }

        mList.addAll(beans);
    }

    /**
     * Header cells act as a single-choice toggle. With models 0, 1 and 2: tapping 1 selects it and
     * turns on the submit title; tapping 1 again deselects it; tapping 0 while 1 is selected
     * selects 0 and clears 1.
     */
    private void setUpHeaderModel(HsModelConfigBean result) {
        //没有头部车型数据时不显示
        if (result.getHeader() == null) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        // Clears old cells so that a repeated call does not duplicate the header row.
        mHeaderModelLl.removeAllViews();
        final List<HsModelConfigBean.HeadersBean> headersBeans = result.getHeader();
        for (int i = 0; i < headersBeans.size(); i++) {
            final HsModelConfigBean.HeadersBean headersBean = headersBeans.get(i);
            // Each cell stores its bean and its index as tags; the click handler reads back only
            // the index.
            RelativeLayout headerLayout = (RelativeLayout) inflater.inflate(R.layout.hslib_item_horizontal_table_header, null);
            final TextView headTv = headerLayout.findViewById(R.id.hslib_item_horizontal_table_header_tv);
            headTv.setText(headersBean.getModelName());
            headTv.setTag(R.id.tag_headerBean, headersBean);
            headTv.setTag(R.id.tag_position, i);

            mHeaderModelLl.addView(headerLayout);
            headTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag(R.id.tag_position);
                    // Child j and `headersBeans.get(j)` must match, which holds because this
                    // method adds exactly one cell per bean, in order.
                    for (int j = 0; j < mHeaderModelLl.getChildCount(); j++) {
                        HsModelConfigBean.HeadersBean tagHeaderBean = headersBeans.get(j);
                        RelativeLayout headerLayout = (RelativeLayout) mHeaderModelLl.getChildAt(j);
                        // Relies on the header item layout putting the `TextView` at child 0 and
                        // the selection `ImageView` at child 1.
                        TextView headerTv = (TextView) headerLayout.getChildAt(0);
                        ImageView seletedIv = (ImageView) headerLayout.getChildAt(1);
                        if (j == position) {
                            //点击选中 只有点击过的才能被提交到下一个界面
                            mHeadsBean = tagHeaderBean;

                            // Branches on the state before the toggle below, so a selected model
                            // is deselected and the title reverts to having no submit action.
                            if (!tagHeaderBean.isSelected()) {
                                enableTitleSubmit();
                                selecteBrand(seletedIv, headerTv);

                            } else {
                                //反选择
                                enableTitle();
                                unSelectBrand(seletedIv, headerTv);
                            }
                            //每次点击只需要改变当前View的selected状态
                            tagHeaderBean.setIsSelected(!tagHeaderBean.isSelected());
                        } else {
                            //同时需要初始化其他未点击到的View selected的状态，只需要设置selected为false即可
                            tagHeaderBean.setIsSelected(false);
                            unSelectBrand(seletedIv, headerTv);
                        }
                    }
                }
            });
        }
    }

    /**
     * Switches the title bar back to its plain mode and sets the title text again after the
     * switch.
     */
    private void enableTitle() {
        enableNormalTitle();
        mTitle.setText("识别结果");
    }

    /**
     * Puts a "确认选择" action on the title bar and sets the title text again.
     */
    private void enableTitleSubmit() {
        enableNormalTitle("确认选择");
        mTitle.setText("识别结果");
    }


    private void selecteBrand(ImageView seletedIv, TextView headTV) {
        seletedIv.setVisibility(View.VISIBLE);
        headTV.setSelected(true);
    }


    private void unSelectBrand(ImageView seletedIv, TextView headTV) {
        seletedIv.setVisibility(View.GONE);
        headTV.setSelected(false);
    }

    /**
     * The default type navigates through `HsScrollRouterSend` with the model fields plus `models`
     * and `vinCode`. The router type returns six string fields to the router callback. Every other
     * type returns the whole bean under "headers_bean" with `RESULT_OK`; both of these last two
     * close the screen.
     */
    @Override
    protected void submit() {
        if (mEnterty == ENTER_TYPE_DEFALT) {
            Map<String, Object> params = HsScrollRouterSend.setJumpParams(mHeadsBean.getBrandCode(), mHeadsBean.getBrandName(), mHeadsBean.getSeriesCode(), mHeadsBean.getSeriesName(), mHeadsBean.getModelCode(), mHeadsBean.getModelName(), models, vinCode);
            HsScrollRouterSend.goOtherPage(this, params, 0);
        } else if (mEnterty == ENTER_TYPE_ROUTER) {
            Map<String, String> map = new HashMap<>();
            map.put("brandCode", mHeadsBean.getBrandCode());
            map.put("brandName", mHeadsBean.getBrandName());
            map.put("seriesCode", mHeadsBean.getSeriesCode());
            map.put("seriesName", mHeadsBean.getSeriesName());
            map.put("modelCode", mHeadsBean.getModelCode());
            map.put("modelName", mHeadsBean.getModelName());
            Router.invokeCallback(mRequestCode, map);
            finish();
        } else {
            //评估 和 标价
            Intent data = new Intent();
            data.putExtra("headers_bean", mHeadsBean);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

}
