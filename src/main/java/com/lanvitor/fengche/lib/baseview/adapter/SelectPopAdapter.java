/*
 * Backs a single-choice list of DictModel entries, showing each name and marking the chosen row
 * with the orange colour and a visible image. The selection is one index, mSecPos, where -1 means
 * none. A row tap sets it, and so do setSelectedStr and setSelectedCode once the list is loaded;
 * it is read back as the entry's code or name. When cancelling is allowed, mOldPos holds the last
 * selection so that a second tap on the same row clears it.
 */
package com.lanvitor.fengche.lib.baseview.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.model.dict.DictModel;
import com.lanvitor.fengche.lib.baseview.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPopAdapter extends RecyclerView.Adapter<SelectPopAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mContent;
        public ImageView mImage;

        public ViewHolder(View itemView, Context ct) {
            super(itemView);
            mContent = (TextView) itemView.findViewById(R.id.baselib_content);
            mImage = (ImageView) itemView.findViewById(R.id.baselib_select);
        }
    }

    private Context mContext;
    /**
     * Index into mList of the selected entry, or -1 when nothing is selected; both getters treat
     * -1 as empty.
     */
    private int mSecPos = -1;
    /**
     * Previous selection, used only to spot a repeated tap when isCanCancel is true; the two
     * setters keep it equal to mSecPos.
     */
    private int mOldPos = -1;
    private boolean isCanCancel;
    private List<DictModel> mList = new ArrayList<>();
    private int mOrange;
    private int mBlack;

    public SelectPopAdapter(Context ct) {
        this.mContext = ct;
        mBlack = ContextCompat.getColor(mContext, R.color.base_fc_c2);
        mOrange = ContextCompat.getColor(mContext, R.color.base_fc_c1);
    }


    /**
     * Replaces the whole list but keeps the selected index while it is still in the list, so set
     * the selection after the data.
     */
    public void addAll(List<DictModel> data) {
        mList.clear();
        mList.addAll(data);
        // The index is kept as a number, not matched to an entry, so after new data it may point
        // at a different item; only an index past the end resets to -1.
        if (mSecPos >= mList.size()) {
            mSecPos = -1;
            mOldPos = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.baselib_item_list_select, parent, false);

        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mContent.setText(mList.get(position).getName());
        // Both branches set colour and visibility because holders are recycled; without the else,
        // reused rows would keep a stale highlight.
        if (mSecPos == position) {
            holder.mContent.setTextColor(mOrange);
            holder.mImage.setVisibility(View.VISIBLE);
        } else {
            holder.mContent.setTextColor(mBlack);
            holder.mImage.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than captured at bind
                // time, so it reflects the row's current place.
                mSecPos = holder.getAdapterPosition();
                if (isCanCancel) {
                    // Example with cancelling on: tapping row 2 from nothing gives mSecPos 2 and
                    // mOldPos 2; tapping row 2 again finds them equal, so both become -1. With
                    // cancelling off, mOldPos is not updated and a tap always selects.
                    if (mOldPos == mSecPos) {
                        mSecPos = -1;
                    }
                    mOldPos = mSecPos;
                }

                // Rebinds all rows so the previously selected row loses its highlight too.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 设置默认选择
     *
     * @param selectedName
     */
    public void setSelectedStr(CharSequence selectedName) {

        // Ends on the first entry whose name equals the argument, or on -1 if none matches; an
        // empty list leaves mSecPos unchanged. Rows already on screen change only after the next
        // notify.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(selectedName, mList.get(i).getName())) {
                mSecPos = i;
                break;
            } else {
                mSecPos = -1;
            }
        }
        // Syncing mOldPos lets a tap on the preset entry clear it when cancelling is allowed.
        mOldPos = mSecPos;
    }

    /**
     * 获取选择的code
     *
     * @return code
     */
    public String getSelectedCode() {
        if (mList.size() == 0 || mSecPos == -1) {
            return "";
        }

        return mList.get(mSecPos).getCode();
    }

    /**
     * 设置默认选择
     *
     * @param code
     */
    public void setSelectedCode(CharSequence code) {

        // Same search as setSelectedStr but on the code; the first match wins.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(code, mList.get(i).getCode())) {
                mSecPos = i;
                break;
            } else {
                mSecPos = -1;
            }
        }
        mOldPos = mSecPos;
    }

    public String getSelectedName() {
        if (mList.size() == 0 || mSecPos == -1) {
            return "";
        }

        return mList.get(mSecPos).getName();
    }

    public boolean isCanCancel() {
        return isCanCancel;
    }

    public void setCanCancel(boolean canCancel) {
        isCanCancel = canCancel;
    }
}
