/*
 * Builds a full-screen popup holding a title, a selectable list backed by SelectPopAdapter, and
 * cancel and confirm buttons. Callers set data, then a selection, and show the window; confirm
 * passes the key id with the adapter's selected code and name to the listener and closes, while
 * cancel closes without calling it.
 */
package com.lanvitor.android.sdk.camera.plugin.result.widget.selector;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.camera.plugin.result.R;

import java.util.List;

public class SelectorWindow extends PopupWindow {

    private TextView title;
    private int mSelectKeyId = -1;

    private boolean isCanCancel = true;
    private Context mContext;
    private SelectPopAdapter adapter;
    private SelectWindowConfirmListener mListener;

    public SelectorWindow(Context context) {
        // Matches the parent in both dimensions so the translucent background covers the screen
        // behind the panel.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mContext = context;
        ViewGroup contentView = (ViewGroup) getContentView();
        View pop = LayoutInflater.from(mContext).inflate(R.layout.kirin_result_pop_select, contentView, false);
        setContentView(pop);
        setBackgroundDrawable(new ColorDrawable(0x55000000));
        // A focusable popup takes key events, so the back key dismisses it.
        setFocusable(true);

        TextView cancel = pop.findViewById(R.id.baselib_popview_cancel);
        title = pop.findViewById(R.id.baselib_title);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView confirm = pop.findViewById(R.id.baselib_popview_confirm);

        adapter = new SelectPopAdapter(mContext);
        // Cancelling defaults to true here, so tapping the selected row again clears it unless
        // setCanCancel(false) is called.
        adapter.setCanCancel(isCanCancel);
        RecyclerView recyclerView = pop.findViewById(R.id.baselib_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // With no selection both strings are empty, and the key id is -1 unless
                    // setSelectKeyId was called.
                    mListener.selectWindowConfirm(mSelectKeyId, adapter.getSelectedCode(), adapter.getSelectedName());
                }
                dismiss();
            }
        });
    }


    public boolean isCanCancel() {
        return isCanCancel;
    }

    public void setCanCancel(boolean canCancel) {
        isCanCancel = canCancel;
        adapter.setCanCancel(canCancel);
    }

    /**
     * Leaves adapter and title null, so methods that use them work only on windows built with a
     * Context.
     */
    public SelectorWindow() {
    }

    /**
     * The window itself does not use the id; it is only echoed back to the listener on confirm.
     */
    public void setSelectKeyId(int keyId) {
        this.mSelectKeyId = keyId;
    }

    public void setConfirmListener(SelectWindowConfirmListener listener) {
        mListener = listener;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Replaces the whole list but keeps the selected position while it is still in the list, so
     * set the selection after the data.
     */
    public void setData(List<DictModel> data) {
        adapter.addAll(data);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public SelectPopAdapter getAdapter() {
        return adapter;
    }

    public void setSelectedStr(CharSequence text) {
        adapter.setSelectedStr(text);
    }

    /**
     * Matching is by code; if the list has entries and none matches, the selection becomes -1.
     */
    public void setSelectedCode(CharSequence code) {
        adapter.setSelectedCode(code);
    }

    public interface SelectWindowConfirmListener {
        void selectWindowConfirm(int keyId, String selectedCode, String selectedStr);
    }

}
