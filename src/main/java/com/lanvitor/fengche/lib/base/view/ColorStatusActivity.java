/*
 * Lets the user pick one entry from a dictionary list loaded by ColorStatusPresenter: body colour,
 * price-filter colour, interior colour or stock status. The choice goes back to the caller through
 * setResult. onCreate reads the enter type and the preselected code from the Intent, picks one of
 * two layouts, binds the views, then loadDatas maps the type to a title and a dictionary code and
 * asks the presenter to load. The presenter answers through the IColorStatus callbacks, and
 * onSuccess fills the adapter and reapplies the preselected code. Submission comes either from the
 * title button or from a ColorStatusSubmitEvent, and EventBus delivery works only between onStart
 * and onStop.
 */
package com.lanvitor.fengche.lib.base.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.adapter.ColorStatusAdapter;
import com.lanvitor.fengche.lib.base.event.ColorStatusSubmitEvent;
import com.lanvitor.fengche.lib.base.event.ShowColorInputEvent;
import com.lanvitor.fengche.lib.base.interfaces.IColorStatus;
import com.lanvitor.fengche.lib.base.model.CarColorUserStatus;
import com.lanvitor.fengche.lib.base.presenter.ColorStatusPresenter;
import com.lanvitor.fengche.lib.base.retrofit.StandRespS;
import com.lanvitor.fengche.lib.base.widget.EmptyLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 用于通用颜色选择以及库存状态选择的界面
 */
public class ColorStatusActivity extends FCBaseActivity implements IColorStatus {
    /**
     * These values are compared with the "activity_enter_type" extra. They decide the title, the
     * dictionary code, the layout (price colour only) and which selected code carries free note
     * text on submit.
     */
    public static final String ENTER_TYPE_COLOR = "ENTER_TYPE_COLOR";
    public static final String ENTER_TYPE_INTERIOR_COLOR = "ENTER_TYPE_INTERIOR_COLOR";
    public static final String ENTER_TYPE_USER_DEFINE_STATUS = "ENTER_TYPE_USER_DEFINE_STATUS";
    public static final String ENTER_TYPE_PRICE_COLOR = "ENTER_TYPE_PRICE_COLOR";
    private String mEnterType;
    private ColorStatusAdapter mSelectAdapter;
    private RecyclerView mRvColor;
    private EmptyLayout mEmptyLayout;
    private FrameLayout mFlNote;
    private EditText mEtNote;
    private TextView mTvCount;
    private LinearLayout mLlColorSelect;
    private ColorStatusPresenter mPresenter;
    private String mSelectCode;
    /**
     * Set to 15 by both note-showing methods; it is only used as the denominator of the counter
     * label.
     */
    private int mTextLimit;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNormalTitle("确定");
        // The enter type is read before setContentView because the price-colour type needs its own
        // layout.
        mEnterType = getIntent().getStringExtra("activity_enter_type");
        if (TextUtils.equals(mEnterType, ENTER_TYPE_PRICE_COLOR)) {
            setContentView(R.layout.baselib_activity_price_color_select);
        } else {
            setContentView(R.layout.baselib_activity_color_status_select);
        }

