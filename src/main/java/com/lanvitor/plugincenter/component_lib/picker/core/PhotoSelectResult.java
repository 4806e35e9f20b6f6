package com.lanvitor.plugincenter.component_lib.picker.core;

import android.text.TextUtils;

import com.lanvitor.plugincenter.component_lib.picker.entity.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's shared state: the pictures shown now, those chosen, and how many may be chosen.
 */
public class PhotoSelectResult {

    /**
     * These are static, so only one picker session exists at a time. clear() starts the next one.
     */
    public static List<PhotoBean> selectLocalMedia = new ArrayList<>();
    public static List<PhotoBean> currentLocalMedia = new ArrayList<>();
    public static int currentMaxCount = 1;

    public static boolean isMax() {
        // For example, with a limit of 9 and 9 chosen this is true, so a tenth is refused.
        return selectLocalMedia.size() >= currentMaxCount;
    }

    /**
     * Marks the picture with this id chosen or not, in the shown list and in the chosen list.
     */
    public static void setMediaChoose(String id, boolean choose) {
        PhotoBean found = null;
        // There is no break, so every shown bean with this id is flagged.
        for (PhotoBean each : currentLocalMedia) {
            if (TextUtils.equals(each.getId(), id)) {
                each.setChoose(choose);
                found = each;
            }
        }
        PhotoBean chosen = null;
        for (PhotoBean each : selectLocalMedia) {
            if (TextUtils.equals(each.getId(), id)) {
                chosen = each;
            }
        }
        // A picture is added at most once. Choosing an id that is not in the shown list changes
        // nothing.
        if (choose && chosen == null && found != null) {
            selectLocalMedia.add(found);
        } else if (!choose && chosen != null) {
            selectLocalMedia.remove(chosen);
        }
    }

    public static void clear() {
        // Fresh lists are assigned rather than clearing the old ones, so a list handed out earlier
        // (an album's photo list) is not emptied. currentMaxCount is left as is.
        selectLocalMedia = new ArrayList<>();
        currentLocalMedia = new ArrayList<>();
    }
}
