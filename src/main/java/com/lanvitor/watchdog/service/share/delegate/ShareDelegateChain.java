/*
 * Runs the delegates in list order, one at a time: each one's intercept must call next to pass on
 * a bean, or onError to stop. Non-null beans are collected, and the list goes to onSuccess once
 * the last delegate calls next; start resets both so the chain can run again.
 */
package com.lanvitor.watchdog.service.share.delegate;

import com.lanvitor.plugincenter.engine_lib.entity.MarkDownEditBean;

import java.util.ArrayList;
import java.util.List;

public class ShareDelegateChain {

    private int index = -1;
    private List<ShareDelegate> delegateList;
    private List<MarkDownEditBean> dataList;
    private ResultCallback callback;

    public interface ResultCallback {
        void onSuccess(List<MarkDownEditBean> markDownEditBeanList);

        void onProgress(String tip);

        void onError(String tip);
    }

    public ShareDelegateChain(List<ShareDelegate> delegateList, ResultCallback callback) {
        this.delegateList = delegateList;
        this.callback = callback;
    }

    void next(MarkDownEditBean markDownEditBean) {
        addEditBean(markDownEditBean);
        index++;
        // Index starts at -1, so start's next(null) reaches delegate 0; with two delegates, the
        // second one's next moves index to 2 and finishes.
        if (index > delegateList.size() - 1) {
            callback.onSuccess(dataList);
        } else {
            delegateList.get(index).intercept(this);
        }
    }

    public void start() {
        index = -1;
        dataList = new ArrayList<>();
        next(null);
    }

    void onProgress(String s) {
        callback.onProgress(s);
    }

    /**
     * 错误处理
     *
     * @param tip
     */
    void onError(String tip) {
        callback.onError(tip);
    }

    private void addEditBean(MarkDownEditBean bean) {
        if (dataList == null) {
            return;
        }
        if (bean != null) {
            dataList.add(bean);
        }
    }

}
