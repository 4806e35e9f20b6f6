/*
 * Lists Province rows under sticky group headers and keeps one row highlighted, tracked as the
 * clicked View in lastClicked. A tap colors that view and uncolors the previous one. It then posts
 * a GPSEvent, CityEvent or ProvinceEvent chosen by the row's code, or shows a toast for codes -1
 * and 0. A code preset through the constructor or setmPreProvinceCode is applied by clicking the
 * matching row the first time it binds. Each of the three event objects is a single instance
 * reused for every post.
 */
package com.lanvitor.fengche.lib.base.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.event.CityEvent;
import com.lanvitor.fengche.lib.base.event.GPSEvent;
import com.lanvitor.fengche.lib.base.event.ProvinceEvent;
import com.lanvitor.fengche.lib.base.model.Province;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 描述：城市选择(省) - 适配器
 */
public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ViewHolder> implements
        StickyRecyclerHeadersAdapter<ProvinceAdapter.HeaderViewHolder> {


    private Context mContext;
    private final int white;
    private final int orange;
    /**
     * The caller's list is stored as passed. Its order sets both the rows and the header grouping.
     */
    private final List<Province> mProvinces;
    /**
     * Holds the highlighted view, not a position. It is dropped when that view is rebound, since
     * the view may then show another row.
     */
    private View lastClicked;
    private String mPreProvinceCode;
    private final ProvinceEvent mProvinceEvent = new ProvinceEvent();
    private final GPSEvent mGPSEvent = new GPSEvent();
    private CityEvent mCityEvent = new CityEvent();

    /**
     * 首项是否为 GPS 定位的省份
     */
    private boolean hasGPSLocation;

    public ProvinceAdapter(Context context, List<Province> list, boolean hasGPSLocation) {
        mContext = context;
        white = ContextCompat.getColor(context, R.color.base_fc_c11);
        orange = ContextCompat.getColor(context, R.color.base_fc_c1);
        mProvinces = list;
        this.hasGPSLocation = hasGPSLocation;
    }

    public ProvinceAdapter(Context context, List<Province> list, String preProvinceCode, boolean hasGPSLocation) {
        this(context, list, hasGPSLocation);
        mPreProvinceCode = preProvinceCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_item_common, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Province province = mProvinces.get(position);
        holder.content.setText(province.getName());
        // Every bind resets the row to the plain color. A recycled view that was lastClicked no
        // longer shows the tapped row, so the reference is cleared and a tap on it counts as a new
        // selection.
        holder.itemView.setBackgroundColor(white);
        if (holder.itemView == lastClicked) {
            lastClicked = null;
        }

        // The shared listener reads code and name back from these tags.
        holder.itemView.setTag(R.id.tag_province_code, province.getCode());
        holder.itemView.setTag(R.id.tag_province_name, province.getName());
        holder.itemView.setOnClickListener(provinceOnClick);
        // The first bind of the preselected row performs a click, posting its event once.
        if (!TextUtils.isEmpty(mPreProvinceCode) && TextUtils.equals(mPreProvinceCode, province.getCode())) {
            // Cleared before the click so that later rebinds of this row do not click it again.
            mPreProvinceCode = null;
            holder.itemView.performClick();
        }
    }

    final private View.OnClickListener provinceOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap on the highlighted view does nothing and posts no event.
            if (lastClicked != null) {
                if (lastClicked.equals(v)) {
                    return;
                }
                lastClicked.setBackgroundColor(white);
            }
            v.setBackgroundColor(orange);
            lastClicked = v;
            String proCode = v.getTag(R.id.tag_province_code).toString();
            // Codes -1 and 0 leave the row highlighted but post no event. Code 1 posts the GPS
            // event with only the name set.
            if (TextUtils.equals("-1", proCode) || TextUtils.equals("0", proCode)) {
                Toast.makeText(mContext, "定位失败，请手动选择", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals("1", proCode)) {
                mGPSEvent.setName(v.getTag(R.id.tag_province_name).toString());
                EventBus.getDefault().post(mGPSEvent);
            } else {
//              编码为空时返回城市事件, 否则返回省份事件
                if (TextUtils.isEmpty(proCode)) {
                    // The city event goes out with an empty code and province code, carrying only
                    // the name.
                    mCityEvent.setCode("");
                    mCityEvent.setName(v.getTag(R.id.tag_province_name).toString());
                    mCityEvent.setProvinceCode("");
                    EventBus.getDefault().post(mCityEvent);
                } else {
                    mProvinceEvent.setCode(proCode);
                    mProvinceEvent.setName(v.getTag(R.id.tag_province_name).toString());
                    EventBus.getDefault().post(mProvinceEvent);
                }
            }

        }
    };

    @Override
    public long getHeaderId(int position) {
//        定位项不显示分组头
        if (hasGPSLocation && position == 0) {
            return -1;
        } else {
            // Rows are grouped by their group character, so rows of one group must be contiguous
            // in the list.
            return mProvinces.get(position).getGroup();
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baselib_item_common_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The header shows the group character of the first row under it.
        holder.title.setText(Character.toString(mProvinces.get(position).getGroup()));
    }

    @Override
    public int getItemCount() {
        return mProvinces.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.baselib_content);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.baselib_section_text);
        }
    }

    /**
     * Only clears the highlight; a preselected province not yet bound stays pending.
     */
    public void clearSelection() {
        if (lastClicked != null) {
            lastClicked.setBackgroundColor(white);
            lastClicked = null;
        }
    }

    /**
     * Takes effect when the matching row next binds. No rebind is requested here, so a row already
     * on screen is not clicked until it is bound again.
     */
    public void setmPreProvinceCode(String mPreProvinceCode) {
        this.mPreProvinceCode = mPreProvinceCode;
    }
}
