package com.lanvitor.plugincenter.component_lib.picker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.plugincenter.component_lib.R;
import com.lanvitor.plugincenter.component_lib.picker.core.MediaStoreHelper;
import com.lanvitor.plugincenter.component_lib.picker.core.PhotoSelectResult;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoDirectory;
import com.lanvitor.plugincenter.component_lib.picker.item.CommonDirItem;
import com.lanvitor.plugincenter.component_lib.picker.item.CommonPhotoItem;
import com.lanvitor.plugincenter.component_lib.recyclerview.adapter.BaseRVAdapter;
import com.lanvitor.plugincenter.component_lib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture picker: the device's pictures by album, a check on each, a preview of the chosen
 * ones, and done, which hands the chosen pictures to the listener PickerStart gave.
 */
public class PickerActivity extends AppCompatActivity {

    private static final int REQUEST_PREVIEW = 1;
    /**
     * This is static so PickerStart can set it before the activity exists. onDone clears it.
     */
    private static PickerListener sListener;

    private TextView dirTxt;
    private TextView doneTxt;
    private RecyclerView dirRv;
    private final BaseRVAdapter<CommonPhotoItem> photoAdapter = new BaseRVAdapter<>();
    private final BaseRVAdapter<CommonDirItem> dirAdapter = new BaseRVAdapter<>();

    public interface PickerListener {
        void onDone(List<PhotoBean> photoList);
    }

    /**
     * This starts a new session and drops any earlier selection. The caller's beans are cloned
     * before being marked chosen, so their own choose flags stay untouched.
     */
    public static void prepare(int maxChoose, List<PhotoBean> chooseList, PickerListener listener) {
        PhotoSelectResult.clear();
        PhotoSelectResult.currentMaxCount = maxChoose;
        for (PhotoBean each : chooseList) {
            PhotoBean chosen = each.clone();
            chosen.setChoose(true);
            PhotoSelectResult.selectLocalMedia.add(chosen);
        }
        sListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_activity_picker);
        dirTxt = findViewById(R.id.component_activity_picker_dir_txt);
        doneTxt = findViewById(R.id.component_activity_picker_done_txt);
        dirRv = findViewById(R.id.component_activity_picker_dir_rv);
        RecyclerView photoRv = findViewById(R.id.component_activity_picker_rv);
        // The pictures are shown in a grid of four columns.
        photoRv.setLayoutManager(new GridLayoutManager(this, 4));
        photoRv.setAdapter(photoAdapter);
        dirRv.setLayoutManager(new LinearLayoutManager(this));
        dirRv.setAdapter(dirAdapter);
        dirTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles the album list open and shut over the grid.
                dirRv.setVisibility(dirRv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.component_activity_picker_preview_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only when at least one picture is chosen. Its result returns
                // through onActivityResult.
                if (CollectionUtils.isNotEmpty(PhotoSelectResult.selectLocalMedia)) {
                    PreviewActivity.routeToPreview(PickerActivity.this, PreviewActivity.PREVIEW_TYPE, 0, REQUEST_PREVIEW);
                }
            }
        });
        doneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        photoAdapter.setOnItemViewClickListener(new BaseRVAdapter.OnItemViewClickListener<CommonPhotoItem>() {
            @Override
            public void onItemViewClick(CommonPhotoItem item, int position, int viewId) {
                // The position is the tapped grid index. It matches currentLocalMedia because
                // showDirectory builds the items from that list in order.
                PreviewActivity.routeToPreview(PickerActivity.this, PreviewActivity.CURRENT_TYPE, position, REQUEST_PREVIEW);
            }
        });
        dirAdapter.setOnItemViewClickListener(new BaseRVAdapter.OnItemViewClickListener<CommonDirItem>() {
            @Override
            public void onItemViewClick(CommonDirItem item, int position, int viewId) {
                // Picking an album replaces the grid and closes the album list.
                showDirectory(item.getData());
                dirRv.setVisibility(View.GONE);
            }
        });
        new MediaStoreHelper().getPhotoDirs(this, new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> dirs) {
                List<CommonDirItem> items = new ArrayList<>();
                // A null result is treated as no albums.
                if (dirs != null) {
                    for (PhotoDirectory each : dirs) {
                        items.add(new CommonDirItem(each));
                    }
                }
                dirAdapter.setItemViewList(items);
                // The first album is shown by default. With no albums the grid stays empty. A
                // non-empty items list implies dirs was not null.
                if (!items.isEmpty()) {
                    showDirectory(dirs.get(0));
                }
            }
        });
        // This shows the preselected count and limit before any pictures load.
        updateDone();
    }

    private void showDirectory(PhotoDirectory dir) {
        dirTxt.setText(dir.getName());
        // This is the album's own list, not a copy, so setMediaChoose flags the album's beans
        // directly.
        PhotoSelectResult.currentLocalMedia = dir.getPhotoList();
        List<CommonPhotoItem> items = new ArrayList<>();
        for (PhotoBean photo : dir.getPhotoList()) {
            // The flag is recomputed from the selection each time the album is shown. contains
            // uses PhotoBean.equals (id and path), so the clones made in prepare still match.
            photo.setChoose(PhotoSelectResult.selectLocalMedia.contains(photo));
            CommonPhotoItem item = new CommonPhotoItem(photo);
            item.setmListener(new CommonPhotoItem.ActionListener() {
                @Override
                public void onChoose(boolean isChoose, PhotoBean bean) {
                    // Only adding is capped; unchecking is always allowed. A refused choice leaves
                    // the bean unchosen, and the redraw makes each row show its bean's state
                    // again.
                    if (isChoose && PhotoSelectResult.isMax()) {
                        Toast.makeText(PickerActivity.this, String.format(getString(R.string.common_photo_select_max_choose_tip),
                                "" + PhotoSelectResult.currentMaxCount), Toast.LENGTH_SHORT).show();
                        photoAdapter.notifyDataSetChanged();
                        return;
                    }
                    PhotoSelectResult.setMediaChoose(bean.getId(), isChoose);
                    updateDone();
                }
            });
            items.add(item);
        }
        photoAdapter.setItemViewList(items);
    }

    private void updateDone() {
        doneTxt.setEnabled(CollectionUtils.isNotEmpty(PhotoSelectResult.selectLocalMedia));
        // The text gets the chosen count and the limit, in that order. For example, 2 and 9.
        doneTxt.setText(getString(R.string.component_picker_done, PhotoSelectResult.selectLocalMedia.size(), PhotoSelectResult.currentMaxCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PREVIEW) {
            return;
        }
        // RESULT_OK from the preview finishes the picker like done. Any other result may still
        // carry changed choices, so the grid and the button refresh.
        if (resultCode == RESULT_OK) {
            onDone();
        } else {
            photoAdapter.notifyDataSetChanged();
            updateDone();
        }
    }

    /**
     * The listener gets a copy, so later changes to the shared list do not reach it. Clearing
     * sListener makes the listener fire at most once.
     */
    private void onDone() {
        if (sListener != null) {
            sListener.onDone(new ArrayList<>(PhotoSelectResult.selectLocalMedia));
        }
        sListener = null;
        finish();
    }
}
