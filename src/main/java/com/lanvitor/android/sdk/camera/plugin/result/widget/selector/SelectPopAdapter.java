/*
 * Shows a list of DictModel entries in a RecyclerView and tracks at most one selected row, drawn
 * in orange with its check image shown. Selection is held as an index into the list: clicks,
 * setSelectedStr and setSelectedCode move it, and getSelectedCode and getSelectedName read the
 * entry at that index. mOldPos remembers the last settled selection so that, when cancelling is
 * enabled, a second tap on the same row clears it.
 */
package com.lanvitor.android.sdk.camera.plugin.result.widget.selector;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.plugin.result.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPopAdapter extends RecyclerView.Adapter<SelectPopAdapter.ViewHolder> {

    private List<DictModel> mList = new ArrayList<>();

    private Context mContext;
    private int mBlack, mOrange;
    /**
     * Index of the selected row, or -1 for none.
     */
    private int mSecPos = -1;
    /**
     * Selection before the latest tap; on clicks it is compared and updated only when cancelling
     * is enabled, and the setSelected methods sync it.
     */
    private int mOldPos = -1;

    private boolean isCanCancel;

    public SelectPopAdapter(Context mContext) {
        this.mContext = mContext;
        mBlack = Color.parseColor("#000000");
        mOrange = Color.parseColor("#FF571A");
    }

    /**
     * Keeps the index, not the item: with three rows and row 2 selected, a new three-row list
     * selects its own row 2, while a two-row list resets both indices to -1.
     */
    public void addAll(List<DictModel> list) {
        mList.clear();
        mList.addAll(list);
        if (mSecPos >= mList.size()) {
            mSecPos = -1;
            mOldPos = -1;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kirin_result_item_list_select, parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mContent.setText(mList.get(position).getName());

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
                // Reads the position at click time rather than the bound one, since rows may have
                // moved since binding.
                mSecPos = holder.getAdapterPosition();
                // when cancelling is allowed, tapping the selected item again clears the selection
                if (isCanCancel) {
                    // Example: row 2 selected and tapped again gives mSecPos 2 equal to mOldPos 2,
                    // so both become -1; a further tap on row 2 then selects it.
                    if (mOldPos == mSecPos) {
                        mSecPos = -1;
                    }
                    mOldPos = mSecPos;
                }
                // Rebinds all rows so the previous row loses its highlight.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mContent;
        public ImageView mImage;

        public ViewHolder(View itemView, Context ctx) {
            super(itemView);
            mContent = itemView.findViewById(R.id.baselib_content);
            mImage = itemView.findViewById(R.id.baselib_select);
        }
    }


    public void setSelectedStr(CharSequence text) {
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(text, mList.get(i).getName())) {
                mSecPos = i;
                break;
            }
            mSecPos = -1;
        }
        mOldPos = mSecPos;
    }

    public String getSelectedCode() {
        if (mList.size() != 0 && mSecPos != -1) {
            return mList.get(mSecPos).getCode();
        } else {
            return "";
        }
    }

    public void setSelectedCode(CharSequence code) {
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(code, mList.get(i).getCode())) {
                mSecPos = i;
                break;
            }
            mSecPos = -1;
        }
        mOldPos = mSecPos;
    }

    public String getSelectedName() {
        if (mList.size() != 0 && mSecPos != -1) {
            return mList.get(mSecPos).getName();
        } else {
            return "";
        }
    }

    public boolean isCanCancel() {
        return isCanCancel;
    }

    public void setCanCancel(boolean canCancel) {
        isCanCancel = canCancel;
    }

}
