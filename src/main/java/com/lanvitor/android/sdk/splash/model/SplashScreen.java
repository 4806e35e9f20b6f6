/*
 * Serializable model of splash-screen settings: a SplashScreen holds a SystemSplashesConfig, which
 * may be null, and an update timestamp, and its convenience getters read through to that config,
 * answering 0 or null when it is absent. The config in turn carries screen-wide settings and a
 * list of SystemSplashesBean entries, each describing one splash with its image, link, time window
 * and display limit. toString renders the whole object as JSON through a shared Gson instance,
 * while equals and hashCode work on the values the getters expose rather than on the fields
 * directly.
 */
package com.lanvitor.android.sdk.splash.model;

import com.lanvitor.android.sdk.splash.util.SingleInstanceUtils;

import java.io.Serializable;
import java.util.List;

public class SplashScreen implements Serializable {
    /**
     * 默认后台保留时间 30分钟
     */
    public static final long DEFAULT_BACKGROUND_TIME = 60L * 30;
    /**
     * Java serialization compares this id when reading a stored SplashScreen back; changing it
     * makes copies written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * May stay null; every delegating getter below checks it first, so a SplashScreen without a
     * config reads as countdown 0, background time 0 and null for everything else.
     */
    private SystemSplashesConfig configure;
    /**
     * Plain stored value with no unit enforced here; it takes no part in equals or hashCode, so
     * two screens differing only in updateTime compare equal.
     */
    private long updateTime;

    public SystemSplashesConfig getConfigure() {
        return configure;
    }

