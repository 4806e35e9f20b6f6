/*
 * Compound view that shows a vehicle license result map and lets the user correct it.
 * setRecognizeInfo keeps a reference to the caller's map and, on success, first checks the use
 * type against a fixed five-entry list and reformats the register date from yyyyMMdd to
 * yyyy-MM-dd, then fills the fields. On failure it swaps the content for an error text. Use type
 * is changed through a SelectorWindow and the date through a router date picker, each writing into
 * the map at once, while updateRecognizeModelInfo copies the four text inputs on demand.
 * setRecognizeInfo must run before any click or update, since all of them write to that map.
 */
package com.lanvitor.android.sdk.camera.plugin.result;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.IntellijCall;
import com.lanvitor.android.sdk.camera.plugin.result.widget.selector.DictModel;
import com.lanvitor.android.sdk.camera.plugin.result.widget.selector.DictType;
import com.lanvitor.android.sdk.camera.plugin.result.widget.selector.SelectorWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecognizeResultView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "RecognizeResultView";


    private LinearLayout mLlResultContent;
    private TextView mTvRecognizeResult;  // 识别结果
    private TextView mTvCarUseType;  // 使用性质
    private TextView mTvCarFirstTimeLicence; // 车辆首次注册时间

    private EditText mEtCarEngineNumberInput;    // 发动机号输入框
    private EditText mEtCarNumberInput;     // 车牌号输入框
    private EditText mEtCarOwnerNameInput;             // 所属者姓名输入框
    private EditText mEtCarVinNumberInput;

    private SelectorWindow mFCBaseSelectWindow;
    /**
     * Starts empty; initData replaces it with the five use types before initSelectView hands it to
     * the selector.
     */
    private List<DictModel> mDictList = new ArrayList<>();
    /**
     * The caller's map, not a copy; null until setRecognizeInfo is called.
     */
    private HashMap<String, String> mRecResultMap;


    public RecognizeResultView(Context context) {
        this(context, null);
    }

    public RecognizeResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognizeResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewState(context);
    }

    private void initViewState(Context context) {
        // initData must build mDictList before initSelectView passes it to the window.
        View rootView = inflate(context, R.layout.custom_view_recognize_result, this);
        initData();
        initViews(rootView);
        initSelectView();
    }

    private void initViews(View rootView) {
        mEtCarNumberInput = (EditText) rootView.findViewById(R.id.et_car_number_input);
        mTvCarUseType = (TextView) rootView.findViewById(R.id.tv_car_use_type);
        mEtCarVinNumberInput = (EditText) rootView.findViewById(R.id.et_car_vin_number_input);
        mEtCarOwnerNameInput = (EditText) rootView.findViewById(R.id.et_car_owner_name);
        mEtCarEngineNumberInput = (EditText) rootView.findViewById(R.id.et_car_engine_number_input);
        mTvCarFirstTimeLicence = (TextView) rootView.findViewById(R.id.tv_car_first_time_licence);
        mLlResultContent = (LinearLayout) rootView.findViewById(R.id.ll_result_content);
        mTvRecognizeResult = (TextView) rootView.findViewById(R.id.tv_recognize_result_fail);
        mTvCarUseType.setOnClickListener(this);
        mTvCarFirstTimeLicence.setOnClickListener(this);
    }

    private void initData() {
        initUsedType();
    }

    private void initSelectView() {
        mFCBaseSelectWindow = new SelectorWindow(getContext());
        mFCBaseSelectWindow.setConfirmListener(new SelectorWindow.SelectWindowConfirmListener() {
            @Override
            public void selectWindowConfirm(int code, String dictValue, String dictName) {
                // dictValue becomes vehicleUseCode and dictName becomes vehicleUseCharacter, and
                // the label shows the name.
                updateSelectUseTypeInfo(dictValue, dictName);
            }
        });
        mFCBaseSelectWindow.setData(mDictList);
        mFCBaseSelectWindow.setTitle("使用性质");
    }

    private void updateSelectUseTypeInfo(String useCode, String useName) {
        mRecResultMap.put("vehicleUseCode", useCode);
        mRecResultMap.put("vehicleUseCharacter", useName);
        mTvCarUseType.setText(useName);
    }

    private void initUsedType() {
        mDictList = getDictModelList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_car_use_type) {
            showPopWindow();
        } else if (id == R.id.tv_car_first_time_licence) {
            showDatePicker();
        }
    }

    private void showDatePicker() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The field holds yyyy-MM-dd, so dashes become slashes to match the picker's yyyy/MM/dd
        // format.
        final String value = mTvCarFirstTimeLicence.getText().toString().replace("-", "/");
        // Earliest pickable value is January twenty years back: a current year Y gives
        // "(Y-20)-01".
        String min = (year - 20) + "-" + "01";
        IntellijCall.create("datePicker", "open")
                .put("format", "yyyy/MM/dd")
                .put("title", "注册时间")
                .put("value", value)
                .put("minDate", min)
                .put("maxDate", "")
                .call(getContext(), new Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                        // A missing, non-String or slash-free result is ignored, leaving field and
                        // map unchanged; otherwise slashes go back to dashes so the stored date
                        // keeps the yyyy-MM-dd form.
                        Object obj = result.get("date");
                        if (obj == null) {
                            return;
                        }
                        if (!(obj instanceof String)) {
                            return;
                        }
                        String text = (String) obj;
                        if (!text.contains("/")) {
                            return;
                        }
                        text = text.replace("/", "-");
                        mTvCarFirstTimeLicence.setText(text);
                        mRecResultMap.put("vehicleRegisterDate", text);
                    }
                });

    }

    private void showPopWindow() {
        // Shown centered over the parent view.
        mFCBaseSelectWindow.showAtLocation((View) getParent(), Gravity.CENTER, 0, 0);
    }


    public void setRecognizeInfo(boolean isSuccess, HashMap<String, String> recognizeInfo) {
        mRecResultMap = recognizeInfo;
        // checkUsedType and initTimeSelectedInfo rewrite the map before setViewState reads it, and
        // initSelectViewState depends on checkUsedType having blanked unknown use types.
        if (isSuccess) {
            checkUsedType();
            initTimeSelectedInfo();
            initSelectViewState();
            setViewState();
        } else {
            showErrorState();
        }


    }

    private void initSelectViewState() {
        String str = mRecResultMap.get("vehicleUseCharacter");
        // Skipped when checkUsedType blanked the name because it matched no list entry.
        if (!TextUtils.isEmpty(str)) {
            mFCBaseSelectWindow.setSelectedStr(str);
        }
    }

    public void updateRecognizeModelInfo() {
        // Only the four text inputs are copied; use type and register date are already in the map
        // from their pickers or from setRecognizeInfo.
        mRecResultMap.put("vehiclePlateNumber", mEtCarNumberInput.getText().toString());
        mRecResultMap.put("vehicleOwner", mEtCarOwnerNameInput.getText().toString());
        mRecResultMap.put("vehicleVinNumber", mEtCarVinNumberInput.getText().toString());
        mRecResultMap.put("vehicleEngineNumber", mEtCarEngineNumberInput.getText().toString());
    }

    private void initTimeSelectedInfo() {
        String time = mRecResultMap.get("vehicleRegisterDate");
        // When parsing fails the key is set to null, so the date field shows empty.
        mRecResultMap.put("vehicleRegisterDate", getValidDateFromRecognizeInfo(time));
    }

    private void showErrorState() {
        mLlResultContent.setVisibility(View.GONE);
        mTvRecognizeResult.setVisibility(View.VISIBLE);
    }

    private void checkUsedType() {
        String str = mRecResultMap.get("vehicleUseCharacter");
        // Cleared first, so an unknown name ends as an empty string. On an exact match such as
        // "非营运", the name is kept and vehicleUseCode is set to that entry's code "2". With no
        // match, vehicleUseCode keeps whatever value it had.
        mRecResultMap.put("vehicleUseCharacter", "");
        for (DictModel dict :
                mDictList) {
            if (TextUtils.equals(dict.getName(), str)) {
                mRecResultMap.put("vehicleUseCharacter", str);
                mRecResultMap.put("vehicleUseCode", dict.getCode());
                break;
            }
        }
    }

    public void setViewState() {
        mEtCarNumberInput.setText(mRecResultMap.get("vehiclePlateNumber"));
        mEtCarOwnerNameInput.setText(mRecResultMap.get("vehicleOwner"));
        mTvCarUseType.setText(mRecResultMap.get("vehicleUseCharacter"));
        mEtCarVinNumberInput.setText(mRecResultMap.get("vehicleVinNumber"));
        mEtCarEngineNumberInput.setText(mRecResultMap.get("vehicleEngineNumber"));
        mTvCarFirstTimeLicence.setText(mRecResultMap.get("vehicleRegisterDate"));
    }

    /**
     * Fixed list of five use types; ids count down from 59 while code and dindex run from 1 to 5.
     */
    public List<DictModel> getDictModelList() {
        List<DictModel> list = new ArrayList<>();
        list.add(create(59, "1", "营运", 1));
        list.add(create(58, "2", "非营运", 2));
        list.add(create(57, "3", "营转非", 3));
        list.add(create(56, "4", "租赁营运", 4));
        list.add(create(55, "5", "租赁非营运", 5));
        return list;
    }


    private DictModel create(int id, String code, String name, int dIndex) {
        DictModel dm = new DictModel();
        dm.setId(id);
        // Every entry is tagged with the CAR_USE_TYPE dictionary type.
        dm.setType(DictType.CAR_USE_TYPE.toString());
        dm.setCode(code);
        dm.setName(name);
        dm.setDindex(dIndex);
        return dm;
    }

    private String getValidDateFromRecognizeInfo(String time) {
        String result = null;
        try {
            // Parses the raw yyyyMMdd digits and reformats them with dashes, so eight digits in
            // yyyyMMdd order come out as yyyy-MM-dd. A null or unparsable input throws, the stack
            // trace is printed, and null is returned.
            SimpleDateFormat format1= new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = format1.parse(time);
            result = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
