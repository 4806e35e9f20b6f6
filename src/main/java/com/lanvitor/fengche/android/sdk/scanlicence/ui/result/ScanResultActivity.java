package com.lanvitor.fengche.android.sdk.scanlicence.ui.result;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.fengche.android.sdk.scanlicence.DriverConst;
import com.lanvitor.fengche.android.sdk.scanlicence.LicenceModelConnectListener;
import com.lanvitor.fengche.android.sdk.scanlicence.R;
import com.lanvitor.fengche.android.sdk.scanlicence.ScanLicenceManager;
import com.lanvitor.fengche.android.sdk.scanlicence.model.RecognizeModel;
import com.lanvitor.fengche.lib.base.FCBaseActivity;
import com.lanvitor.fengche.lib.baseview.widget.FCBaseSelectWindow;

/**
 * Shows the recognised licence: the photo and its fields, which can be corrected before the next
 * step. A failed recognition offers a new photo instead. The next step goes to the host's
 * LicenceModelConnectListener and then returns RESULT_OK with the model; a retake returns
 * RESULT_CANCELED.
 */
public class ScanResultActivity extends FCBaseActivity {

    private RecognizeModel mModel;
    private EditText mPlate;
    private EditText mVin;
    private EditText mOwner;
    private EditText mEngine;
    private EditText mVehicleModel;
    private EditText mRegisterDate;
    private EditText mIssueDate;
    private EditText mVehicleType;
    private TextView mUseCharacter;
    private String mUseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNormalTitle();
        setContentView(R.layout.scanlicence_activity_result);
        // This may be null when the intent lacks the extra; the check below handles that.
        mModel = getIntent().getParcelableExtra(RecognizeModel.EXT_RECOGNIZE_INFO);
        mPlate = (EditText) findViewById(R.id.scan_result_plate);
        mVin = (EditText) findViewById(R.id.scan_result_vin);
        mOwner = (EditText) findViewById(R.id.scan_result_owner);
        mEngine = (EditText) findViewById(R.id.scan_result_engine);
        mVehicleModel = (EditText) findViewById(R.id.scan_result_model);
        mRegisterDate = (EditText) findViewById(R.id.scan_result_register_date);
        mIssueDate = (EditText) findViewById(R.id.scan_result_issue_date);
        mVehicleType = (EditText) findViewById(R.id.scan_result_vehicle_type);
        mUseCharacter = (TextView) findViewById(R.id.scan_result_use_character);
        TextView tip = (TextView) findViewById(R.id.scan_result_tip);
        TextView next = (TextView) findViewById(R.id.scan_result_next);
        ImageView photo = (ImageView) findViewById(R.id.scan_result_photo);

        final LicenceModelConnectListener listener = ScanLicenceManager.getModelConnectListener();
        // A missing model, a failed call or an absent OCR result all show only the retake button.
        if (mModel == null || !mModel.isSuccess() || !mModel.recOrzResultNotNull()) {
            // The model's own message is preferred, with a fixed prompt when it has none.
            tip.setText(mModel == null || TextUtils.isEmpty(mModel.getMsg()) ? "识别失败,请重新拍摄" : mModel.getMsg());
            tip.setVisibility(View.VISIBLE);
            next.setText("重新拍摄");
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            // Returning here leaves the fields empty and skips the onBury report.
            return;
        }
        if (!TextUtils.isEmpty(mModel.getLocalPhotoPath())) {
            photo.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(mModel.getLocalPhotoPath()).getPath()));
        }
        RecognizeModel.DataBean.OcrResultBean ocr = mModel.getData().getOcrResult();
        mPlate.setText(ocr.getVehiclePlateNumber());
        mVin.setText(ocr.getVehicleVinNumber());
        mOwner.setText(ocr.getVehicleOwner());
        mEngine.setText(ocr.getVehicleEngineNumber());
        mVehicleModel.setText(ocr.getVehicleModel());
        mRegisterDate.setText(ocr.getVehicleRegisterDate());
        mIssueDate.setText(ocr.getVehicleIssueDate());
        mVehicleType.setText(ocr.getVehicleType());
        mUseCharacter.setText(ocr.getVehicleUseCharacter());
        mUseCode = ocr.getVehicleUseCode();
        // Without a host listener nothing is reported, and the use character cannot be changed,
        // because its choice list comes from the listener.
        if (listener != null) {
            listener.onBury(DriverConst.BURY_ERP_APP_DRIVING_LICENSE_DISCERN, mModel);
            mUseCharacter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUseCharacterWindow(v, listener);
                }
            });
        }
        // This optional extra relabels the button; when it is absent or empty, the default label
        // is shown.
        String nextStep = getIntent().getStringExtra("Result.NextStepInfo");
        next.setText(TextUtils.isEmpty(nextStep) ? "下一步" : nextStep);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextStep(listener);
            }
        });
    }

    private void showUseCharacterWindow(View anchor, LicenceModelConnectListener listener) {
        FCBaseSelectWindow window = new FCBaseSelectWindow(this);
        window.setTitle("使用性质");
        window.setData(listener.getCarUsedTypeListData());
        window.setSelectedCode(mUseCode);
        window.setComfirmListener(new FCBaseSelectWindow.SelecWindowComfirmListner() {
            @Override
            public void selectWindowComfirm(int keyId, String code, String name) {
                // An empty code leaves the previous choice and text unchanged.
                if (!TextUtils.isEmpty(code)) {
                    mUseCode = code;
                    mUseCharacter.setText(name);
                }
            }
        });
        window.showAtLocation(anchor, android.view.Gravity.BOTTOM, 0, 0);
    }

    private void goNextStep(LicenceModelConnectListener listener) {
        // The edits are written back into the same model object that the listener and the result
        // receive.
        RecognizeModel.DataBean.OcrResultBean ocr = mModel.getData().getOcrResult();
        ocr.setVehiclePlateNumber(mPlate.getText().toString().trim());
        ocr.setVehicleVinNumber(mVin.getText().toString().trim());
        ocr.setVehicleOwner(mOwner.getText().toString().trim());
        ocr.setVehicleEngineNumber(mEngine.getText().toString().trim());
        ocr.setVehicleModel(mVehicleModel.getText().toString().trim());
        ocr.setVehicleRegisterDate(mRegisterDate.getText().toString().trim());
        ocr.setVehicleIssueDate(mIssueDate.getText().toString().trim());
        ocr.setVehicleType(mVehicleType.getText().toString().trim());
        // The use character is not trimmed, since it comes only from OCR or the selection window.
        ocr.setVehicleUseCharacter(mUseCharacter.getText().toString());
        ocr.setVehicleUseCode(mUseCode);
        if (listener != null) {
            // The host's next step runs before the result is set and the activity finishes.
            listener.goRecognizeNextStep(this, mModel);
        }
        setResult(RESULT_OK, new Intent().putExtra(RecognizeModel.EXT_RECOGNIZE_INFO, mModel));
        finish();
    }
}