    public void setConfigure(SystemSplashesConfig configure) {
        this.configure = configure;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    /**
     * Yields 0 rather than throwing when no config is set, which equals and hashCode rely on to
     * treat a missing config like one whose countdown is 0.
     */
    public int getCountdown() {
        if (configure == null) {
            return 0;
        }
        return configure.getCountdown();
    }

    /**
     * Null both when no config is set and when the config's desc is null; callers cannot tell the
     * two cases apart from this result.
     */
    public String getDesc() {
        if (configure == null) {
            return null;
        }
        return configure.getDesc();
    }


    public String getEnableUserDefinedSplash() {
        if (configure == null) {
            return null;
        }
        return configure.getEnableUserDefinedSplash();
    }

    public String getJumplink() {
        if (configure == null) {
            return null;
        }
        return configure.getJumplink();
    }

    /**
     * 双图场景, 第二张图片地址
     */
    public String getSplashUrl() {
        if (configure == null) {
            return null;
        }
        return configure.getSplashUrl();
    }

    /**
     * Returns 0 for a missing config and does not fall back to DEFAULT_BACKGROUND_TIME; that
     * constant, 60 * 30 = 1800, is in the seconds unit the config documents for this value.
     */
    public long getBackGroundTime() {
        if (configure == null) {
            return 0;
        }
        return configure.getBackGroundTime();
    }

    /**
     * Hands back the config's own list rather than a copy, so changes made through the result
     * alter the config; null when either the config or its list is unset.
     */
    public List<SystemSplashesBean> getSystemSplashes() {
        if (configure == null) {
            return null;
        }
        return configure.getSystemSplashes();
    }

    @Override
    public String toString() {
        // Serializes this object's fields, the nested config and its splash list included, so the
        // text is JSON that grows with the data rather than a short summary.
        return SingleInstanceUtils.getGsonInstance().toJson(this);
    }

    /**
     * Compares through the null-safe getters, not the fields, so a screen with no config equals
     * one whose config has countdown 0 and null desc, flag, link, url and list. updateTime and
     * backGroundTime are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SplashScreen)) return false;

        SplashScreen that = (SplashScreen) o;

        if (getCountdown() != that.getCountdown()) return false;
        // Each string check follows the same pattern: when this side is null the other must also
        // be null, otherwise String.equals decides.
        if (getDesc() != null ? !getDesc().equals(that.getDesc()) : that
            .getDesc() != null) return false;
        if (getEnableUserDefinedSplash() != null ? !getEnableUserDefinedSplash().equals
            (that.getEnableUserDefinedSplash()) : that.getEnableUserDefinedSplash() != null) return
            false;
        if (getJumplink() != null ? !getJumplink().equals(that.getJumplink()) : that.getJumplink()
            != null) return false;
        if (getSplashUrl() != null ? !getSplashUrl().equals(that.getSplashUrl()) : that
            .getSplashUrl() != null) return false;
        // List.equals matches element by element in order, calling SystemSplashesBean.equals, so
        // the same splashes in a different order make the screens unequal.
        return getSystemSplashes() != null ? getSystemSplashes().equals(that.getSystemSplashes())
            : that.getSystemSplashes() == null;

    }

    /**
     * Hashes exactly the values equals compares, folding each in with the usual 31 multiplier and
     * 0 for null, so equal screens hash alike; with no config every term is 0 and the result is 0.
     */
    @Override
    public int hashCode() {
        int result = getCountdown();
        result = 31 * result + (getDesc() != null ? getDesc().hashCode() : 0);
        result = 31 * result + (getEnableUserDefinedSplash() != null ? getEnableUserDefinedSplash
            ().hashCode() : 0);
        result = 31 * result + (getJumplink() != null ? getJumplink().hashCode() : 0);
        result = 31 * result + (getSplashUrl() != null ? getSplashUrl().hashCode() : 0);
        result = 31 * result + (getSystemSplashes() != null ? getSystemSplashes().hashCode() : 0);
        return result;
    }

    /**
     * Holds the screen-wide settings as plain fields with getters and setters and no validation;
     * SplashScreen reads it only through those getters.
     */
    public static class SystemSplashesConfig implements Serializable {

        /**
         * 设置倒计时 单位是秒
         */
        private int countdown;
        /**
         * 设置集客页面上的描述文字
         */
        private String desc;
        /**
         * 用户自定义展示闪屏
         */
        private String enableUserDefinedSplash;
        /**
         * 跳转链接
         */
        private String jumplink;
        /**
         * 第二张图片地址, 双图片场景使用
         */
        private String splashUrl;
        /**
         * 设置每次退出到桌面,后台保留闪屏的最长时间 单位是秒
         */
        private long backGroundTime;
        /**
         * 系统闪屏集合
         */
        private List<SystemSplashesBean> systemSplashes;

        public int getCountdown() {
            return countdown;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }


        public String getEnableUserDefinedSplash() {
            return enableUserDefinedSplash;
        }

        public void setEnableUserDefinedSplash(String enableUserDefinedSplash) {
            this.enableUserDefinedSplash = enableUserDefinedSplash;
        }

        public String getJumplink() {
            return jumplink;
        }

        public void setJumplink(String jumplink) {
            this.jumplink = jumplink;
        }

        public String getSplashUrl() {
            return splashUrl;
        }

        public void setSplashUrl(String splashUrl) {
            this.splashUrl = splashUrl;
        }

        public long getBackGroundTime() {
            return backGroundTime;
        }

        public void setBackGroundTime(long backGroundTime) {
            this.backGroundTime = backGroundTime;
        }

        public List<SystemSplashesBean> getSystemSplashes() {
            return systemSplashes;
        }

        /**
         * Stores the given list itself, so later changes to the caller's list show up in this
         * config and in SplashScreen equality.
         */
        public void setSystemSplashes(List<SystemSplashesBean> systemSplashes) {
            this.systemSplashes = systemSplashes;
        }
    }

    /**
     * Describes one splash entry; its start and end times and its display limit are kept as
     * strings, and no parsing or range check of them is done here.
     */
    public static class SystemSplashesBean implements Serializable {
        /**
         * 来源app 名字
         */
        private String appName;
        /**
         * app_name+app_version
         */
        private String appType;
        /**
         * 倒数时间
         */
        private int countdown;
        /**
         * 创建人Id
         */
        private String creator;
        /**
         * 创建人名字
         */
        private String creatorName;
        /**
         * id
         */
        private String id;
        /**
         * 点击跳转的link
         */
        private String jumplink;
        /**
         * 系统闪屏发布对象
         */
        private String pushTarget;
        /**
         * 系统闪屏发布对象类型
         */
        private String pushTargetType;
        /**
         * 可展示的次数
         */
        private String times = "2147483647";
        /**
         * 结束时间
         */
        private String splashEnd;
        /**
         * 开始时间
         */
        private String splashStart;
        /**
         * 图片地址
         */
        private String splashUrl;
        /**
         * 闪屏标题
         */
        private String title;
        /**
         * 排序
         */
        private int sort;

        // 已经显示的次数
        private Long showTimes;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public int getCountdown() {
            return countdown;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public void setCreatorName(String creatorName) {
            this.creatorName = creatorName;
        }

        public String getJumplink() {
            return jumplink;
        }

        public void setJumplink(String jumplink) {
            this.jumplink = jumplink;
        }

        public String getPushTarget() {
            return pushTarget;
        }

        public void setPushTarget(String pushTarget) {
            this.pushTarget = pushTarget;
        }

        public String getSplashEnd() {
            return splashEnd;
        }

        public void setSplashEnd(String splashEnd) {
            this.splashEnd = splashEnd;
        }

        public String getSplashStart() {
            return splashStart;
        }

        public void setSplashStart(String splashStart) {
            this.splashStart = splashStart;
        }

        public String getSplashUrl() {
            return splashUrl;
        }

        public void setSplashUrl(String splashUrl) {
            this.splashUrl = splashUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPushTargetType() {
            return pushTargetType;
        }

        public void setPushTargetType(String pushTargetType) {
            this.pushTargetType = pushTargetType;
        }

        /**
         * Defaults to the string "2147483647", the value of Integer.MAX_VALUE, when never set;
         * being a String, nothing here checks that it holds a number.
         */
        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        /**
         * A boxed Long so null can mean no count recorded yet; it is left out of equals and
         * hashCode, so updating it does not change how the bean matches in lists or sets.
         */
        public void setShowTimes(Long showTimes) {
            this.showTimes = showTimes;
        }

        public Long getShowTimes() {
            return showTimes;
        }

        /**
         * Compares countdown, sort and ten string fields; id, pushTargetType, times and showTimes
         * are ignored, so two beans that differ only in id are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SystemSplashesBean)) return false;

            SystemSplashesBean that = (SystemSplashesBean) o;

            if (getCountdown() != that.getCountdown()) return false;
            if (getAppName() != null ? !getAppName().equals(that.getAppName()) : that.getAppName()
                != null) return false;
            if (getAppType() != null ? !getAppType().equals(that.getAppType()) : that.getAppType()
                != null) return false;
            if (getCreator() != null ? !getCreator().equals(that.getCreator()) : that.getCreator()
                != null) return false;
            if (getCreatorName() != null ? !getCreatorName().equals(that.getCreatorName()) : that
                .getCreatorName() != null) return false;
            if (getJumplink() != null ? !getJumplink().equals(that.getJumplink()) : that
                .getJumplink() != null) return false;
            if (getPushTarget() != null ? !getPushTarget().equals(that.getPushTarget()) : that
                .getPushTarget() != null) return false;
            if (getSplashEnd() != null ? !getSplashEnd().equals(that.getSplashEnd()) : that
                .getSplashEnd() != null)
                return false;
            if (getSplashStart() != null ? !getSplashStart().equals(that.getSplashStart()) : that
                .getSplashStart() != null) return false;
            if (getSplashUrl() != null ? !getSplashUrl().equals(that.getSplashUrl()) : that
                .getSplashUrl() != null)
                return false;
            if (getSort() != that.getSort()) return false;
            return getTitle() != null ? getTitle().equals(that.getTitle()) : that.getTitle() ==
                null;

        }

        /**
         * Hashes the fields equals compares except sort; hashing a subset still gives equal beans
         * equal hashes, though beans differing only in sort collide.
         */
        @Override
        public int hashCode() {
            int result = getAppName() != null ? getAppName().hashCode() : 0;
            result = 31 * result + (getAppType() != null ? getAppType().hashCode() : 0);
            result = 31 * result + getCountdown();
            result = 31 * result + (getCreator() != null ? getCreator().hashCode() : 0);
            result = 31 * result + (getCreatorName() != null ? getCreatorName().hashCode() : 0);
            result = 31 * result + (getJumplink() != null ? getJumplink().hashCode() : 0);
            result = 31 * result + (getPushTarget() != null ? getPushTarget().hashCode() : 0);
            result = 31 * result + (getSplashEnd() != null ? getSplashEnd().hashCode() : 0);
            result = 31 * result + (getSplashStart() != null ? getSplashStart().hashCode() : 0);
            result = 31 * result + (getSplashUrl() != null ? getSplashUrl().hashCode() : 0);
            result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
            return result;
        }
    }
}
