/*
 * Renders one staff search result with view type 10, distinct from the history entry's 11, and
 * shows no close icon. It chooses between a circular avatar image and a two-character name badge
 * by the same rule as the history item, then fills in the full name and the email. No click
 * handling is attached here.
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

public class StaffSearchItem extends BaseItem<NoticeStaffBean> {

    public static final int VIEW_TYPE = 10;

    public StaffSearchItem(NoticeStaffBean staffBean) {
        super(staffBean);
    }

    private ImageView avatarIv;
    private TextView avatarTxt;
    private TextView nameTxt;
    private TextView mailTxt;

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.plugin_item_search_staff;
    }

    @Override
    public void onSetViewsData(BaseViewHolder holder, final int dataPosition, int sectionViewPosition) {
        avatarIv = holder.itemView.findViewById(R.id.item_staff_avatar_iv);
        avatarTxt = holder.itemView.findViewById(R.id.item_staff_avatar_txt);
        nameTxt = holder.itemView.findViewById(R.id.item_staff_name_txt);
        mailTxt = holder.itemView.findViewById(R.id.item_staff_mail_txt);

        String avatar = getData().getAvatar();

        // With no avatar value the badge shows the last two characters of the name: "abcde" gives
        // "de", "ab" stays "ab", and a null or empty name gives an empty badge. The image view is
        // hidden in that case.
        if (TextUtils.isEmpty(avatar)) {
            String name = getData().getName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            } else if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
            // Both visibilities are set on every bind, because a recycled holder may still carry
            // the opposite state from its previous item.
            avatarTxt.setVisibility(View.VISIBLE);
            avatarIv.setVisibility(View.GONE);
            avatarTxt.setText(name);
        } else {
            avatarTxt.setVisibility(View.GONE);
            avatarIv.setVisibility(View.VISIBLE);
            // Loads the avatar value with a circle-crop transform, using the item's context rather
            // than the holder's.
            Glide.with(getContext())
                    .load(avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarIv);
        }
        nameTxt.setText(getData().getName());
        // The email is shown as given, without an empty check.
        mailTxt.setText(getData().getEmail());
    }

    @Override
    public void onReleaseViews(BaseViewHolder holder, int dataPosition, int sectionViewPosition) {

    }
}
