package com.fenvetix.cashier.ui.phone.myaccount;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetix.cashier.ui.BaseActivity;

/**
 * About the cashier: the host app's name and version and the service line.
 */
public class AccountAboutFenvetixActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_shoudan_account_about_fenvetix"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("关于");
        // If the package info cannot be read, the version stays empty and the line reads "版本 "
        // with no number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        ((TextView) findViewById(getId("about_app_name"))).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(getId("about_version"))).setText("版本 " + version);
        ((TextView) findViewById(getId("about_service_phone"))).setText(
                com.fenvetix.cashier.config.AppConfig.servicePhone);
    }
}
