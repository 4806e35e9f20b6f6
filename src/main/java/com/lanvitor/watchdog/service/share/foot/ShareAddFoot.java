/*
 * A list footer that inflates the "add" share layout and turns a tap anywhere on that row into one
 * callback to the registered listener. The String given to the constructor is only passed on to
 * the base footer.
 */
package com.lanvitor.watchdog.service.share.foot;

import android.view.View;

import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseFoot;
import com.lanvitor.plugincenter.component_lib.recyclerview.item.BaseViewHolder;
import com.lanvitor.watchdog.R;

public class ShareAddFoot extends BaseFoot<String> {

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public ShareAddFoot(String bool) {
        super(bool);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.plugin_item_share_add;
    }

    @Override
    public void onSetViewsData(BaseViewHolder holder, int dataPosition, int sectionViewPosition) {
        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still works. With no listener the tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onAdd();
                }
            }
        });
    }

    @Override
    public void onReleaseViews(BaseViewHolder holder, int dataPosition, int sectionViewPosition) {

    }

    public interface ActionListener {
        /**
         * Takes no arguments; the owner decides what adding means.
         */
        void onAdd();
    }
}
