/*
 * Keeps notice staff data in a private SharedPreferences file through a lazily built singleton. A
 * recent-staff list is stored as one JSON array under a single key, newest first, with at most ten
 * entries. A confirmed staff entry is stored per mobile number under the key "confirm_staff_" plus
 * that number. Each list change reads the whole list, edits it and writes it back with a
 * synchronous commit, whose result is returned where the method returns boolean. Building the
 * instance throws if the application context holder has no context.
 */
package com.lanvitor.plugincenter.engine_lib.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvitor.plugincenter.engine_lib.ApplicationContextHolder;
import com.lanvitor.plugincenter.engine_lib.entity.NoticeStaffBean;
import com.lanvitor.plugincenter.engine_lib.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * decs : 存储的帮助类
 */

public class NoticeStorageHelper {


    private static final String FILE_NAME = "plugin_center_notice";

    private static final String KEY_SEARCH_STAFF= "search_staff";
    private static final String KEY_CONFIRM_STAFF = "confirm_staff";
    /**
     * Upper bound on the recent-staff list that saveStaff enforces.
     */
    private static final int MAX_SAVE_COUNT = 10;

    private volatile static NoticeStorageHelper mInstance;

    private SharedPreferences mPreferences;

    /**
     * Package-private, so outside code reaches it through NoticeManager.storage().
     */
    static NoticeStorageHelper getInstance() {
        if (mInstance == null) {
            synchronized (NoticeStorageHelper.class) {
                if (mInstance == null) {
                    mInstance = new NoticeStorageHelper();
                }
            }
        }
        return mInstance;
    }

    private NoticeStorageHelper() {
        Context context = ApplicationContextHolder.getContext();
        if (context == null) {
            throw new RuntimeException("context empty");
        }
        mPreferences =
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The duplicate check uses NoticeStaffBean equality. A staff entry already in the list returns
     * true and keeps its position rather than moving to the front.
     */
    public boolean saveStaff(NoticeStaffBean staffBean) {
        if (staffBean == null) {
            return false;
        }

        List<NoticeStaffBean> list = getStaffList();
        if (list == null) {
            list = new ArrayList<>();
        }

        if (list.contains(staffBean)) {
            return true;
        }

        // The newest entry goes first. When the list is already full, the add makes eleven entries
        // and the last, oldest one is removed, leaving ten.
        list.add(0, staffBean);

        if (list.size() > MAX_SAVE_COUNT) {
            list.remove(list.size() - 1);
        }

        return saveStaffList(list);
    }

    /**
     * Clears by writing an empty JSON array, not by removing the key.
     */
    public void clear() {
        saveStaffList(null);
    }

    /**
     * Matches by id and skips stored entries with an empty id. Only the first match is removed,
     * and the list is written back even when nothing matched.
     */
    public void delStaff(NoticeStaffBean staffBean) {

        if (staffBean == null) {
            return;
        }

        List<NoticeStaffBean> list = getStaffList();
        if (list == null || list.isEmpty()) {
            return;
        }

        NoticeStaffBean find = null;
        for (NoticeStaffBean temp : list) {
            String key = temp.getId();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (key.equals(staffBean.getId())) {
                find = temp;
                break;
            }
        }

        if (find != null) {
            list.remove(find);
        }

        saveStaffList(list);
    }
    /**
     * A missing or empty stored value gives a new empty list instead of null.
     */
    public List<NoticeStaffBean> getStaffList() {
        String str = mPreferences.getString(KEY_SEARCH_STAFF, "");
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }
        return JSONHelper.fromJsonList(str, NoticeStaffBean.class);
    }

    /**
     * A null list is stored as an empty array, which is how clear works.
     */
    private boolean saveStaffList(List<NoticeStaffBean> list) {
        List<NoticeStaffBean> tempList = list;
        if (tempList == null) {
            tempList = new ArrayList<>();
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_SEARCH_STAFF, JSONHelper.toJson(tempList));
        return editor.commit();
    }

    /**
     * Returns null when nothing is stored for this mobile number.
     */
    public NoticeStaffBean getConfirmStaff(String mobile) {
        String cache = mPreferences.getString(KEY_CONFIRM_STAFF + "_" + mobile, "");
        if (TextUtils.isEmpty(cache)) {
            return null;
        }

        return JSONHelper.fromJson(cache, NoticeStaffBean.class);
    }

    /**
     * A null staff entry or empty mobile returns false without writing. Otherwise any earlier
     * entry for the mobile number is overwritten.
     */
    public boolean saveConfirmStaff(String mobile, NoticeStaffBean staffBean) {
        if (staffBean == null || TextUtils.isEmpty(mobile)) {
            return false;
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_CONFIRM_STAFF + "_" + mobile, JSONHelper.toJson(staffBean));
        return editor.commit();
    }
}
