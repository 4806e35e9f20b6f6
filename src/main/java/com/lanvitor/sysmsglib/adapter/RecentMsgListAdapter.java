/*
 * Shows a list of message categories, one row per entry, with an icon, name, latest message text
 * and time, and an unread badge. A row click is passed to the listener registered through
 * setOnMsgClickListener, if there is one. Rows are recycled through a tag-stored ViewHolder that
 * caches the child views.
 */
package com.lanvitor.sysmsglib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.entity.TypeEntity;
import com.lanvitor.sysmsglib.ui.Displayer;

import java.util.ArrayList;
import java.util.List;

public class RecentMsgListAdapter extends BaseAdapter {

    private List<TypeEntity> mData = new ArrayList<>();
    private OnMsgClickListener mListener;

    /**
     * Shared by all rows; a failed or empty icon URI shows the default icon.
     */
    private static final DisplayImageOptions DEFAULT_OPTIONS =
            new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.msgsdk_ic_default_icon)
                    .showImageForEmptyUri(R.drawable.msgsdk_ic_default_icon)
                    .displayer(new Displayer())
                    .build();

    public RecentMsgListAdapter(List<TypeEntity> data) {
        // A null list leaves the initial empty list in place, so getCount returns 0 instead of
        // failing.
        if (data == null) {
            return;
        }
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TypeEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with the parent but not attached to it, as an adapter must do; the holder
            // is stored as the tag for later reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.msgsdk_item_recent_msg, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TypeEntity entity = mData.get(position);
        // A null entry returns the row without binding, leaving it as inflated or as last bound.
        if (entity == null) {
            return convertView;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (mListener != null) {
                    mListener.onRecentMsgItemClick(v, entity);
                }
            }
        });
        // icon
        ImageLoader.getInstance().displayImage(entity.icon, holder.ivIcon, DEFAULT_OPTIONS);
        holder.tvTitle.setText(entity.name);
        // latest message
        String latest = "";
        String displayTime = "";
        // Without a latest message, both subtitle and time are cleared to empty text, so a
        // recycled row shows nothing stale.
        if (entity.latestMessage != null) {
            latest = entity.latestMessage.content;
            displayTime = entity.latestMessage.timeDisplay;
        }
        holder.tvSubTitle.setText(latest);
        holder.tvTimeDisplay.setText(displayTime);
        // unread
        int unreadCount = entity.unReadCount;
        // The badge shows only for positive counts; for example, 3 shows "3", and 0 hides it. The
        // text is set either way.
        boolean isVisible = unreadCount > 0;
        holder.tvUnread.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        holder.tvUnread.setText(String.valueOf(unreadCount));
        return convertView;
    }

    public void setOnMsgClickListener(OnMsgClickListener listener) {
        mListener = listener;
    }

    public interface OnMsgClickListener {
        void onRecentMsgItemClick(View view, TypeEntity entity);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated view, not on every bind.
     */
    class ViewHolder {
        private View itemView;
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvSubTitle;
        private TextView tvTimeDisplay;
        private TextView tvUnread;

        public ViewHolder(View view) {
            itemView = view;
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvSubTitle = (TextView) view.findViewById(R.id.tv_subtitle);
            tvTimeDisplay = (TextView) view.findViewById(R.id.tv_display_time);
            tvUnread = (TextView) view.findViewById(R.id.tv_unread);
        }
    }
}