        // Kept until onSuccess, because the selection can only be applied once the adapter holds
        // the loaded rows.
        mSelectCode = getIntent().getStringExtra("dict_code");
        // Must run after setContentView, since findViewById searches the chosen layout, and before
        // loadDatas, which uses these views and the presenter.
        assignViews();
        loadDatas();
    }

    private void assignViews() {
        mLlColorSelect = (LinearLayout) findViewById(R.id.base_ll_color_status_select);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.base_empty_layout);
        mFlNote = (FrameLayout) findViewById(R.id.base_fl_note);
        mEtNote = (EditText) findViewById(R.id.base_et_note);
        mTvCount = (TextView) findViewById(R.id.base_tv_count);
        mRvColor = (RecyclerView) findViewById(R.id.base_rv_color_status);
        // The presenter receives this activity as its IColorStatus view, so load results come back
        // to showLoading, showEmpty, showError and onSuccess below.
        mPresenter = new ColorStatusPresenter(this);
    }

    private void loadDatas() {
        // Stays empty when the enter type matches no case, and that empty code is still passed to
        // the presenter.
        String dictCode = "";
        switch (mEnterType) {
            case ENTER_TYPE_COLOR:
                mTitle.setText("车身颜色");
                dictCode = "carColor";
                break;
            case ENTER_TYPE_PRICE_COLOR:
                mTitle.setText("车身颜色");
                dictCode = "carColor";
                // Only the price-colour type hides the note box here; the other types leave its
                // visibility to the layout and to the input callbacks below.
                mFlNote.setVisibility(View.GONE);
                break;
            case ENTER_TYPE_INTERIOR_COLOR:
                mTitle.setText("内饰颜色");
                dictCode = "interior-color";
                break;
            case ENTER_TYPE_USER_DEFINE_STATUS:
                mTitle.setText("库存状态");
                dictCode = "user_car_status";
                break;
        }
        mSelectAdapter = new ColorStatusAdapter(this, mEnterType);
        mRvColor.setAdapter(mSelectAdapter);
        mRvColor.setHasFixedSize(true);
        mRvColor.setLayoutManager(new LinearLayoutManager(this));
        // The sticky-header decoration caches header views, so the observer below invalidates that
        // cache on each full data change to keep headers in step with the rows.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(
            mSelectAdapter);
        mRvColor.addItemDecoration(headersDecor);
        mSelectAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        // 不可反选
        mSelectAdapter.setCanCancel(false);
        // Loading starts last, after the adapter is attached, so onSuccess has an adapter to fill.
        mPresenter.loadDatas(dictCode);
    }

    // 显示颜色输入框
    public void onEvent(ShowColorInputEvent event) {
        // Lets code outside the activity open the colour note box via EventBus; it is delivered
        // only while registered.
        showColorInput();
    }

    public void onEvent(ColorStatusSubmitEvent event) {
        submitData();
    }

    @Override protected void onStart() {
        // Register in onStart and unregister in onStop so both onEvent handlers run only while the
        // activity is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override protected void submit() {
        // The title confirm button and ColorStatusSubmitEvent both end in submitData.
        super.submit();
        submitData();
    }

    /**
     * Builds the result from the adapter's selection, with "颜色" stripped from the name, so "不限颜色"
     * becomes "不限". Stock status always returns the trimmed note. Body colour returns it only when
     * the code is "16", interior colour only when it is "6", and otherwise "". The price-colour
     * type adds no user_input_text extra. The keyboard is hidden before finish.
     */
    public void submitData() {
        Intent mIntent = new Intent(this, ColorStatusActivity.class);
        mIntent.putExtra("dict_code", mSelectAdapter.getSelectedCode());
        mIntent.putExtra("dict_name", mSelectAdapter.getSelectedName().replace("颜色", ""));
        if (TextUtils.equals(mEnterType, ENTER_TYPE_USER_DEFINE_STATUS)) {
            mIntent.putExtra("user_input_text", mEtNote.getText().toString().trim());
        } else if (TextUtils.equals(mEnterType, ENTER_TYPE_COLOR)) {
            if (TextUtils.equals(mSelectAdapter.getSelectedCode(), "16")) {
                mIntent.putExtra("user_input_text", mEtNote.getText().toString().trim());
            } else {
                mIntent.putExtra("user_input_text", "");
            }
        } else if (TextUtils.equals(mEnterType, ENTER_TYPE_INTERIOR_COLOR)) {
            if (TextUtils.equals(mSelectAdapter.getSelectedCode(), "6")) {
                mIntent.putExtra("user_input_text", mEtNote.getText().toString().trim());
            } else {
                mIntent.putExtra("user_input_text", "");
            }
        }
        setResult(RESULT_OK, mIntent);
        hideSoftKeyboard();
        finish();
    }

    private void showSoftKeyboard() {
        // Focus is requested first so the soft keyboard has a focused target to attach to.
        mEtNote.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtNote, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSoftKeyboard() {
        // Hides the keyboard using whichever view has focus; it does nothing when no view is
        // focused.
        View view = getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Each state method pairs an EmptyLayout state with the list container's visibility; only
     * hideEmpty and onSuccess show the list.
     */
    @Override public void showLoading() {
        mEmptyLayout.showLoading();
        mLlColorSelect.setVisibility(View.GONE);
    }

    @Override public void hideEmpty() {
        mEmptyLayout.hide();
        mLlColorSelect.setVisibility(View.VISIBLE);
    }

    @Override public void showError() {
        mEmptyLayout.showError();
        mLlColorSelect.setVisibility(View.GONE);
    }

    @Override public void showEmpty() {
        mEmptyLayout.showEmpty();
        mLlColorSelect.setVisibility(View.GONE);
    }

    // 显示输入框
    @Override public void showStatusInput() {
        mFlNote.setVisibility(View.VISIBLE);
        // Prefills the note with the text the caller passed back in. For example, "ab" gives the
        // counter "2/15", and a missing extra gives "0/15".
        String userInputTet = getIntent().getStringExtra("user_input_text");
        int currentCount = userInputTet != null ? userInputTet.length() : 0;
        mTextLimit = 15;
        mEtNote.setHint("状态说明");
        mEtNote.setText(userInputTet);
        mTvCount.setText(currentCount + "/" + mTextLimit);
    }

    @Override public void hideInput() {
        mFlNote.setVisibility(View.GONE);
    }

    @Override public void showColorInput() {
        // Works like showStatusInput but with a colour hint, and it also opens the soft keyboard.
        mFlNote.setVisibility(View.VISIBLE);
        mTextLimit = 15;
        mEtNote.setHint("请输入颜色");
        String colorInputText = getIntent().getStringExtra("user_input_text");
        int currentCount = colorInputText != null ? colorInputText.length() : 0;
        mEtNote.setText(colorInputText);
        mTvCount.setText(currentCount + "/" + mTextLimit);
        showSoftKeyboard();
    }

    @Override
    public void onSuccess(Response<StandRespS<List<CarColorUserStatus>>> response) {
        // A null or empty list shows the empty state. Otherwise the rows are added; for the
        // price-colour type a synthetic "不限颜色" row with an empty code goes first, so 10 fetched
        // colours give 11 rows. The caller's code is then reselected.
        if (response.body().getData() != null && response.body().getData().size() != 0) {
            mEmptyLayout.hide();
            mLlColorSelect.setVisibility(View.VISIBLE);
            if (!TextUtils.equals(mEnterType, ENTER_TYPE_PRICE_COLOR)) {
                mSelectAdapter.addAll(response.body().getData());
            } else {
                List<CarColorUserStatus> mColorList = new ArrayList<>();
                CarColorUserStatus carColorUserStatus = new CarColorUserStatus();
                carColorUserStatus.setCode("");
                carColorUserStatus.setName("不限颜色");
                mColorList.add(carColorUserStatus);
                mColorList.addAll(response.body().getData());
                mSelectAdapter.addAll(mColorList);
            }
            mSelectAdapter.setSelectedCode(mSelectCode);
        } else {
            mEmptyLayout.showEmpty();
            mLlColorSelect.setVisibility(View.GONE);
        }
    }
}
