/*
 * Applies navigation-bar commands from the web bridge to an AppBar. Each command reads the bar's
 * current NavigationConfig, changes part of it, and pushes the result back through updateConfig.
 * Button commands edit the leading or trailing button list by position. Title and config commands
 * serialise the config and the incoming bean to Gson JSON trees, extend one with the other through
 * GsonUtil.extendJsonObject, and deserialise the outcome. Page lifecycle calls only show, advance
 * or hide the bar's progress indicator, and button and title commands first record a tracking
 * event through BuriedPointHelper.
 */
package com.lanvitor.android.jarvis.webview.core;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButton;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarButtonItem;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarCenter;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarIndexBean;
import com.lanvitor.android.jarvis.webview.bridge.model.navigation.TitleBarStyleBean;
import com.lanvitor.android.jarvis.webview.connectors.BuriedPointHelper;
import com.lanvitor.android.jarvis.webview.connectors.NavigationInstruction;
import com.lanvitor.android.jarvis.webview.navigation.AppBar;
import com.lanvitor.android.jarvis.webview.navigation.parser.model.NavigationConfig;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NavigationInstructionImpl implements NavigationInstruction {

    /**
     * Mode strings that bridge beans carry to pick the left (lead) or right (tail) button group;
     * any other mode value edits neither group.
     */
    private static String LEAD_MODE = "leadMode";
    private static String TAIL_MODE = "tailMode";

    private AppBar mAppbar;

    NavigationInstructionImpl(AppBar appBar) {
        this.mAppbar = appBar;
    }

    @Override
    public void updateButtons(TitleBarButton bean) {
        //更新左/右按钮
        String mode = bean.getMode();
        NavigationConfig config = mAppbar.getConfig();
        // An empty mode changes nothing and skips updateConfig, while a non-empty unknown mode
        // still calls updateConfig with the unchanged config.
        if (!TextUtils.isEmpty(mode)) {
            if (mode.equals(LEAD_MODE)) {
                BuriedPointHelper.addNavBuriedPoint(mAppbar.getContext(), "left", bean, "DEFINE_BRIDGE");
                NavigationConfig.LeadMode leadMode = config.getLeadMode();
                // A null enable keeps the current state; only an explicit value overrides it.
                if (bean.getEnable() != null)
                    leadMode.setEnable(bean.getEnable());
                // Size is read as a number; null, non-numeric, zero or negative keeps the current
                // size.
                float size = parseSize(bean.getSize());
                if (size > 0) {
                    leadMode.setSize(size);
                }
                if (!TextUtils.isEmpty(bean.getColor())) {
                    leadMode.setColor(bean.getColor());
                }
                List<NavigationConfig.BtnBean> listBtn = leadMode.getBtn();
                // A fresh list is made only when there is no list yet and the bean carries buttons
                // to add.
                if (listBtn == null && bean.getBtn().size() > 0) {
                    listBtn = new ArrayList<>();
                }
                changeButtons(listBtn, bean.getBtn());
                leadMode.setBtn(listBtn);
                // giveIconColor is overwritten from the bean on every lead or tail update, unlike
                // size, colour and enable, which keep their values when the bean leaves them
                // unset.
                config.setGiveIconColor(bean.isGiveIconColor());
                config.setLeadMode(leadMode);
            } else if (mode.equals(TAIL_MODE)) {
                BuriedPointHelper.addNavBuriedPoint(mAppbar.getContext(), "right", bean, "DEFINE_BRIDGE");
                NavigationConfig.TailMode tailMode = config.getTailMode();
                if (bean.getEnable() != null)
                    tailMode.setEnable(bean.getEnable());
                float size = parseSize(bean.getSize());
                if (size > 0) {
                    tailMode.setSize(size);
                }
                if (!TextUtils.isEmpty(bean.getColor())) {
                    tailMode.setColor(bean.getColor());
                }
                List<NavigationConfig.BtnBean> listBtn = tailMode.getBtn();
                if (listBtn == null && bean.getBtn().size() > 0) {
                    listBtn = new ArrayList<>();
                }
                changeButtons(listBtn, bean.getBtn());
                tailMode.setBtn(listBtn);
                config.setGiveIconColor(bean.isGiveIconColor());
                config.setTailMode(tailMode);
            }
            mAppbar.updateConfig(config);
        }
    }

    /**
     * Maps an empty or non-numeric size to 0 so callers can treat 0 as keeping the current size:
     * "18" gives 18.0f, and "abc" gives 0.
     */
    private static float parseSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return 0;
        }
        try {
            return Float.parseFloat(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 更新按钮配置
     */
    private void changeButtons(List<NavigationConfig.BtnBean> listBtn, List<TitleBarButtonItem> buttons) {
        // Merges incoming buttons into listBtn by their position field; items without a position
        // are skipped.
        if (buttons != null && buttons.size() > 0) {
            for (TitleBarButtonItem btnItem : buttons) {
                // TitleBarButtonItem becomes BtnBean by serialising it to JSON and reading that
                // JSON back as BtnBean, so the two are matched by JSON field name.
                String json = GsonUtil.getGson().toJson(btnItem);
                NavigationConfig.BtnBean temp = GsonUtil.getGson().fromJson(json, NavigationConfig.BtnBean.class);
                if (!TextUtils.isEmpty(btnItem.getPosition())) {
                    int position = Integer.parseInt(btnItem.getPosition());
                    // A position at or past the end appends; otherwise the button at that index is
                    // replaced. With [A, B], position "5" gives [A, B, C] and position "1" gives
                    // [A, C].
                    if (position >= listBtn.size()) {
                        listBtn.add(temp);
                    } else {
                        NavigationConfig.BtnBean remove = listBtn.get(position);
                        if (remove != null) {
                            listBtn.remove(remove);
                            listBtn.add(position, temp);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void deleteButton(TitleBarIndexBean bean) {
        // Only the tracking event depends on the mode here; the deletion itself is delegated with
        // the raw mode and position strings.
        if (TextUtils.equals(bean.getMode(), LEAD_MODE)) {
            BuriedPointHelper.addNavBuriedPoint(mAppbar.getContext(), "left", bean, "DEFINE_BRIDGE");
        } else if (TextUtils.equals(bean.getMode(), TAIL_MODE)) {
            BuriedPointHelper.addNavBuriedPoint(mAppbar.getContext(), "right", bean, "DEFINE_BRIDGE");
        }
        deleteButton(bean.getMode(), bean.getPosition());
    }

    @Override
    public void deleteButton(String mode, String pos) {
        NavigationConfig config = mAppbar.getConfig();
        if (TextUtils.equals(mode, LEAD_MODE)) {
            NavigationConfig.LeadMode leadMode = config.getLeadMode();
            //移除
            List<NavigationConfig.BtnBean> btns = leadMode.getBtn();
            if (btns != null && btns.size() > 0 && !TextUtils.isEmpty(pos)) {
                int index = Integer.parseInt(pos);
                // An index at or past the end is ignored, and updateConfig is not called.
                if (index < btns.size()) {
                    btns.remove(index);
                    leadMode.setBtn(btns);
                    config.setLeadMode(leadMode);
                    mAppbar.updateConfig(config);
                }
            }
        } else if (TextUtils.equals(mode, TAIL_MODE)) {
            NavigationConfig.TailMode tailMode = config.getTailMode();
            List<NavigationConfig.BtnBean> btns = tailMode.getBtn();
            if (btns != null && btns.size() > 0 && !TextUtils.isEmpty(pos)) {
                int index = Integer.parseInt(pos);
                if (index < btns.size()) {
                    btns.remove(index);
                    tailMode.setBtn(btns);
                    config.setTailMode(tailMode);
                    mAppbar.updateConfig(config);
                }
            }
        }
    }

    @Override
    public void changeTitleStyle(TitleBarStyleBean bean) {
        BuriedPointHelper.addNavBuriedPoint(mAppbar.getContext(), "center", bean, "DEFINE_BRIDGE");
        NavigationConfig config = mAppbar.getConfig();
        if (bean != null) {
            // The bean's JSON is merged against the whole config tree, not a sub-object. A merge
            // conflict is logged and the bar keeps its current config.
            JsonObject oObj = GsonUtil.getGson().toJsonTree(config).getAsJsonObject();
            JsonObject pObj = GsonUtil.getGson().toJsonTree(bean).getAsJsonObject();
            try {
                GsonUtil.extendJsonObject(oObj, pObj);
                NavigationConfig fromJson = GsonUtil.getGson().fromJson(oObj, NavigationConfig.class);
                mAppbar.updateConfig(fromJson);
            } catch (GsonUtil.JsonObjectExtensionConflictException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changeTitle(TitleBarCenter bean) {
        BuriedPointHelper.addNavBuriedPoint(mAppbar.getContext(), "center", bean, "DEFINE_BRIDGE");
        NavigationConfig config = mAppbar.getConfig();
        NavigationConfig.CenterMode centerMode = config.getCenterMode();
        // When the bar currently shows something other than a title and the bean names no type,
        // the bean's text is cleared before the merge.
        if (!TextUtils.equals("title", centerMode.getType())
                && TextUtils.isEmpty(bean.getType())) {
            bean.setText(null);
        }
        // Only the center mode is merged here; the rest of the config is reused as read and
        // updated in place.
        JsonObject oObj = GsonUtil.getGson().toJsonTree(centerMode).getAsJsonObject();
        JsonObject pObj = GsonUtil.getGson().toJsonTree(bean).getAsJsonObject();
        try {
            //进行合并
            GsonUtil.extendJsonObject(oObj, pObj);
            NavigationConfig.CenterMode centerMode1 = GsonUtil.getGson().fromJson(oObj, NavigationConfig.CenterMode.class);
            config.setCenterMode(centerMode1);
            mAppbar.updateConfig(config);
        } catch (GsonUtil.JsonObjectExtensionConflictException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pageStart() {
        mAppbar.showProgress();
    }

    @Override
    public void pageFinish() {
        mAppbar.hideProgress();
    }

    @Override
    public void pageError() {
        mAppbar.hideProgress();
    }

    @Override
    public void pageProgress(int progress) {
        mAppbar.setProgress(progress);
        // Reaching 100 hides the bar without waiting for pageFinish, and pageError hides it as
        // well.
        if (progress == 100) {
            mAppbar.hideProgress();
        }
    }

    @Override
    public void updateNavigationConfig(Map object) {
        // A null or empty map leaves the config untouched and makes no updateConfig call.
        if (object != null && object.size() > 0) {
            NavigationConfig config = mAppbar.getConfig();
            JsonObject oObj = GsonUtil.getGson().toJsonTree(config).getAsJsonObject();
            JsonObject pObj = GsonUtil.getGson().toJsonTree(object).getAsJsonObject();
            try {
                //进行合并
                GsonUtil.extendJsonObject(oObj, pObj);
                NavigationConfig config1 = GsonUtil.getGson().fromJson(oObj, NavigationConfig.class);
                mAppbar.updateConfig(config1);
            } catch (GsonUtil.JsonObjectExtensionConflictException e) {
                e.printStackTrace();
            }
        }
    }
}
