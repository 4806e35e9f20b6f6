/*
 * Keeps the list of scheduled notices as one JSON array string under the key "notifyConfig" in the
 * app's default SharedPreferences, and keeps alarms in step through AlarmScheduler. Each public
 * method loads the list with loadItems, changes that in-memory copy and writes the whole list back
 * with saveItems. An item returned by a getter is therefore a fresh copy, and changing it stores
 * nothing. Ids 1 to 3 are predefined categories seeded by initDefaultItems, and other items get
 * ids from nextCategoryId. The stored JSON keys differ from the ScheduledNotice field names;
 * parseItems and serializeItems hold the mapping.
 */
package com.fenvetix.cashier.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.datadefine.ScheduledNotice;
import com.fenvetix.cashier.util.AppLogger;
import com.fenvetix.cashier.util.CommonUtils2;

public class NotifyServiceManager {
    /**
     * Status value for items keyed by their extra string; hasDataString and getFlagByDataString
     * only match items whose status is 1.
     */
    public static final int FLAG_DATA_STRING = 1;
    public static final int FLAG_DEFAULT = 0;
    private static NotifyServiceManager instance;

    private NotifyServiceManager() {
    }

    public static synchronized NotifyServiceManager getInstance() {
        if (instance == null) {
            instance = new NotifyServiceManager();
        }
        return instance;
    }

    public void fireDueNotifications() {
        List<ScheduledNotice> itemList = loadItems();

        Date currentDateTime = new Date();
        for (ScheduledNotice e : itemList) {
            // Date.getDay returns the weekday, 0 for Sunday to 6 for Saturday, and is compared
            // with the day value kept in the hour field, so an item with hour 1 matches on
            // Mondays.
            if (currentDateTime.getDay() == e.hour) {
                onNotifyDue(e);
            }
        }
    }

    public List<ScheduledNotice> loadItems() {
        List<ScheduledNotice> noticeList = new ArrayList<ScheduledNotice>();
        // Reads through AppConfig.context, which must be set before any call; a missing key gives
        // an empty list, and a parse failure is logged and also gives an empty list.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        String notifyJson = prefs.getString("notifyConfig", null);
        try {
            if (notifyJson != null) {
                noticeList = parseItems(notifyJson);
            }
        } catch (Exception e) {
            new AppLogger().logError(e);
        }
        return noticeList;
    }


    public void initDefaultItems() {
        List<ScheduledNotice> itemList = loadItems();
        // Seeds only when the stored list is empty, so existing items, edited defaults included,
        // are left as they are; the three seeds differ only in id and title, all enabled with hour
        // 1, minute 0, no repeat, and vibrate and sound off.
        if (itemList.size() == 0) {
            ScheduledNotice item = new ScheduledNotice();
            item.categoryId = 1;
            item.title = "信用卡还款";
            item.enabled = true;
            item.vibrate = false;
            item.hour = 1;
            item.minute = 0;
            item.repeatInterval = 0;
            item.repeat = false;
            item.content = "";
            item.sound = false;
            itemList.add(item);


            ScheduledNotice item2 = new ScheduledNotice();
            item2.categoryId = 2;
            item2.title = "转账汇款";
            item2.enabled = true;
            item2.vibrate = false;
            item2.hour = 1;
            item2.minute = 0;
            item2.repeatInterval = 0;
            item2.repeat = false;
            item2.content = "";
            item2.sound = false;
            itemList.add(item2);

            ScheduledNotice item3 = new ScheduledNotice();
            item3.categoryId = 3;
            item3.title = "我要收款";
            item3.enabled = true;
            item3.vibrate = false;
            item3.hour = 1;
            item3.minute = 0;
            item3.repeatInterval = 0;
            item3.repeat = false;
            item3.content = "";
            item3.sound = false;
            itemList.add(item3);


            saveItems(itemList);
        }
    }

    /**
     * Returns the first item with this id, or null when none matches.
     */
    public ScheduledNotice getItem(int categoryId) {
        ScheduledNotice item = null;
        List<ScheduledNotice> itemList = loadItems();
        for (ScheduledNotice e : itemList) {
            if (e.categoryId == categoryId) {
                item = e;
                break;
            }
        }
        return item;
    }

