package com.lanvitor.android.sdk.naughty.util.history;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.core.UpdaterContext;
import com.lanvitor.android.sdk.naughty.model.PropsHistory;
import com.lanvitor.android.sdk.naughty.util.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The last 20 modules opened with their props, newest first; each new one is published on
 * TOPIC_PROPS_HISTORY.
 */
public class PropsHistoryUtil {
    public static final String TOPIC_PROPS_HISTORY = "TOPIC_PROPS_HISTORY";
    private static final int CAPACITY = 20;
    private static List<PropsHistory> sHistory = new ArrayList<>();

    private PropsHistoryUtil() {
    }

    /**
     * @return a copy of the history, newest first
     */
    public static synchronized List<PropsHistory> getPropsHistoryList() {
        return new ArrayList<>(sHistory);
    }

    /**
     * Puts the entry first and drops the oldest ones past the capacity.
     */
    public static List<PropsHistory> keepCapacity(List<PropsHistory> list, PropsHistory propsHistory) {
        list.add(0, propsHistory);
        // With 20 entries, adding one leaves 21, and the oldest one is removed.
        while (list.size() > CAPACITY) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    /**
     * The module RNManager opens now, with its props and the branch and version of its bundle.
     */
    public static PropsHistory parseCurrentPropsHistory(PropsHistory.OperateType type) {
        RNManager manager = RNManager.getInstance();
        String name = manager.getComponentName();
        String[] branchVersion = RNManager.getApplication() == null ? new String[0]
                : UpdaterContext.getBranchVersion(RNManager.getApplication(), name).split(UpdaterContext.RN_VERSION_BRANCH_SPLIT);
        return new PropsHistory(type, name, name,
                branchVersion.length > 1 ? branchVersion[0] : "",
                branchVersion.length > 1 ? branchVersion[1] : "",
                manager.getProps());
    }

    /**
     * Records the module now opened and tells the subscribers.
     */
    public static void record(PropsHistory.OperateType type) {
        // Built outside the lock, which covers only the list.
        PropsHistory propsHistory = parseCurrentPropsHistory(type);
        synchronized (PropsHistoryUtil.class) {
            keepCapacity(sHistory, propsHistory);
        }
        // Published after the lock is released, so subscribers run without holding the class lock.
        EventDispatcher.getInstance().publish(TOPIC_PROPS_HISTORY, propsHistory);
    }
}
