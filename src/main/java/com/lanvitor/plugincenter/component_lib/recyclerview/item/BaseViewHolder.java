package com.lanvitor.plugincenter.component_lib.recyclerview.item;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The item view's context, so binders need no context passed in separately.
     */
    public Context getContext() {
        return itemView.getContext();
    }
}
