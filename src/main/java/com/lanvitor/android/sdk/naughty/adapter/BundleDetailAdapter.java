/*
 * Lists the versions of one bundle for BundleDetailActivity, showing version, branch, creation
 * date and state, and lets the user download a chosen version. Row 0 is a header row. Every other
 * row shows the model's status text as its action label, and only the statuses "下载" and "重试" start
 * a download. A tap starts a FetchUpdateTask whose callbacks write the new status into both the
 * label and the model, so a later rebind of that row shows the current download state. When a
 * download finishes, the activity's setInfo is called and a toast names the component.
 */
package com.lanvitor.android.sdk.naughty.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.android.sdk.naughty.R;
import com.lanvitor.android.sdk.naughty.activity.BundleDetailActivity;
import com.lanvitor.android.sdk.naughty.core.FetchUpdateTask;
import com.lanvitor.android.sdk.naughty.core.UpdaterContext;
import com.lanvitor.android.sdk.naughty.model.BundleDetailModel;

import java.util.ArrayList;
import java.util.List;

public class BundleDetailAdapter extends RecyclerView.Adapter<BundleDetailAdapter.ViewHolder> {

    private final List<BundleDetailModel> mDetailModels = new ArrayList<>(50);

    /**
     * Used for the color lookups and to refresh the activity via setInfo once a download finishes.
     */
    private BundleDetailActivity mActivity;

    private int gray1;
    private int gray2;

    public BundleDetailAdapter(BundleDetailActivity activity) {
        mActivity = activity;

        gray1 = ContextCompat.getColor(mActivity, R.color.naughty_item_gray1);
        gray2 = ContextCompat.getColor(mActivity, R.color.naughty_item_gray2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.naughty_view_bundle_detail_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Final so the listener and download callbacks read and update the same model. Because the
        // status lives on the model, it survives view recycling.
        final BundleDetailModel detailModel = mDetailModels.get(position);

        holder.version.setText(detailModel.getVersion());
        holder.branch.setText(detailModel.getBranch());
        holder.date.setText(detailModel.getCreatedAt());
        holder.status.setText(detailModel.getState());

        // The first item is drawn as a header: light gray, with the label "操作" and no download
        // action.
        if (holder.getAdapterPosition() == 0) {
            holder.parent.setBackgroundColor(Color.LTGRAY);
            holder.manager.setText("操作");
        } else {
            // Stripe by parity: odd positions use gray2, even positions after the header use
            // gray1.
            if (position % 2 == 0) {
                holder.parent.setBackgroundColor(gray1);
            } else {
                holder.parent.setBackgroundColor(gray2);
            }

            holder.manager.setClickable(true);
            // The label is the model's status string itself, and that same string decides below
            // whether the row is actionable.
            holder.manager.setText(detailModel.getStatus());
            if (TextUtils.equals("下载", detailModel.getStatus()) ||
                    TextUtils.equals("重试", detailModel.getStatus())) {
                holder.manager.setClickable(true);
            } else {
                holder.manager.setClickable(false);
            }

            holder.manager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener itself rejects taps unless the status is download or retry.
                    // This keeps a row that is downloading or done from starting a second fetch,
                    // whatever the view's clickable flag is.
                    if (!TextUtils.equals("下载", detailModel.getStatus()) &&
                            !TextUtils.equals("重试", detailModel.getStatus())) {
                        return;
                    }
                    // The full repository URL is preferred, and the mini repository is used only
                    // when it is null or empty. FetchUpdateTask treats a URL containing "smallest"
                    // as the min variant, so this choice also picks the file name and the merge
                    // step.
                    String repository = detailModel.getRepository();
                    if (TextUtils.isEmpty(repository)) {
                        repository = detailModel.getMiniRepository();
                    }

                    // Arguments are passed in constructor order: callbacks, context, component
                    // name, download URL, branch, version, hosts. updateStart runs from
                    // onPreExecute and the other two from onPostExecute, all on the main thread,
                    // so the callbacks may touch views directly.
                    new FetchUpdateTask(new UpdaterContext.Interface() {

                        @Override
                        public void updateStart() {
                            // The model is marked "下载中" as well, so the guard above rejects
                            // further taps while the task runs.
                            holder.manager.setText("下载中");
                            detailModel.setStatus("下载中");
                            holder.manager.setClickable(false);
                        }

                        @Override
                        public void updateFinished(String name) {
                            // FetchUpdateTask stores the new branch and version before calling
                            // this, so setInfo sees the downloaded version.
                            mActivity.setInfo();
                            holder.manager.setText("下载完成");
                            detailModel.setStatus("下载完成");
                            holder.manager.setClickable(false);

                            Toast.makeText(v.getContext(), "下载完成：" + name, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void updateError() {
                            // Reverting to retry lets the guard accept the next tap, which starts
                            // a fresh task.
                            holder.manager.setText("重试");
                            detailModel.setStatus("重试");
                            holder.manager.setClickable(true);

                            Toast.makeText(v.getContext(), "下载失败，详细请查看日志", Toast.LENGTH_SHORT).show();
                        }

                    }, v.getContext(), detailModel.getName(), repository, detailModel.getBranch(),
                            detailModel.getVersion(), detailModel.getHosts()).execute();

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDetailModels.size();
    }

    /**
     * Replaces all rows and triggers a full rebind. An empty list leaves no rows, not even the
     * header.
     */
    public void setItems(List<BundleDetailModel> bundleModels) {
        mDetailModels.clear();
        mDetailModels.addAll(bundleModels);
        notifyDataSetChanged();
    }

    /**
     * Holds the looked-up child views of one inflated detail row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent;
        TextView version;
        TextView branch;
        TextView date;
        TextView status;
        TextView manager;

        public ViewHolder(View view) {
            super(view);
            parent = (LinearLayout) view.findViewById(R.id.naughty_detail_item_parent);
            version = (TextView) view.findViewById(R.id.naughty_detail_item_version);
            branch = (TextView) view.findViewById(R.id.naughty_detail_item_branch);
            date = (TextView) view.findViewById(R.id.naughty_detail_item_date);
            status = (TextView) view.findViewById(R.id.naughty_detail_item_status);
            manager = (TextView) view.findViewById(R.id.naughty_detail_item_manager);
        }
    }

}
