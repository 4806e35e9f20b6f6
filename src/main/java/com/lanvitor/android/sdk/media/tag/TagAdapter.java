package com.lanvitor.android.sdk.media.tag;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.media.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each tag string as one row of a RecyclerView and forwards a tap on a row to an
 * OnTagClickListener with that row's text. The list given to the constructor is kept by reference,
 * not copied, so the row count and contents follow that list. TagVH looks up the row's text view
 * once, so binding only sets the text and the click handler.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagVH> {

    private Context mContext;

    private List<String> tags;

    private OnTagClickListener mListener;

    public void setListener(OnTagClickListener listener) {
        this.mListener = listener;
    }

    /**
     * TagAdapter 构造函数
     *
     * @param context 上下文对象
     * @param tags 标签数据
     */
    public TagAdapter(Context context, List<String> tags) {
        this.mContext = context;
        // A null list is replaced with an empty one so getItemCount returns 0 instead of failing.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        this.tags = tags;
    }

    @Override
    public TagVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagVH(LayoutInflater.from(mContext).inflate(R.layout.phoenix_item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagVH holder, int position) {
        final String tagContent = tags.get(position);
        // A null or empty tag is shown as blank text.
        holder.tagContentTv.setText(TextUtils.isEmpty(tagContent) ? "" : tagContent);
        // mListener is read when the row is tapped, not when it is bound, so a listener set later
        // still works; the raw tag value, even if null or empty, is what gets passed on.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTagClick(tagContent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public interface OnTagClickListener {

        /**
         * 标签点击回调
         * @param tagContent 标签内容
         */
        void onTagClick(String tagContent);
    }

    static class TagVH extends RecyclerView.ViewHolder {
        private TextView tagContentTv;

        public TagVH(View itemView) {
            super(itemView);
            tagContentTv = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
