package com.lanvitor.takephoto.paint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.camera.EditSuccessInf;

import java.util.List;

/**
 * The smear editor as a screen: takes "file_path" and "KEY_CURRENT_POSITION", and returns the
 * edited picture under "stickpath" with the same position.
 */
public class BlurActivity extends FragmentActivity implements EditSuccessInf {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_library);
        // On recreation the fragment manager restores the fragment, so none is added a second
        // time.
        if (savedInstanceState == null) {
            BlurFragment fragment = BlurFragment.newInstance();
            fragment.setEditSuccessInf(this);
            Bundle args = new Bundle();
            args.putString("file_path", getIntent().getStringExtra("file_path"));
            fragment.setArguments(args);
            // commitNow so the fragment exists as soon as onCreate returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, fragment).commitNow();
        }
    }

    @Override
    public void editSuccess(List<String> paths) {
        Intent intent = new Intent();
        intent.putExtra("stickpath", paths.get(0));
        // Sends back the caller's position so it knows which picture was edited; -1 when none was
        // given.
        intent.putExtra("KEY_CURRENT_POSITION", getIntent().getIntExtra("KEY_CURRENT_POSITION", -1));
        setResult(RESULT_OK, intent);
        finish();
    }
}
