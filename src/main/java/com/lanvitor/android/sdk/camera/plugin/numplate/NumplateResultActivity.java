/*
 * Shows a recognized plate for confirmation. It reads the router extras, fills the text field with
 * data.result and the image view with the decoded data.image. On the confirm button it sends the
 * extras back through Router with the edited text added under NumPlateResult, then finishes.
 * NumPlateResultRoute.open starts it with a parameter map turned into a Bundle.
 */
package com.lanvitor.android.sdk.camera.plugin.numplate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.plugin.utils.BundleUtils;

import java.util.HashMap;
import java.util.Map;

public class NumplateResultActivity extends AppCompatActivity implements View.OnClickListener{

    private Map<String, String> mDataMap;
    private HashMap<String, Object> mExtraMap;
    private LinearLayout numplateConfirmRootLl;
    private EditText numplateConfirmEt;
    private Button numplateConfirmBtn;
    private String numPlateResult;
    private ImageView numplateConfirmIv;
    private String base64Image;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numplate_result);
        // Intent data must be read before initView, which uses numPlateResult and base64Image.
        getIntentData();
        initView();
        setClickListener();
    }

    private void initView() {
        numplateConfirmRootLl = (LinearLayout) findViewById(R.id.lib_scanguy_numplate_confirm_root_ll);
        numplateConfirmEt = (EditText) findViewById(R.id.lib_scanguy_numplate_confirm_et);
        numplateConfirmBtn = (Button) findViewById(R.id.lib_scanguy_numplate_confirm_btn);
        numplateConfirmIv = (ImageView) findViewById(R.id.lib_scanguy_numplate_confirm_iv);
        numplateConfirmEt.setText(numPlateResult);
        // base64Image holds Base64 JPEG text; it is null when "image" was absent and no image is
        // shown then.
        byte[] decode = base64Image == null ? new byte[0] : Base64.decode(base64Image, Base64.DEFAULT);
        // An empty or undecodable array yields null, so the image view is left empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        if (bitmap!=null&&!bitmap.isRecycled()){
            numplateConfirmIv.setImageBitmap(bitmap);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mExtraMap = BundleUtils.bundle2Map(extras);
        // The router id is taken out of the map that will be returned; requestCode is read from
        // the intent itself.
        mExtraMap.remove("__RouterId__");
        // data is expected to hold string values, and a missing map is replaced by an empty one.
        mDataMap = (Map<String, String>) mExtraMap.get("data");
        if (mDataMap == null) {
            mDataMap = new HashMap<>();
        }
        numPlateResult = mDataMap.get("result");
        // When data was present, mDataMap is the map held inside mExtraMap. Removing the image
        // here keeps the large Base64 text out of the extras returned on confirm.
        base64Image=mDataMap.remove("image");
        requestCode = intent.getIntExtra("__RouterId__", 0);
    }


    private void setClickListener() {
        numplateConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lib_scanguy_numplate_confirm_btn) {
            numPlateResult = numplateConfirmEt.getText().toString();
            if (!TextUtils.isEmpty(numPlateResult)) {
                // Spaces are stripped before the length check, so "AB 12345" becomes "AB12345" and
                // passes with 7 characters.
                numPlateResult=numPlateResult.replaceAll(" ","");
                if (numPlateResult.length()<7){
                    Toast.makeText(this,"未满7位,请对照检查",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // An empty input skips the length check and is sent back as an empty result.
            mDataMap.put("NumPlateResult", numPlateResult);
            // Returns the original extras with NumPlateResult added, keyed by the router id this
            // screen was opened with.
            Router.invokeCallback(requestCode, mExtraMap);
            finish();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down that no child view consumed hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }
    /**
     * ACTION_DOWN时隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager IMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The root layout's window token identifies the window whose keyboard is hidden.
        IMM.hideSoftInputFromWindow(numplateConfirmRootLl.getWindowToken(), 0);
    }

    public static class NumPlateResultRoute {
        public static void open(Context context, Map<String, Object> param) {
            Intent intent = new Intent(context,NumplateResultActivity.class);
            // The parameter map becomes the intent extras that getIntentData later turns back into
            // a map.
            Bundle extras = BundleUtils.map2Bundle(param);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }
}
