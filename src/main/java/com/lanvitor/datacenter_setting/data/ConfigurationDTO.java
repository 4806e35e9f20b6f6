/*
 * Mirrors the settings JSON as public fields filled by the Gson converter, then turns itself into
 * a Configuration through transform. transform replaces missing sections and most missing lists
 * with empty ones. It also switches an enable flag off when its list is absent, and cuts each
 * entry of a present list at its first "@". It works on this object's own nested objects, so the
 * returned Configuration shares html and heatMapCfg with the DTO instead of copying them.
 */
package com.lanvitor.datacenter_setting.data;

import com.lanvitor.datacenter_setting.data.vo.Configuration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.ext.Transformable;

public final class ConfigurationDTO implements Transformable<Configuration> {
    public boolean heatmap;
    public boolean isOpenSpm;
    public HTMLConfiguration html;
    public HeatMapConfiguration heatMapCfg;

    /**
     * Two string lists under the JSON html key; transform makes both non-null but does not cut
     * their entries at "@".
     */
    public static final class HTMLConfiguration {
        public List<String> black;
        public List<String> white;
    }

    /**
     * 采点配置
     */
    public static final class HeatMapConfiguration {

        /**
         * 是否开启进入页面采点
         */
        public boolean enableEnterPoint = false;
        /**
         * 进入页面采点列表
         */
        public List<String> enterPoints;

        /**
         * 是否开启a/f页面变化点击
         */
        public boolean enableWriteListA = false;

        /**
         * a/f页面变化点击白名单
         */
        public List<String> writeListA;

        /**
         * 是否开启f页面变化点击
         */
        public boolean enableWriteListF = false;

        /**
         * f页面变化点击白名单(v4)
         */
        public List<String> writeListFv4;

        /**
         * f页面变化点击白名单
         */
        public List<String> writeListF;

        /**
         * 是否开启M页面变化点击
         */
        public boolean enableWriteListM = false;

        /**
         * M页面变化点击白名单
         */
        public List<String> writeListM;

        /*
         * 黑名单列表
         */
        public List<String> blackListM;
        /**
         * Each of these five lists is replaced by an empty list when absent, whereas blackListM
         * above can stay null.
         */
        public List<String> blackListL;
        public List<String> blackListV;
        public List<String> blackListA;
        public List<String> blackListF;
        public List<String> blackListFv4;
    }

    @Override
    public Configuration transform() {
        Configuration configuration = new Configuration();
        configuration.heatmap = heatmap;
        configuration.isOpenSpm = isOpenSpm;
        // A missing html section or missing html lists become empty, so Configuration.html and
        // both of its lists are never null.
        if (html == null) html = new HTMLConfiguration();
        if (html.white == null) html.white = new ArrayList<>();
        if (html.black == null) html.black = new ArrayList<>();
        configuration.html = html;
        if (heatMapCfg == null) {
            heatMapCfg = new HeatMapConfiguration();
        }
        // Absent enterPoints forces enableEnterPoint to false even if the JSON set it true, and
        // the list becomes empty.
        if (heatMapCfg.enterPoints == null) {
            heatMapCfg.enableEnterPoint = false;
            heatMapCfg.enterPoints = new ArrayList<>();
        } else {
            //去掉enterPoints元素中"@"及其后的部分
            processAnnotation(heatMapCfg.enterPoints);
        }

        if (heatMapCfg.writeListA == null) {
            heatMapCfg.enableWriteListA = false;
            heatMapCfg.writeListA = new ArrayList<>();
        } else {
            //去掉writeListA元素中"@"及其后的部分
            processAnnotation(heatMapCfg.writeListA);
        }

        // The F flag is switched off only when both writeListF and writeListFv4 are absent;
        // neither list is replaced by an empty one, so either can stay null after transform.
        if (heatMapCfg.writeListF == null && heatMapCfg.writeListFv4 == null) {
            heatMapCfg.enableWriteListF = false;
        }
        //writeListF和writeListFv4分别处理
        if (heatMapCfg.writeListF != null) processAnnotation(heatMapCfg.writeListF);
        if (heatMapCfg.writeListFv4 != null) processAnnotation(heatMapCfg.writeListFv4);
        if (heatMapCfg.writeListM == null) {
            heatMapCfg.enableWriteListM = false;
            heatMapCfg.writeListM = new ArrayList<>();
        } else {
            processAnnotation(heatMapCfg.writeListM);
        }

        /**
         * 处理黑名单列表
         */
        if (heatMapCfg.blackListM != null) {
            // blackListM is only cleaned, never defaulted, so it stays null when absent from the
            // JSON.
            processAnnotation(heatMapCfg.blackListM);
        }

        if (heatMapCfg.blackListL == null) {
            heatMapCfg.blackListL = new ArrayList<>();
        } else {
            processAnnotation(heatMapCfg.blackListL);
        }
        if (heatMapCfg.blackListV == null) {
            heatMapCfg.blackListV = new ArrayList<>();
        } else {
            processAnnotation(heatMapCfg.blackListV);
        }
        if (heatMapCfg.blackListA == null) {
            heatMapCfg.blackListA = new ArrayList<>();
        } else {
            processAnnotation(heatMapCfg.blackListA);
        }
        if (heatMapCfg.blackListF == null) {
            heatMapCfg.blackListF = new ArrayList<>();
        } else {
            processAnnotation(heatMapCfg.blackListF);
        }
        if (heatMapCfg.blackListFv4 == null) {
            heatMapCfg.blackListFv4 = new ArrayList<>();
        } else {
            processAnnotation(heatMapCfg.blackListFv4);
        }

        // The normalized heat-map object itself goes into the result, not a copy.
        configuration.heatMapCfg = heatMapCfg;
        return configuration;

    }

    /**
     * 移除list元素中"@"及其后的部分
     */
    private void processAnnotation(List<String> list) {
        // Null and empty lists are left as they are.
        if (list == null || list.isEmpty()) {
            return;
        }
        // The cut values are gathered first and then copied back, so the caller's list stays the
        // same instance in the same order. For example, ["home@v2", "list"] becomes ["home",
        // "list"], and "@x" becomes an empty string.
        List<String> temp = new ArrayList<>();
        int index;
        for(String s : list) {
            // Only the first "@" counts, so "a@b@c" keeps "a".
            index = s.indexOf("@");
            if(index != -1) s = s.substring(0, index);
            temp.add(s);
        }
        list.clear();
        list.addAll(temp);
    }
}
