/*
 * Bridges the page's image requests to the host's ImageComponent. When the dispatcher offers one
 * of the three bridge names, it registers a JockeyHandler under that name. Each page call then
 * reads its parameters from the map with defaults and builds the matching request bean. That bean
 * and the completion listener are wrapped in a Tower and passed to the component, which answers
 * through the Tower. Without a component it claims nothing.
 */
package com.lanvitor.android.webview.component.handler;

import com.brirolio.JockeyHandler;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bean.BrowseImageItem;
import com.lanvitor.android.webview.bean.CutImageItem;
import com.lanvitor.android.webview.bean.PickImageItem;
import com.lanvitor.android.webview.bean.ResultBrowseImageItem;
import com.lanvitor.android.webview.bean.ResultCutImageItem;
import com.lanvitor.android.webview.bean.ResultPickImageItem;
import com.lanvitor.android.webview.component.ImageComponent;
import com.lanvitor.android.webview.helper.utils.MapUtil;

import java.util.ArrayList;
import java.util.Map;

public class ImageHandler extends Handler {

    /**
     * 图片模块的协议定义
     */
    private static final String BRIDGE_PICK = "CapturePicBridge";
    private static final String BRIDGE_CUT = "CutImageBridge";
    private static final String BRIDGE_BROWSE = "BrowsePicBridge";

    private ImageComponent mComponent;

    ImageHandler(TowerFragment towerFragment, ImageComponent component) {
        super(towerFragment);
        mComponent = component;
    }

    @Override
    protected boolean interceptEvent(String event) {
        // With no component, every event is declined, so the dispatcher moves on and no callback
        // is registered that would call a null component.
        if (mComponent == null) {
            return false;
        }
        switch (event) {
            case BRIDGE_CUT: {
                interceptCut();
            } break;
            case BRIDGE_PICK: {
                interceptPick();
            } break;
            case BRIDGE_BROWSE: {
                interceptBrowse();
            } break;
            default: {
                return false;
            }
        }
        return true;
    }

    private void interceptBrowse() {
        getJockey().on(BRIDGE_BROWSE, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> params, OnCompletedListener onCompletedListener) {

                // A missing "pics" gives an empty list. enableDelete arrives as a number: any
                // nonzero value, such as 1, means true, and a missing key gives 0, which means
                // false.
                ArrayList pics = MapUtil.optArrayList(params, "pics");
                int index = MapUtil.optInt(params, "index", 0);
                boolean enableDelete = MapUtil.optInt(params, "enableDelete", 0) != 0;

                // Copies into a typed list; the cast treats every element as a String, so a
                // non-string element throws ClassCastException inside the loop.
                ArrayList<String> picLs = new ArrayList<>();
                if (null != pics) {
                    for (String url : (ArrayList<String>)pics) {
                        picLs.add(url);
                    }
                }

                BrowseImageItem item = new BrowseImageItem(picLs, index, enableDelete);

                Tower<BrowseImageItem, ResultBrowseImageItem> tower
                        = new Tower<BrowseImageItem, ResultBrowseImageItem>(item, onCompletedListener);

                // The reply reaches the page only through this Tower, which holds the completion
                // listener.
                mComponent.onBrowsePics(tower);
            }
        });
    }

    private void interceptPick() {
        getJockey().on(BRIDGE_PICK, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> params, OnCompletedListener onCompletedListener) {
                // Missing counts default to 0. The page's "type" key is stored as from and
                // defaults to PICK_TYPE_ALL, while a missing pickerType becomes an empty string
                // rather than null.
                int maxPicCount = MapUtil.optInt(params, "maxPicCount", 0);
                int startNum = MapUtil.optInt(params, "startNum", 0);
                String from = MapUtil.optString(params, "type", PickImageItem.PICK_TYPE_ALL);
                String pickerType = MapUtil.optString(params, "pickerType", "");

                PickImageItem item = new PickImageItem(maxPicCount, startNum, from, pickerType);
                Tower<PickImageItem, ResultPickImageItem> tower
                        = new Tower<PickImageItem, ResultPickImageItem>(item, onCompletedListener);
                mComponent.onPickPic(tower);
            }
        });
    }

    private void interceptCut() {
        getJockey().on(BRIDGE_CUT, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> params, OnCompletedListener onCompletedListener) {
                // Missing width or height default to 0 and a missing imageUrl to an empty string;
                // the constructor takes the image first, then width, then height.
                int width = MapUtil.optInt(params, "width", 0);
                int height = MapUtil.optInt(params, "height", 0);
                String image = MapUtil.optString(params, "imageUrl", "");

                CutImageItem item = new CutImageItem(image, width, height);
                Tower<CutImageItem, ResultCutImageItem> tower
                        = new Tower<CutImageItem, ResultCutImageItem>(item, onCompletedListener);
                mComponent.onCutImage(tower);
            }
        });
    }

}
