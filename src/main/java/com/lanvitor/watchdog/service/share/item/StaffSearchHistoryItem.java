/*
 * Renders one staff entry from the search history with view type 11. It shows a circular Glide
 * avatar when the bean has an avatar value and a text badge built from the name when it does not,
 * along with the full name and a close icon. Tapping the close icon hands the whole bean to the
 * listener registered through setDelClickListener.
 */
package com.lanvitor.watchdog.service.share.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseItem;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseViewHolder;
import com.lanvitor.plugincenter.engine_lib.entity.NoticeStaffBean;
import com.lanvitor.watchdog.R;

public class StaffSearchHistoryItem extends BaseItem<NoticeStaffBean> {

    public static final int VIEW_TYPE = 11;
    /**
     * Holds the callback for the close icon; despite its name, it is wired only to that icon.
     */
    private ActionListener hotClickListener;

    public StaffSearchHistoryItem(NoticeStaffBean staffBean) {
        super(staffBean);
    }
    private ImageView avatarIv;
    private TextView avatarTxt;
    private TextView nameTxt;
    private ImageView closeIv;

    public void setDelClickListener(ActionListener hotClickListener) {
        this.hotClickListener = hotClickListener;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.plugin_item_search_staff_history;
    }

    @Override
    public void onSetViewsData(BaseViewHolder holder, final int dataPosition, int sectionViewPosition) {
        avatarIv = holder.itemView.findViewById(R.id.component_item_staff_history_avatar_iv);
        avatarTxt = holder.itemView.findViewById(R.id.component_item_staff_history_avatar_txt);
        nameTxt = holder.itemView.findViewById(R.id.component_item_staff_history_name_txt);
        closeIv = holder.itemView.findViewById(R.id.component_item_staff_history_close_iv);

        String avatar = getData().getAvatar();

        // Each branch sets both avatar views, so exactly one is visible after any bind, whatever
        // visibility a recycled holder carried from its previous item.
        if (TextUtils.isEmpty(avatar)) {
            String name = getData().getName();
            // A null or empty name gives an empty badge. Longer names keep their last two
            // characters, so "abcde" becomes "de", while "ab" stays as it is.
            if (TextUtils.isEmpty(name)) {
                name = "";
            } else if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
            avatarTxt.setVisibility(View.VISIBLE);
            avatarIv.setVisibility(View.GONE);
            avatarTxt.setText(name);
        } else {
            avatarTxt.setVisibility(View.GONE);
            avatarIv.setVisibility(View.VISIBLE);
            // Glide uses the item's own context here, and CircleCrop crops the loaded bitmap into
            // a circle.
            Glide.with(getContext())
                    .load(avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarIv);
        }
        // The name view shows the full name even when the badge shows only its tail. A null name
        // goes to setText unchanged.
        nameTxt.setText(getData().getName());

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean is read through getData when the click happens, so the listener gets
                // the item's data rather than a position.
                if (hotClickListener != null) {
                    hotClickListener.delClick(getData());
                }
            }
        });
    }

    @Override
    public void onReleaseViews(BaseViewHolder holder, int dataPosition, int sectionViewPosition) {

    }

    public interface ActionListener {
        void delClick(NoticeStaffBean staff);
    }
}
