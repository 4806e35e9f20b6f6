/*
 * Fills one category's grid with plugin tiles, each showing the plugin's icon through Glide and
 * its name. A tile click either routes an H5Plugin's protocol through Router or calls the plugin's
 * own onPluginClick, and then records a click event with TrackHelper. The plugin list comes from
 * the constructor or from setData and is used as given.
 */
package com.lanvitor.watchdog.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.plugincenter.engine_lib.track.TrackHelper;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.helper.H5Plugin;
import com.lanvitor.watchdog.service.helper.Plugin;

import java.util.ArrayList;

public class PluginMenuContainAdapter extends RecyclerView.Adapter<PluginMenuContainAdapter.ItemViewHolder> {
    private Context mContext;
    private ArrayList<Plugin> plugins = new ArrayList<>();

    public PluginMenuContainAdapter(Context context, ArrayList<Plugin> plugins) {
        this.mContext = context;
        this.plugins = plugins;
    }

    /**
     * Replaces the list and redraws every tile.
     */
    public void setData(ArrayList<Plugin> data) {
        this.plugins = data;
        notifyDataSetChanged();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.plugin_menu_contain_item,
                parent, false);
        return new ItemViewHolder(mview);
    }

    /**
     * Icons are center-cropped to fill the tile's image view.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        //绑定数据
        Glide.with(mContext).load(plugins.get(position).getPlugininfo().getIcon()).apply(new RequestOptions().centerCrop()).into(itemViewHolder.pluginIcon);
        itemViewHolder.pluginText.setText(plugins.get(position).getPlugininfo().getPluginName());
        // Every click that gets past the H5 protocol check is tracked as "PLUGIN_" plus the
        // upper-cased simple class name; for example, an H5Plugin gives PLUGIN_H5PLUGIN.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than the bound position, so a tile
                // that has moved since binding still maps to its current plugin.
                final Plugin plugin = plugins.get(itemViewHolder.getAdapterPosition());

                // H5 plugins open their protocol through Router. A null or empty protocol returns
                // early, so that click is neither routed nor tracked.
                if (plugin instanceof H5Plugin) {
                    //protocol not empty
                    if (TextUtils.isEmpty(plugin.getPlugininfo().getProtocol())) {
                        return;
                    }
                    Router.start(v.getContext(), plugin.getPlugininfo().getProtocol());
                } else {
                    // Non-H5 plugins handle the click themselves and are given the clicked tile
                    // view.
                    plugins.get(itemViewHolder.getAdapterPosition()).onPluginClick(v);
                }
                //统计数据上传埋点
                TrackHelper.onPluginClick("PLUGIN_" + plugin.getClass().getSimpleName().toUpperCase());
            }
        });
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView pluginIcon;
        private TextView pluginText;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            pluginIcon = (ImageView) itemView.findViewById(R.id.plugin_menu_contain_item_img);
            pluginText = (TextView) itemView.findViewById(R.id.plugin_menu_contain_item_text);

        }
    }

}
