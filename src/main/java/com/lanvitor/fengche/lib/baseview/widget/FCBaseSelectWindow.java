/*
 * Shows a full-screen popup with a title, a selectable list backed by SelectPopAdapter, and cancel
 * and confirm buttons. Callers configure it through setTitle, setData and the selection setters,
 * which forward to the adapter. Confirm passes the caller's key id, the adapter's selected code
 * and its name to the registered listener, then dismisses. The code and name are empty strings
 * when nothing is selected. Cancel only dismisses.
 */
package com.lanvitor.fengche.lib.baseview.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.model.dict.DictModel;
import com.lanvitor.fengche.lib.baseview.R;
import com.lanvitor.fengche.lib.baseview.adapter.SelectPopAdapter;

import java.util.List;

public class FCBaseSelectWindow extends PopupWindow {


    private SelecWindowComfirmListner mListener;
    private Context mContext;
    private SelectPopAdapter adapter;
    /**
     * Caller-chosen id echoed back to the listener so one listener can tell several windows apart;
     * -1 until set.
     */
    private int mSelectKeyId = -1;
    /**
     * Starts as true and is pushed into the adapter at construction, so tapping the selected row
     * deselects it unless setCanCancel(false) is called.
     */
    private boolean isCanCancel = true;

    private final TextView title;

    public FCBaseSelectWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mContext = context;
        View popView = LayoutInflater.from(context)
                .inflate(R.layout.baselib_pop_select, (ViewGroup) this.getContentView(), false);

        this.setContentView(popView);

        ColorDrawable dw = new ColorDrawable(0x55000000);
        this.setBackgroundDrawable(dw);
        // A focusable popup receives key events such as back, which dismisses it.
        this.setFocusable(true);

        TextView cancel = (TextView) popView.findViewById(R.id.baselib_popview_cancel);
        title = (TextView) popView.findViewById(R.id.baselib_title);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FCBaseSelectWindow.this.dismiss();
            }
        });
        TextView mComfirm = (TextView) popView.findViewById(R.id.baselib_popview_confirm);


        adapter = new SelectPopAdapter(context);
        adapter.setCanCancel(isCanCancel);

        RecyclerView mRecyclerView = (RecyclerView) popView.findViewById(R.id.baselib_recycler_view);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));


        mComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The values are read when confirm is tapped, so they reflect the latest row
                    // taps; with no listener the window still closes.
                    mListener.selectWindowComfirm(mSelectKeyId, adapter.getSelectedCode(), adapter.getSelectedName());
                }

                FCBaseSelectWindow.this.dismiss();
            }
        });

    }

    public boolean isCanCancel() {
        return isCanCancel;
    }

    /**
     * Keeps the window's flag and the adapter's flag in step; only the adapter's flag affects
     * taps.
     */
    public void setCanCancel(boolean canCancel) {
        isCanCancel = canCancel;
        adapter.setCanCancel(canCancel);
    }

    public void setSelectKeyId(int keyId) {
        mSelectKeyId = keyId;
    }


    public void setComfirmListener(SelecWindowComfirmListner listener) {
        this.mListener = listener;
    }

    public void setTitle(String name) {
        title.setText(name);
    }

    public void setData(List<DictModel> data) {
        adapter.addAll(data);
    }

    /**
     * Needed after setSelectedStr or setSelectedCode on a window already showing, since those
     * setters do not rebind rows themselves.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public SelectPopAdapter getAdapter() {
        return adapter;
    }

    public void setSelectedStr(CharSequence defaultValue) {
        adapter.setSelectedStr(defaultValue);
    }

    public void setSelectedCode(CharSequence defaultValue) {
        adapter.setSelectedCode(defaultValue);
    }


    public interface SelecWindowComfirmListner {
        void selectWindowComfirm(int keyId, String code, String name);
    }


}
