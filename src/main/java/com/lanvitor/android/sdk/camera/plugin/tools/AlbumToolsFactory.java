package com.lanvitor.android.sdk.camera.plugin.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.IToolsPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.ToolsPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "album": lets the user pick a picture from the gallery and hands its path to the plugin
 * (CameraPlugin.receiveImagePath), e.g. to decode a QR code from a saved picture.
 */
public class AlbumToolsFactory implements IToolsPluginFactory {
    /**
     * Checked in onActivityResult, so answers to other requests are ignored.
     */
    private static final int REQUEST_PICK = 0x21;

    @Override
    public ToolsPlugin newInstance() {
        return new ToolsPlugin("album", R.drawable.camera_tools_album, new ToolsPlugin.OnToolsClickListener() {
            @Override
            public void onToolsClick(CameraContext cameraContext, CameraPlugin cameraPlugin, ToolsPlugin tools) {
                // A fragment with no view carries the request, because only an Activity or a
                // Fragment receives the gallery's answer.
                PickFragment fragment = new PickFragment();
                // These are plain fields, not arguments. If the system recreates the fragment they
                // are lost, and the null check below then drops the picture.
                fragment.mCameraContext = cameraContext;
                fragment.mCameraPlugin = cameraPlugin;
                ((FragmentActivity) cameraContext.getActivity()).getSupportFragmentManager()
                        .beginTransaction().add(fragment, "camera_album_pick").commitNow();
                // commitNow above attaches the fragment synchronously. startActivityForResult
                // needs the fragment attached.
                fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            }
        });
    }

    /**
     * Receives the gallery's answer for the camera screen, copies the picture to a file and
     * removes itself.
     */
    public static class PickFragment extends Fragment {
        CameraContext mCameraContext;
        CameraPlugin mCameraPlugin;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Removed first, whatever the answer, so a cancelled pick leaves no fragment behind.
            // State loss is allowed because this can run before the activity has resumed.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null || mCameraPlugin == null) {
                return;
            }
            String path = copyToFile(data.getData());
            if (path != null) {
                mCameraPlugin.receiveImagePath(mCameraContext, path);
            }
        }

        private String copyToFile(Uri uri) {
            // The gallery answers with a content Uri, not a path, so the picture is copied into
            // the cache. The timestamp keeps the names apart.
            File file = new File(requireContext().getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                // Returns null when the stream cannot be opened or copied. The plugin is then not
                // called.
                return null;
            }
        }
    }
}
