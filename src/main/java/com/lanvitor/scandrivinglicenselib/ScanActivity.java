package com.lanvitor.scandrivinglicenselib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvitor.fengche.android.sdk.scanlicence.R;
import com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.CameraScanLicenceFragment;
import com.lanvitor.fengche.lib.base.FCBaseActivity;

/**
 * Hosts the licence camera for the route DrivingLicenseOCR/open. The route's __RouterId__ rides on
 * the intent, where the camera and the result screen read it; a confirmed result closes the scan.
 */
public class ScanActivity extends FCBaseActivity {

    /**
     * ScanLicenceManager.go2ResultInfoAct opens the result screen with this request code.
     */
    private static final int REQ_RESULT = CameraScanLicenceFragment.REQ_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNormalTitle();
        setContentView(R.layout.scanlib_activity_scan);
        // Only on first creation; after a restore, the fragment manager brings the camera back
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scanlib_fragment_container, CameraScanLicenceFragment.getInstance("下一步"))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result closes the scan; going back from the result screen returns to
        // the camera.
        if (requestCode == REQ_RESULT && resultCode == RESULT_OK) {
            finish();
        }
    }

    public static class StartScanActivityRouter {

        /**
         * routerId names the caller's callback, which Router.invokeCallback answers when a result
         * is confirmed.
         */
        public static void start(Activity activity, int routerId) {
            Intent intent = new Intent(activity, ScanActivity.class);
            // Read back in RouterConnectListener.goRecognizeNextStep from the result screen's
            // intent.
            intent.putExtra("__RouterId__", routerId);
            activity.startActivity(intent);
        }
    }
}
