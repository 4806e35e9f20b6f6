package com.lanvitor.plugincenter.engine_lib.entity;

import android.text.TextUtils;

/**
 * A member of staff as the message centre's contacts look-up gives it.
 */
public class NoticeStaffBean {

    private String id;
    private String userId;
    private String name;
    private String mobile;
    private String email;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public boolean equals(Object o) {
        // Staff are equal by id alone, so sets drop repeats of one person; two null ids are equal.
        return o instanceof NoticeStaffBean && TextUtils.equals(id, ((NoticeStaffBean) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: same id, same hash.
        return id == null ? 0 : id.hashCode();
    }
}
