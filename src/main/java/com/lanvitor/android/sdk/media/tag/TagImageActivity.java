package com.lanvitor.android.sdk.media.tag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.binder.BitmapBinder;
import com.lanvitor.android.sdk.media.ui.NewBaseActivity;
import com.lanvitor.android.sdk.media.util.LightStatusBarUtils;
import com.lanvitor.android.sdk.media.util.ToolbarUtil;

/**
 * Full-screen host for TagImageFragment. createIntent puts the file path in the intent and, on API
 * 18 and above, wraps the bitmap in a BitmapBinder stored with Bundle.putBinder. onCreate applies
 * the full-screen theme and a black status bar, inflates the layout, and then setupFragment reads
 * the binder and path back out and hands both to the fragment.
 */
public class TagImageActivity extends NewBaseActivity {

    public static Intent createIntent(Context context, Bitmap bitmap, String filePath) {
        Intent intent = new Intent(context, TagImageActivity.class);
        // putBinder exists only from API 18 (JELLY_BEAN_MR2), so on older versions no bitmap is
        // attached and only the path reaches the fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Bundle bundle = new Bundle();
            BitmapBinder bitmapBinder = new BitmapBinder(bitmap);
            bundle.putBinder("bitmap", bitmapBinder);
            intent.putExtras(bundle);
        }
        intent.putExtra("path", filePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views use the full-screen style.
        setTheme(R.style.style_full_screen);
        ToolbarUtil.setColorNoTranslucent(this, 0xFF000000);
        LightStatusBarUtils.setLightStatusBar(this, false);
        setContentView(R.layout.activity_camera_take);
        setupFragment();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void setupFragment() {
        Bundle extras = getIntent().getExtras();
        // iBinder stays null when there are no extras or the API is below 18; the fragment then
        // has only the path to work with.
        IBinder iBinder = null;
        if (extras != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                iBinder = extras.getBinder("bitmap");
            }
        }
        TagImageFragment tagImageFragment = TagImageFragment.getInstance(iBinder, getIntent().getStringExtra("path"));
        // replace, rather than add, stops fragments from stacking if this runs again;
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.camera_fragment_container, tagImageFragment)
                .commitAllowingStateLoss();
    }

}
