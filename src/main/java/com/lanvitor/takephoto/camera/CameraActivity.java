/*
 * Hosts the camera fragment, forwarding the maximum photo count from the launching intent, and
 * keeps taken photo paths in a public static list shared across the module. When back leaves the
 * camera, the paths go to the completion callback held by ConfigManager and, if one is set, to the
 * photo-operation callback as image items. onDestroy then resets the picture index and empties the
 * list.
 */
package com.lanvitor.takephoto.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.OperaterCompleteInf;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.imagepicker.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends FragmentActivity {
    public static List<String> picPathList = new ArrayList<>();
    /**
     * -1 when the intent has no limit extra; it is passed to the fragment under the same key.
     */
    private int maxCanTakePhotoNum = -1;

     @Override
     protected void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         maxCanTakePhotoNum = getIntent().getIntExtra("takephoto_max_num", -1);
         setTheme(R.style.camera__CameraFullScreenTheme_Base);
         setContentView(R.layout.activity_camera_library);
         replaceFra();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void replaceFra(){
        CameraFragment cameraFragment = CameraFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("takephoto_max_num", maxCanTakePhotoNum);
        cameraFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace run even after state has been saved, at the
        // cost that the change may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root,cameraFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static, so clearing it here keeps paths from one camera session out of the
        // next.
        ConfigManager.getInstence().setPicIndex(0);
        picPathList.clear();
    }
 	@Override
    public void onBackPressed() {
        // Back with an editor on the fragment back stack only returns to the screen below; paths
        // are reported only when back leaves the camera. picPathList is cleared later in onDestroy.
        boolean leaving = getSupportFragmentManager().getBackStackEntryCount() == 0;
        // The count was read before this call because super pops the back stack; with one editor
        // entry it would read 0 afterwards and the camera would be treated as left.
        super.onBackPressed();
        OperaterCompleteInf operaterCompleteInf = ConfigManager.getInstence().getOperaterCompleteInf();
        // Nothing is reported when no photo was taken or no completion callback is set; the
        // photo-operation callback is reached only through this check.
        if(leaving && picPathList.size() > 0 && operaterCompleteInf != null){
            operaterCompleteInf.operateSucess(picPathList);
            if(ConfigManager.getInstence().getIVideoAndPhotoOperation() != null) {
                List<ImageItem> imageItems = new ArrayList<ImageItem>();
                for(String path:picPathList){
                    ImageItem imageItem = new ImageItem();
                    // Each taken photo is reported as FILE_TYPE_IMAGE with the current time as its add
                    // time.
                    imageItem.type = ImageItem.FILE_TYPE_IMAGE;
                    imageItem.localPath = path;
                    imageItem.addTime = System.currentTimeMillis();
                    imageItems.add(imageItem);
                }
                ConfigManager.getInstence().getIVideoAndPhotoOperation().onSelect(imageItems);
            }
        }
    }
}
