package com.lanvitor.android.sdk.media.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the media screens that host fragments.
 */
public class NewBaseActivity extends FragmentActivity {
}