    public boolean isDefaultEnabled(int categoryId) {
        boolean isEnabled = false;
        List<ScheduledNotice> itemList = loadItems();
        for (ScheduledNotice e : itemList) {
            // Only an item with sound false counts: a matching id with sound true is skipped and
            // the search goes on, and no match gives false.
            if (e.categoryId == categoryId && !e.sound) {
                isEnabled = e.enabled;
                break;
            }
        }
        return isEnabled;
    }

    public boolean isItemVisible(int categoryId) {
        boolean isVisible = false;
        List<ScheduledNotice> itemList = loadItems();
        for (ScheduledNotice e : itemList) {
            // sound is stored as isVisible; saveNotifyItem uses this check to decide whether a
            // predefined id is updated in place or added as a new item.
            if (e.categoryId == categoryId && e.sound) {
                isVisible = true;
                break;
            }
        }
        return isVisible;
    }

    public boolean hasDataString(String dataString) {
        // Null or empty input returns false without loading; loaded items always have a non-null
        // extra because parseItems defaults it to "", so the equals call can't hit null.
        if (CommonUtils2.isEmpty(dataString)) {
            return false;
        }
        boolean flag = false;
        List<ScheduledNotice> notifyItemList = loadItems();
        for (ScheduledNotice e : notifyItemList) {
            if (e.status == 1 && e.extra.equals(dataString)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public int getFlagByDataString(String dataString) {
        if (CommonUtils2.isEmpty(dataString)) {
            return FLAG_DEFAULT;
        }
        // 0 equals FLAG_DEFAULT, so a miss reads the same as empty input; ids from
        // initDefaultItems and nextCategoryId start at 1, so a real match is never 0.
        int flag = 0;
        List<ScheduledNotice> notifyItemList = loadItems();
        for (ScheduledNotice e : notifyItemList) {
            if (e.status == 1 && e.extra.equals(dataString)) {
                // Returns the matching item's categoryId: the callers use it as the item's id.
                flag = e.categoryId;
                break;
            }
        }
        return flag;
    }

    public void setItemEnabled(Context context, int categoryId, boolean enabled) {
        List<ScheduledNotice> itemList = loadItems();
        for (ScheduledNotice e : itemList) {
            if (e.categoryId == categoryId) {
                // The enabled argument sets vibrate, stored as isEnable, not the enabled field;
                // every item with this id is scheduled or cancelled, and the list is saved once
                // after the loop.
                e.vibrate = enabled;
                if (enabled) {
                    // setAlarm receives minute, repeatInterval and hour in that order, which hold
                    // the hour, minute and day values passed to saveNotifyItem.
                    AlarmScheduler.getInstance().setAlarm(context, e.categoryId, e.minute, e.repeatInterval, e.hour,
                            e.repeat, e.title);
                } else {
                    AlarmScheduler.getInstance().cancelAlarm(context, categoryId);
                }
            }
        }
        saveItems(itemList);
    }

    public void removeNotifyItems(List<String> notifyList) {
        try {
            List<ScheduledNotice> itemList = loadItems();
            for (int i = 0; i < itemList.size(); i++) {
                for (int j = 0; j < notifyList.size(); j++) {
                    // Removes each item whose title equals any string in notifyList; i-- rechecks
                    // the item that shifted into index i, e.g. titles [A, B, C] with notifyList
                    // [A, B] remove A, recheck B at index 0, remove it and leave [C].
                    if (notifyList.get(j).toString().equals(itemList.get(i).title)) {
                        itemList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            saveItems(itemList);
        } catch (Exception e) {
            Log.e("NotifyServiceManager.removeNotifyItems()", e.getMessage());
            new AppLogger().logError(e);
        }
    }

    public void removeNotifyItem(Context context, int categoryID) {
        try {
            List<ScheduledNotice> itemList = loadItems();
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).categoryId == categoryID) {
                    // resetNotifyItem loads and saves its own copy, so this itemList isn't saved
                    // in that branch and can't overwrite the reset.
                    if (itemList.get(i).enabled) {
                        // 若开启状态，则执行重置操作
                        resetNotifyItem(context, categoryID);
                    } else {
                        // Removing by index is fine because the loop breaks right after; the alarm
                        // below is cancelled in both branches.
                        itemList.remove(i);
                        saveItems(itemList);
                    }

                    // 取消闹钟
                    AlarmScheduler.getInstance().cancelAlarm(context, categoryID);

                    break;
                }
            }
        } catch (Exception e) {
            Log.e("NotifyServiceManager.removeNotifyItem()", e.getMessage());
            new AppLogger().logError(e);
        }
    }

    /**
     * For default items
     */
    private void resetNotifyItem(Context context, int categoryID) {
        // Restores the values initDefaultItems gives while keeping title, status and extra;
        // vibrate becomes false, so updateNotifyItem won't schedule the item until setItemEnabled
        // turns it on again.
        List<ScheduledNotice> itemList = loadItems();
        for (ScheduledNotice e : itemList) {
            if (e.categoryId == categoryID) {
                e.enabled = true;
                e.vibrate = false;
                e.hour = 1;
                e.minute = 0;
                e.repeatInterval = 0;
                e.repeat = false;
                e.content = "";
                e.sound = false;
                break;
            }
        }
        saveItems(itemList);
    }

    public void updateNotifyItem(Context context, int categoryId, String title, boolean enabled,
                                 int day, int hour, int minute, boolean rpt, String content, boolean sound) {
        List<ScheduledNotice> itemList = loadItems();
        for (ScheduledNotice e : itemList) {
            if (e.categoryId == categoryId) {
                e.title = title;
                // Parameters land one field over: day goes into hour, hour into minute and minute
                // into repeatInterval, which are stored as notifyDay, notifyDateTimeHour and
                // notifyDateTimeMinute.
                e.hour = day;
                e.enabled = enabled;
                e.minute = hour;
                e.repeatInterval = minute;
                e.repeat = rpt;
                e.content = content;
                e.sound = sound;

                // The alarm is rescheduled only when vibrate is on; vibrate, status and extra are
                // left unchanged, and an unknown id saves the list unchanged.
                if (e.vibrate) {
                    AlarmScheduler.getInstance().setAlarm(context, e.categoryId, e.minute, e.repeatInterval, e.hour,
                            e.repeat, e.title);
                }
                break;
            }
        }
        saveItems(itemList);
    }

    public void addNotifyItem(Context context, int categoryId, String title, boolean enabled,
                              int day, int hour, int minute, boolean rpt, String content, boolean sound, int flag) {
        // The caller's flag becomes saveCateFlag, while status is FLAG_DEFAULT and the data string
        // is empty, so hasDataString never matches items added here.
        saveNotifyItem(context, categoryId, FLAG_DEFAULT, title, enabled, day, hour, minute,
                rpt, content, sound, flag, "");
    }

    public void saveNotifyItem(Context context, int categoryId, int flag, String title, boolean enabled,
                               int day, int hour, int minute, boolean rpt, String content, boolean sound, int saveCateFlag, String dString) {
        ScheduledNotice item = new ScheduledNotice();
        List<ScheduledNotice> itemList = loadItems();
        // Only a predefined category (1 to 3) that is not marked visible, with saveCateFlag 0,
        // updates an existing entry in place, or adds it back under the same id if it is missing.
        // Every other case appends a new item with a freshly generated id.
        if (isPredefinedCategory(categoryId) && !isItemVisible(categoryId) && saveCateFlag == 0) {
            boolean found = false;
            for (ScheduledNotice e : itemList) {
                if (e.categoryId == categoryId) {
                    e.title = title;
                    e.status = flag;
                    e.hour = day;
                    e.vibrate = true;
                    e.enabled = enabled;
                    e.minute = hour;
                    e.repeatInterval = minute;
                    e.repeat = rpt;
                    e.content = content;
                    e.extra = dString;
                    e.sound = sound;

                    found = true;
                    break;
                }
            }
            if (!found) {
                // 未找到对应预制项时，以传入的值重新添加该项
                itemList.add(item);
            }
            // item is filled even after an existing entry was updated, because the alarm below is
            // set from item; when nothing was found, item is already in the list, so these
            // assignments fill the new entry.
            item.categoryId = categoryId;
            item.status = flag;
            item.title = title;
            item.hour = day;
            item.vibrate = true;
            item.enabled = enabled;
            item.minute = hour;
            item.repeatInterval = minute;
            item.repeat = rpt;
            item.content = content;
            item.extra = dString;
            item.sound = sound;
        } else {
            // nextCategoryId reloads the list from storage, which may first seed the defaults, so
            // itemList is reloaded afterwards to keep them.
            item.categoryId = nextCategoryId();
            itemList = loadItems();
            item.title = title;
            item.status = flag;
            item.enabled = enabled;
            item.vibrate = true;
            item.hour = day;
            item.minute = hour;
            item.repeatInterval = minute;
            item.repeat = rpt;
            item.content = content;
            item.extra = dString;
            item.sound = sound;
            itemList.add(item);
        }

        // The list is saved before scheduling, and setAlarm runs on every path, whether the item
        // was updated or new.
        saveItems(itemList);

        AlarmScheduler.getInstance().setAlarm(context, item.categoryId, item.minute, item.repeatInterval, item.hour,
                item.repeat, item.title);
    }

    // 返回ScheduledNotice定时通知类
    public ScheduledNotice saveAndReturnNotifyItem(Context context, int categoryId, int flag, String title, boolean enabled,
                                                   int day, int hour, int minute, boolean rpt, String content, boolean sound, int saveCateFlag, String dString) {
        // Builds the same item as saveNotifyItem but saves nothing and sets no alarm: changes made
        // to itemList are dropped, and only the seeding inside nextCategoryId may write to
        // storage.
        ScheduledNotice item = new ScheduledNotice();
        List<ScheduledNotice> itemList = loadItems();
        if (isPredefinedCategory(categoryId) && !isItemVisible(categoryId) && saveCateFlag == 0) {
            boolean found = false;
            for (ScheduledNotice e : itemList) {
                if (e.categoryId == categoryId) {
                    e.title = title;
                    e.status = flag;
                    e.hour = day;
                    e.vibrate = true;
                    e.enabled = enabled;
                    e.minute = hour;
                    e.repeatInterval = minute;
                    e.repeat = rpt;
                    e.content = content;
                    e.extra = dString;
                    e.sound = sound;

                    found = true;
                    break;
                }
            }
            // The returned item is left as constructed, so its categoryId is the one
            // ScheduledNotice starts with, not the id asked for.
            if (!found) {
                // 未找到对应预制项时返回空项
                return item;
            }
            item.categoryId = categoryId;
            item.status = flag;
            item.title = title;
            item.hour = day;
            item.vibrate = true;
            item.enabled = enabled;
            item.minute = hour;
            item.repeatInterval = minute;
            item.repeat = rpt;
            item.content = content;
            item.extra = dString;
            item.sound = sound;
        } else {
            item.categoryId = nextCategoryId();
            item.title = title;
            item.status = flag;
            item.enabled = enabled;
            item.vibrate = true;
            item.hour = day;
            item.minute = hour;
            item.repeatInterval = minute;
            item.repeat = rpt;
            item.content = content;
            item.extra = dString;
            item.sound = sound;
            // silent is set only on this path and is not serialized, so it won't survive a save
            // and reload.
            item.silent = true;
            itemList.add(item);
        }
        return item;
    }

    private int nextCategoryId() {
        // Seeds the defaults first when storage is empty, so with only ids 1 to 3 stored the first
        // new id is 4.
        initDefaultItems();
        List<ScheduledNotice> itemList = loadItems();
        // Uses the last stored item's id plus one, not the largest id: with ids 1, 2, 3, 4 stored
        // it returns 5, and after item 4 is removed it returns 4 again.
        ScheduledNotice lastItem = itemList.get(itemList.size() - 1);
        return lastItem.categoryId + 1;
    }

    private void saveItems(List<ScheduledNotice> notifyItemList) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("notifyConfig", serializeItems(notifyItemList));
            // commit writes synchronously; on a JSONException the error is logged and the stored
            // list stays as it was.
            editor.commit();
        } catch (JSONException je) {
            Log.e("NotifyServiceManager.saveItems()", je.getMessage());
            new AppLogger().logError(je);
        }
    }

    /**
     * 将JSON格式字符串解析成通知项列表
     */
    private List<ScheduledNotice> parseItems(String notifyItemJosn) throws JSONException {
        List<ScheduledNotice> notifyItemList = new ArrayList<ScheduledNotice>();
        JSONArray notifyItemArr = new JSONArray(notifyItemJosn);
        for (int i = 0; i < notifyItemArr.length(); i++) {
            ScheduledNotice item = new ScheduledNotice();
            // getInt, getString and getBoolean throw when a key is missing, so one incomplete
            // entry makes the whole load fail. "notifyCategory" and "notifyContent" are optional
            // too, as serializeItems leaves out a null title or content; a missing one reads as null.
            item.categoryId = notifyItemArr.getJSONObject(i).getInt("categoryID");
            item.title = notifyItemArr.getJSONObject(i).optString("notifyCategory", null);
            item.enabled = notifyItemArr.getJSONObject(i).getBoolean("isDefaultCategory");
            item.vibrate = notifyItemArr.getJSONObject(i).getBoolean("isEnable");
            item.hour = notifyItemArr.getJSONObject(i).getInt("notifyDay");
            item.minute = notifyItemArr.getJSONObject(i).getInt("notifyDateTimeHour");
            item.repeatInterval = notifyItemArr.getJSONObject(i).getInt("notifyDateTimeMinute");
            item.repeat = notifyItemArr.getJSONObject(i).getBoolean("isRepeat");
            item.content = notifyItemArr.getJSONObject(i).optString("notifyContent", null);
            item.sound = notifyItemArr.getJSONObject(i).getBoolean("isVisible");
            // dataString and flagCategory fall back to "" and FLAG_DEFAULT, so entries stored
            // without them load as plain items that the data-string lookups never match.
            item.extra = notifyItemArr.getJSONObject(i).optString("dataString", "");
            item.status = notifyItemArr.getJSONObject(i).optInt("flagCategory", FLAG_DEFAULT);
            notifyItemList.add(item);
        }
        return notifyItemList;
    }

    /**
     * 将通知项列表转化成JSON
     */
    private String serializeItems(List<ScheduledNotice> notifyItem)
            throws JSONException {
        // silent is not written, so its value is lost once a list is saved and loaded again.
        JSONArray arr = new JSONArray();
        for (ScheduledNotice e : notifyItem) {
            JSONObject notifyObj = new JSONObject();
            // Keys map to fields as stored: enabled is isDefaultCategory, vibrate is isEnable,
            // hour is notifyDay, minute is notifyDateTimeHour, repeatInterval is
            // notifyDateTimeMinute, sound is isVisible, extra is dataString and status is
            // flagCategory.
            notifyObj.put("categoryID", e.categoryId);
            notifyObj.put("notifyCategory", e.title);
            notifyObj.put("isDefaultCategory", e.enabled);
            notifyObj.put("isEnable", e.vibrate);
            notifyObj.put("notifyDay", e.hour);
            notifyObj.put("notifyDateTimeHour", e.minute);
            notifyObj.put("notifyDateTimeMinute", e.repeatInterval);
            notifyObj.put("isRepeat", e.repeat);
            notifyObj.put("notifyContent", e.content);
            notifyObj.put("isVisible", e.sound);
            notifyObj.put("dataString", e.extra);
            notifyObj.put("flagCategory", e.status);
            arr.put(notifyObj);
        }
        return arr.toString();
    }

    private void onNotifyDue(ScheduledNotice item) {
    }

    private boolean isPredefinedCategory(int categoryId) {
        // Ids 1 to 3 are the ones initDefaultItems seeds.
        return categoryId == 1 || categoryId == 2 || categoryId == 3;
    }
}
