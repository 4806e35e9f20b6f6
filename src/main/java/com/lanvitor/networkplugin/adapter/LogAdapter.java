/*
 * Backs a two-level RecyclerView list of captured HTTP calls: title rows carry a base URL and,
 * when expanded, are followed directly by that URL's request rows. itemNetInfo holds every added
 * request grouped by base URL, while showHttpVOS is the flat sequence actually displayed, so the
 * two must be kept in step. addData feeds both, a title row's click inserts or removes its group
 * in showHttpVOS, and a request row's click opens NetWorkDetailActivity with that HttpVO. The
 * isLatestFirst setting decides whether new requests go to the front or the back of a group.
 */
package com.lanvitor.networkplugin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.networkplugin.R;
import com.lanvitor.networkplugin.activity.NetWorkDetailActivity;
import com.lanvitor.networkplugin.data.HttpVO;
import com.lanvitor.networkplugin.helper.NetWorkPlugin;
import com.lanvitor.networkplugin.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each list is already in display order for the latest-first setting, and it is what expanding
     * a title copies into showHttpVOS.
     */
    private Map<String, List<HttpVO>> itemNetInfo = new HashMap<>();//<Url,该url下的所有网络信息>
    /**
     * Holds title rows plus the request rows of expanded groups only; an index here is the adapter
     * position, so every insert or removal needs a matching notify call.
     */
    private List<HttpVO> showHttpVOS = new ArrayList<>();//展示到列表中的信息
    private Context context;

    public LogAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Title rows get the parent layout; any other type value gets the request layout.
        if (viewType == HttpVO.TYPE_TITLE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_net_parent, parent, false);
            return new ParentViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_net_child, parent, false);
            return new ChildViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HttpVO httpVO = showHttpVOS.get(position);
        if (holder instanceof ParentViewHolder) {
            String content = httpVO.baseUrl;
            final ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
            parentViewHolder.title.setText(content);
            // The arrow points down while the group is expanded and right while it is collapsed,
            // so the row must be rebound after expand toggles.
            if (httpVO.isExpand()) {
                parentViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
            } else {
                parentViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_right_black_24dp, 0);
            }
        } else if (holder instanceof ChildViewHolder) {
            String urlWithParam = httpVO.url;
            // Strips the text of Utils.formatURL's result out of the full url, so the row shows
            // only what remains.
            String baseUrl = Utils.formatURL(urlWithParam).toString();
            String shortURL = urlWithParam.replace(baseUrl, "");
            ChildViewHolder childViewHolder = (ChildViewHolder) holder ;
            childViewHolder.tvURL.setText(shortURL);
            // Tags the view with the index this row was given when its group was last expanded in
            // the title click handler.
            childViewHolder.tvURL.setTag(httpVO.position);
            // Any method other than GET, compared case-insensitively, is labelled POST with the
            // red background.
            if (httpVO.method.equalsIgnoreCase("GET")) {
                childViewHolder.tvMethod.setText("GET");
                childViewHolder.tvMethod.setBackground(ContextCompat.getDrawable(context, R.drawable.tv_get_soild_blue_corner));
            } else {
                childViewHolder.tvMethod.setText("POST");
                childViewHolder.tvMethod.setBackground(ContextCompat.getDrawable(context, R.drawable.tv_post_soild_red_corner));
            }
            childViewHolder.tvTime.setText("请求时间:" + httpVO.requestTime);
            // httpVO is final so the listener captures this row's data; HttpVO is Serializable,
            // which lets it travel as the netDetail extra.
            childViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent netInfoIntent = new Intent(context, NetWorkDetailActivity.class);
                    netInfoIntent.putExtra("netDetail", httpVO);
                    context.startActivity(netInfoIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return showHttpVOS.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showHttpVOS.get(position).type;
    }

    /**
     * Expects httpVOS to hold a title row at index 0 and a request row at index 1, and groups them
     * by the title's baseUrl. A new base URL adds only its title row, and the request waits in the
     * map until the group is expanded. For a known, expanded group the request is inserted before
     * the map grows, so in oldest-first mode the old group size gives the slot: a title at 2 with
     * 3 shown requests puts the new one at 2 + 3 + 1 = 6, right after the last.
     */
    public void addData(List<HttpVO> httpVOS) {
        boolean orderDesc = NetWorkPlugin.getInstance(context).isLatestFirst();
        HttpVO parentItem = httpVOS.get(0);
        HttpVO childItem = httpVOS.get(1);
        if (!isExist(httpVOS)) {
            showHttpVOS.add(parentItem);//添加到展示列表
        } else {
            int length = getParentPosition(parentItem);
            if (length != -1 && showHttpVOS.get(length).isExpand()) {//A的index，如果处于展开状态，那就即可显示
                // Latest-first puts the new request directly under its title.
                if (orderDesc) {
                    showHttpVOS.add(length + 1, childItem);
                } else {
                    showHttpVOS.add(length + itemNetInfo.get(parentItem.baseUrl).size() + 1, childItem);
                }
            }
        }
        // The map insert mirrors the display order: front for latest-first, end otherwise.
        if (itemNetInfo.get(parentItem.baseUrl) != null) {//添加至map的一级目录ArrayList
            if (orderDesc) {
                itemNetInfo.get(parentItem.baseUrl).add(0, childItem);
            } else {
                itemNetInfo.get(parentItem.baseUrl).add(childItem);
            }
        } else {
            List<HttpVO> childHttpVO = new ArrayList<>();
            if (orderDesc) {
                childHttpVO.add(0, childItem);
            } else {
                childHttpVO.add(childItem);
            }
            itemNetInfo.put(parentItem.baseUrl, childHttpVO);
        }
        // A whole-list refresh covers both the title add and the in-group insert.
        notifyDataSetChanged();
    }

    private int getParentPosition(HttpVO httpVO) {
        // Stays -1 when no displayed row has this baseUrl; otherwise the scan stops at the first
        // match.
        int position = -1;
        for (int i = 0; i < showHttpVOS.size(); i++) {
            if (httpVO.baseUrl.equals(showHttpVOS.get(i).baseUrl)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 判断显示列表中是含有有一级目录
     */
    private boolean isExist(List<HttpVO> list) {
        // Only the baseUrl of list.get(0) is compared, and a match against any displayed row
        // counts.
        boolean exist = false;
        for (HttpVO item : showHttpVOS) {
            if (list.get(0).baseUrl.equals(item.baseUrl)) {//如果A在集合中存在
                exist = true;
                break;
            }
        }
        return exist;
    }

    class ParentViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ParentViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsing removes the rows just below the title; expanding copies the group
                    // from itemNetInfo back in.
                    int position = getAdapterPosition();
                    HttpVO httpVO = showHttpVOS.get(position);
                    boolean isExpand = httpVO.isExpand();//该一级目录当前是否处于展开状态
                    httpVO.setExpand(!isExpand);//切换展开状态
                    List<HttpVO> secondLevelList = itemNetInfo.get(httpVO.baseUrl);//获取该集合
                    // Rebinds the title so its arrow follows the new state.
                    LogAdapter.this.notifyItemChanged(position);
                    if (isExpand) {//关闭
                        // Removes from the bottom of the group upward, position + size down to
                        // position + 1, so earlier removals don't shift rows still to be removed;
                        // this relies on the whole group sitting right after the title.
                        for (int i = secondLevelList.size(); i > 0; i--) {
                            showHttpVOS.remove(position + i);
                            LogAdapter.this.notifyItemRemoved(position + i);
                        }
                    } else {//扩大
                        for (int i = 0; i < secondLevelList.size(); i++) {
                            // Each request lands one slot further down, e.g. a title at 4 puts its
                            // requests at 5, 6, 7, and that index is saved in position for the
                            // row's tag.
                            int index = position + i + 1;
                            itemNetInfo.get(httpVO.baseUrl).get(i).position = index;
                            showHttpVOS.add(index, itemNetInfo.get(httpVO.baseUrl).get(i));
                            LogAdapter.this.notifyItemInserted(index);
                        }
                    }
                }
            });
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {

        TextView tvURL;
        TextView tvMethod;
        CardView cardView;
        TextView tvTime;

        ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            tvURL = itemView.findViewById(R.id.tv_content);
            tvMethod = itemView.findViewById(R.id.tv_method);
            cardView = itemView.findViewById(R.id.cv_btn);
            tvTime = itemView.findViewById(R.id.tv_time);
        }

    }

    /**
     * Empties the display list and the grouped map together so they stay consistent.
     */
    public void clearData() {
        showHttpVOS.clear();
        itemNetInfo.clear();
        notifyDataSetChanged();
    }
}
