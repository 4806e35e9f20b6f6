/*
 * Confirmation screen for a recognized VIN. VINResultRoute.open packs a router id and a map into
 * intent extras, and getIntentData unpacks them: it keeps the code, takes the image path out of
 * the data map, and reads the router id separately. The code is shown uppercased and spaced,
 * beside the saved image. On confirm, the edited text has its spaces removed, must have at least
 * 17 characters, and is cut to 17. It is then written back into the data map, and the whole extra
 * map is returned through Router.invokeCallback under the router id.
 */
package com.lanvitor.android.sdk.camera.plugin.vin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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

public class VINResultActivity extends AppCompatActivity implements View.OnClickListener {

    private String vinCode;
    private String bmpPath;
    private LinearLayout vinConfirmRootLl;
    private ImageView vinConfirmIv;
    private EditText vinConfirmEt;
    private Button vinConfirmBtn;
    private int requestCode;
    private Map<String, Object> mExtraMap;
    private Map<String, String> mDataMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_result);
        // Must run before assignView, which reads vinCode and bmpPath to fill the text field and
        // the image.
        getIntentData();

        assignView();

        setClickListener();
    }

    private void assignView() {
        vinConfirmRootLl = (LinearLayout) findViewById(R.id.lib_scanguy_vin_confirm_root_ll);
        vinConfirmEt = (EditText) findViewById(R.id.lib_scanguy_vin_confirm_et);
        vinConfirmBtn = (Button) findViewById(R.id.lib_scanguy_vin_confirm_btn);
        vinConfirmIv = (ImageView) findViewById(R.id.lib_scanguy_vin_confirm_iv);
        // For example, "lsv1" is shown as "L S V 1 "; the spaces and the trailing blank are
        // removed again on confirm.
        vinConfirmEt.setText(addBlankSpace(vinCode));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 显示识别时保存的图片
        Bitmap bmp = BitmapFactory.decodeFile(this.bmpPath);
        if (bmp != null && !bmp.isRecycled()) {
            vinConfirmIv.setImageBitmap(bmp);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        this.mExtraMap = BundleUtils.bundle2Map(intent.getExtras());
        // The router id is removed so the map handed back on confirm carries only the caller's
        // data; the id is read from the intent instead.
        mExtraMap.remove("__RouterId__");
        // The cast assumes the "data" entry is a Map<String, String>. A missing entry is replaced
        // by an empty map, so the reads below then give null.
        mDataMap = (Map<String, String>) mExtraMap.get("data");
        if (mDataMap == null) {
            mDataMap = new HashMap<>();
        }

        vinCode = mDataMap.get("VINResult");

        // Removed, not just read, so the data map returned on confirm carries the VIN but not the
        // image path.
        bmpPath = mDataMap.remove("imagePath");

        // Falls back to 0 when the extra is absent.
        requestCode = intent.getIntExtra("__RouterId__", 0);
    }

    private void setClickListener() {
        vinConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lib_scanguy_vin_confirm_btn) {
            // 获取输入框中的vin码,并返回前一页面
            vinCode = vinConfirmEt.getText().toString();
            // Empty input skips the length check, and an empty string is stored and returned.
            if (!TextUtils.isEmpty(vinCode)) {
                // Only plain spaces are removed: "L S V 1 …" becomes "LSV1…".
                vinCode = vinCode.replaceAll(" ", "");
                int length = vinCode.length();
                // Fewer than 17 characters keeps the screen open with a toast. Longer input is
                // cut, so an 18-character entry loses its last character.
                if (length < 17) {
                    Toast.makeText(this, "未满17位,请对照检查", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    vinCode = vinCode.substring(0, 17);
                }
            }
                // When "data" held a map, mDataMap is that same object, so this put is visible in
                // the mExtraMap that is returned.
                mDataMap.put("VINResult", vinCode);
                Router.invokeCallback(requestCode, mExtraMap);

                finish();

        }
    }

    /**
     * 隐藏系统键盘
     */
    private void hideSoftInput() {
        // Uses the root layout's window token, so the keyboard is hidden whichever view currently
        // has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(vinConfirmRootLl.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no view consumed, so tapping empty space
        // hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftInput();
        }
        return super.onTouchEvent(event);
    }

    public static class VINResultRoute {
        /**
         * The map goes through BundleUtils.map2Bundle here, and getIntentData reverses it with
         * bundle2Map.
         */
        public static void open(Context context, int routerId, Map<String, Object> extra) {
            Intent intent = new Intent(context, VINResultActivity.class);
            intent.putExtra("__RouterId__", routerId);
            intent.putExtras(BundleUtils.map2Bundle(extra));
            context.startActivity(intent);
        }
    }

    /**
     * Uppercases each character and follows it with a space; null or empty input gives "".
     */
    private String addBlankSpace(String oriStr) {
        if (TextUtils.isEmpty(oriStr)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < oriStr.length(); i++) {
            sb.append(String.valueOf(oriStr.charAt(i)).toUpperCase());
            sb.append(" ");
        }
        return sb.toString();
    }

}
