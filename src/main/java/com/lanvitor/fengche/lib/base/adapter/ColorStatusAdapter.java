/*
 * Shows a list of CarColorUserStatus items with one selectable row and an optional color swatch,
 * and posts EventBus events when a row is tapped. mEnterType sets the mode: it decides whether
 * swatches show, which codes post ShowColorInputEvent instead of ColorStatusSubmitEvent, and
 * whether rows get sticky headers. The chosen row is kept as a position in mSecPos. Taps,
 * setSelectedStr and setSelectedCode set it, and getSelectedCode and getSelectedName read it back.
 * Each tap calls notifyDataSetChanged, so every row rebinds its highlight from mSecPos.
 */
package com.lanvitor.fengche.lib.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.event.ColorStatusSubmitEvent;
import com.lanvitor.fengche.lib.base.event.ShowColorInputEvent;
import com.lanvitor.fengche.lib.base.model.CarColorUserStatus;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择颜色和状态 - 适配器
 *
 */

public class ColorStatusAdapter extends RecyclerView.Adapter<ColorStatusAdapter.ViewHolder> implements
        StickyRecyclerHeadersAdapter<ColorStatusAdapter.HeaderViewHolder> {
    private Context mContext;
    private String mEnterType;
    /**
     * Position of the selected row, or -1 for none. onBindViewHolder highlights the row at this
     * position, and the getters read the item there.
     */
    private int mSecPos = -1;
    private boolean isCanCancel;
    /**
     * Position recorded by the last tap while cancel is on, or by the setters. A tap on the
     * position stored here clears the selection. Taps made with cancel off leave it unchanged.
     */
    private int mOldPos = -1;
    private int mOrange;
    private int mBlack;


    protected List<CarColorUserStatus> mList = new ArrayList<>();

    public ColorStatusAdapter(Context context, String enterType) {
        this.mContext = context;
        this.mEnterType = enterType;
        mBlack = ContextCompat.getColor(mContext, R.color.base_fc_c2);
        mOrange = ContextCompat.getColor(mContext, R.color.base_fc_c1);
    }

    /**
     * Replaces the whole list and rebinds every row. mSecPos and mOldPos are not reset, so they
     * keep pointing at the same positions in the new list.
     */
    public void addAll(List<CarColorUserStatus> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_adapter_select, parent, false);
        return new ViewHolder(itemView, mContext);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // In user-defined status mode the swatch is hidden; every mode binds text and highlight.
        if (TextUtils.equals(mEnterType, "ENTER_TYPE_USER_DEFINE_STATUS")) {
            holder.mIvColor.setVisibility(View.GONE);

        } else {
            // In price-color mode the first row has no swatch and sits alone under its own header;
            // see getHeaderId.
            if (TextUtils.equals(mEnterType, "ENTER_TYPE_PRICE_COLOR") && position == 0){
                holder.mIvColor.setVisibility(View.GONE);

            }else {
                holder.mIvColor.setVisibility(View.VISIBLE);
                String colorString = mList.get(position).getExtValues().getColor_value();
                // An empty value, either case of the white hex value, or an item with the fixed
                // name checked here shows the default oval drawable instead of a filled one.
                if (TextUtils.isEmpty(colorString) || TextUtils.equals(colorString, "#ffffff") || TextUtils.equals(colorString, "#FFFFFF") || TextUtils.equals(mList.get(position).getName(), "白色")) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.baselib_shape_oval_default);
                    holder.mIvColor.setImageDrawable(drawable);
                } else {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.OVAL);

                    // An unparsable value is logged, and the oval is still shown with no fill set
                    // by this code.
                    try {
                        drawable.setColor(Color.parseColor(colorString));
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }

                    holder.mIvColor.setImageDrawable(drawable);
                }
            }
        }
            holder.mContent.setText(mList.get(position).getName());

            // Every bound row is set one way or the other, because a recycled holder may still
            // carry the previous row's highlight.
            if (mSecPos == position) {
                holder.mContent.setTextColor(mOrange);
                holder.mImage.setVisibility(View.VISIBLE);
            } else {
                holder.mContent.setTextColor(mBlack);
                holder.mImage.setVisibility(View.GONE);
            }



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The adapter position may be -1 if the row is being removed; no event is posted
                // then.
                mSecPos = holder.getAdapterPosition();
                // Example with cancel on: mOldPos is -1, and a tap on row 2 gives mSecPos 2 and
                // mOldPos 2. Tapping row 2 again matches mOldPos, so both become -1.
                if (isCanCancel) {
                    // Tapping the selected row again with cancel on sets -1; no event is posted
                    // below for a cleared selection.
                    if (mOldPos == mSecPos) {
                        mSecPos = -1;
                    }
                    mOldPos = mSecPos;
                }
                notifyDataSetChanged();

                // The events carry no data set here, and the selection stays in mSecPos for the
                // getters. User-defined status mode and price-color mode post nothing.
                if (mSecPos != -1 && !TextUtils.equals(mEnterType, "ENTER_TYPE_USER_DEFINE_STATUS")) {
                    if (TextUtils.equals(mEnterType, "ENTER_TYPE_COLOR")) {
                        if (TextUtils.equals(mList.get(mSecPos).getCode(), "16")) {
                            EventBus.getDefault().post(new ShowColorInputEvent());
                        } else {
                            EventBus.getDefault().post(new ColorStatusSubmitEvent());
                        }

                    } else if (TextUtils.equals(mEnterType, "ENTER_TYPE_INTERIOR_COLOR")) {
                        /*内饰颜色*/
                        if (TextUtils.equals(mList.get(mSecPos).getCode(), "6")) {
                            EventBus.getDefault().post(new ShowColorInputEvent());
                        } else {
                            EventBus.getDefault().post(new ColorStatusSubmitEvent());
                        }

                    }else if (TextUtils.equals(mEnterType, "ENTER_TYPE_PRICE_COLOR")){
                        /*价格颜色：不发送事件*/
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Selects the first item whose name equals text, or -1 when none does, and syncs mOldPos so a
     * later tap on that row can cancel it. With an empty list, mSecPos keeps its old value. No
     * rebind is requested, so rows already shown keep their highlight until they are next bound.
     */
    public void setSelectedStr(CharSequence text) {
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(text, mList.get(i).getName())) {
                mSecPos = i;
                break;
            } else {
                mSecPos = -1;
            }
        }
        mOldPos = mSecPos;
    }

    /**
     * Returns an empty string when the list is empty or nothing is selected.
     */
    public String getSelectedCode() {
        if (mList.size() == 0 || mSecPos == -1) {
            return "";
        } else {
            return mList.get(mSecPos).getCode();
        }
    }

    /**
     * Runs the same search as setSelectedStr, but matches on the item code instead of the name.
     */
    public void setSelectedCode(CharSequence text) {
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(text, mList.get(i).getCode())) {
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
        } else {
            return mList.get(mSecPos).getName();
        }
    }

    public boolean isCanCancel() {
        return isCanCancel;
    }

    public void setCanCancel(boolean isCanCancel) {
        this.isCanCancel = isCanCancel;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_item_common_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        Log.d(getClass().getSimpleName(), "header pos: " + position);
        if (position == 0) {
            holder.title.setText("全部颜色");
        }else if (position == 1){
            holder.title.setText("颜色");
        }
    }

    @Override
    public long getHeaderId(int position) {
        Log.d(getClass().getSimpleName(), "get header id : " + position);
        if (TextUtils.equals(mEnterType, "ENTER_TYPE_PRICE_COLOR")) {
            return position == 0 ? 0 : 1;
        }

        return -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mContent;
        ImageView mImage;
        ImageView mIvColor;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            mIvColor =  (ImageView) itemView.findViewById(R.id.base_iv_color);
            mContent = (TextView) itemView.findViewById(R.id.base_content);
            mImage = (ImageView) itemView.findViewById(R.id.base_select);
        }
    }



    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.baselib_section_text);
        }
    }

}
