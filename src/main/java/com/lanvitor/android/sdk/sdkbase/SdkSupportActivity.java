package com.lanvitor.android.sdk.sdkbase;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDKs' support-library screens.
 */
public abstract class SdkSupportActivity extends AppCompatActivity {
}
