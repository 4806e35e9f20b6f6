/*
 * Full-screen pager that previews photos taken from one of PhotoSelectResult's shared lists,
 * chosen by the type extra, and lets the user tick or untick each one. initView looks up the
 * views, fills photoList and builds one zoomable PhotoView page per photo. initListeners then
 * wires paging, the done text and navigation, and onCreateOptionsMenu adds the checkbox and syncs
 * it with the current page. Each toggle updates both the page's entry in photoList and
 * PhotoSelectResult through setMediaChoose. The result intent carries no extras, so the caller
 * sees changes only through that shared state.
 */
package com.lanvitor.plugincenter.component_lib.picker.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanvitor.plugincenter.component_lib.R;
import com.lanvitor.plugincenter.component_lib.photoview.OnViewTapListener;
import com.lanvitor.plugincenter.component_lib.photoview.PhotoView;
import com.lanvitor.plugincenter.component_lib.picker.adapter.CommonVPAdapter;
import com.lanvitor.plugincenter.component_lib.picker.core.PhotoSelectResult;
import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;
import com.lanvitor.plugincenter.component_lib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Values for PHOTO_TYPE_KEY: CURRENT_TYPE pages through PhotoSelectResult.currentLocalMedia,
     * PREVIEW_TYPE through selectLocalMedia.
     */
    public static final String CURRENT_TYPE = "current_type";
    public static final String PREVIEW_TYPE = "preview_type";
    public static final String PHOTO_TYPE_KEY = "photo_type_key";
    public static final String PHOTO_INDEX_KEY = "photo_index_key";
    /**
     * Result code set by onCancel (back press or navigation tap), as distinct from RESULT_OK set
     * by the done text.
     */
    public static final int RESULT_UPDATE = 3000;

    private List<PhotoBean> photoList = new ArrayList<>();
    private Toolbar toolbar;
    private RelativeLayout bottomLayer;
    private ViewPager viewPager;
    private TextView doneTxt;
    private ImageView checkIv;
    /**
     * Position of the visible page; it starts from PHOTO_INDEX_KEY, then follows onPageSelected,
     * and picks the photo that the title, checkbox and updateData act on.
     */
    private int index;

    /**
     * Starts the preview for a result. type must be PREVIEW_TYPE or CURRENT_TYPE, otherwise no
     * photos are loaded and the activity finishes at once; index should be a valid position in the
     * chosen list.
     */
    public static void routeToPreview(Activity activity, String type, int index, int requestCode) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra(PHOTO_INDEX_KEY, index);
        intent.putExtra(PHOTO_TYPE_KEY, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_activity_preview);
        // initView must run before initListeners, which attaches listeners to the views it looks
        // up.
        initView();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        MenuItem item = menu.findItem(R.id.action_check);
        item.setActionView(R.layout.component_view_checkbox);
        // The checkbox lives in the menu's action view, so checkIv exists only once the menu has
        // been created; onPageSelected uses it afterward.
        checkIv = item.getActionView().findViewById(R.id.component_view_checkbox_iv);
        checkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unticking is always allowed; ticking is refused with a toast when
                // PhotoSelectResult.isMax() reports true, e.g. with currentMaxCount 9 the tip is
                // formatted with "9".
                boolean isChoose = !checkIv.isSelected();
                if (PhotoSelectResult.isMax() && isChoose) {
                    showToastShort(String.format(getString(R.string.common_photo_select_max_choose_tip), "" + PhotoSelectResult.currentMaxCount));
                } else {
                    setCheck(isChoose);
                }
            }
        });
        // Shows the starting photo's state; going through setCheck also writes the same value back
        // to PhotoSelectResult and sets the done text's color and enabled state.
        setCheck(photoList.get(index).isChoose());
        return super.onCreateOptionsMenu(menu);
    }

    private void initView() {
        viewPager = findViewById(R.id.component_activity_preview_vp);
        toolbar = findViewById(R.id.component_activity_preview_toolbar);
        bottomLayer = findViewById(R.id.component_activity_preview_bottom_layer);
        doneTxt = findViewById(R.id.component_activity_preview_done_txt);
        initToolbar();
        // initData must come before initViewPage and updateTitle, which both read photoList and
        // index.
        initData();
        initViewPage();
        updateTitle();
    }

    private void updateTitle() {
        // One-based position over the total, e.g. index 2 of 5 photos gives "3/5".
        toolbar.setTitle((index + 1) + "/" + photoList.size());
    }

    private void initToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        // initListeners later sets another navigation listener, which replaces this one; both
        // paths end in onCancel.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // Each PhotoBean is added as its clone(), and choose flags are pushed to the shared
        // selection separately through setMediaChoose.
        String type = getIntent().getStringExtra(PHOTO_TYPE_KEY);
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case PREVIEW_TYPE:
                    for (PhotoBean p : PhotoSelectResult.selectLocalMedia) {
                        photoList.add(p.clone());
                    }
                    break;
                case CURRENT_TYPE:
                    for (PhotoBean p : PhotoSelectResult.currentLocalMedia) {
                        photoList.add(p.clone());
                    }
                    break;
                default:
                    break;
            }
        }
        // An empty or unknown type, or an empty source list, ends the activity.
        if (CollectionUtils.isEmpty(photoList)) {
            finish();
            return;
        }
        // Defaults to the first photo when no index extra was given.
        index = getIntent().getIntExtra(PHOTO_INDEX_KEY, 0);
    }

    private void initViewPage() {
        List<View> viewList = new ArrayList<>();
        for (PhotoBean p : photoList) {
            // All pages are built up front, one PhotoView per photo; tapping any page toggles the
            // toolbar and bottom bar.
            PhotoView photoView = new PhotoView(this);
            Glide.with(this).load(p.getPath()).into(photoView);
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    updateLayerVisibility();
                }
            });
            viewList.add(photoView);
        }
        viewPager.setAdapter(new CommonVPAdapter(viewList));
        viewPager.setCurrentItem(index);
    }

    protected void initListeners() {
        doneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with the pager so the checkbox, title and updateData follow
                // the visible photo; only the checkbox is refreshed here, not the done text.
                index = position;
                checkIv.setSelected(photoList.get(index).isChoose());
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
    }

    /**
     * Back press returns RESULT_UPDATE through onCancel rather than the default cancel result.
     */
    @Override
    public void onBackPressed() {
        onCancel();
    }

    /**
     * The result intent carries no data; the caller reads the selection from PhotoSelectResult.
     */
    private void onDone() {
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void onCancel() {
        Intent data = new Intent();
        setResult(RESULT_UPDATE, data);
        finish();
    }

    private void setCheck(boolean isCheck) {
        checkIv.setSelected(isCheck);
        updateData(isCheck);
        updateDoneStatus();
    }

    private void updateData(boolean select) {
        // Updates the page's entry in photoList and, by photo id, the matching entry in the shared
        // selection.
        photoList.get(index).setChoose(select);
        PhotoSelectResult.setMediaChoose(photoList.get(index).getId(), select);
    }

    private void updateDoneStatus() {
        // Gray and disabled while PhotoSelectResult.selectLocalMedia is empty, green and enabled
        // once it has any entry.
        doneTxt.setTextColor(getCompatColor(CollectionUtils.isEmpty(PhotoSelectResult.selectLocalMedia)
                ? R.color.plugincenter_component_gray : R.color.plugincenter_component_green));
        doneTxt.setEnabled(CollectionUtils.isNotEmpty(PhotoSelectResult.selectLocalMedia));
    }


    private void updateLayerVisibility() {
        // Each bar flips its own visibility, so if both start visible they hide and show together.
        bottomLayer.setVisibility(bottomLayer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }


    protected int getCompatColor(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    private void showToastShort(String res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

}
