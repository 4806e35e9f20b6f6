/*
 * RecyclerView adapter that shows each Operation as an icon and a label in a caller-given row
 * layout, and sends a row click to that operation's own item listener.
 */
package com.lanvitor.android.sdk.pureshare;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.pureshare.model.Operation;

import java.util.List;

class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.ViewHolder> {

    /**
     * The caller's list reference is kept as given, so changes made to it show up after a notify
     * call.
     */
    private List<Operation> mOperations;
    private int mRootViewId;

    OperationAdapter(List<Operation> operations, int resource) {
        mOperations = operations;
        mRootViewId = resource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mRootViewId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Operation operation = mOperations.get(position);
        holder.img.setImageResource(operation.getImg());
        holder.text.setText(operation.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The operation's listener must be non-null, since it is called without a check.
                operation.getOnItemClickListener().onItemClick(operation);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOperations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout must hold views with the ids operator_img and operator_text, or these
            // fields stay null.
            img = (ImageView) itemView.findViewById(R.id.operator_img);
            text = (TextView) itemView.findViewById(R.id.operator_text);
        }
    }
}
