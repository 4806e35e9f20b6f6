/*
 * Runs as a started service that takes an integer action from its start intent and does one of
 * three things: logs the state of tracked windows and decor views, deletes the stored event record
 * files, or prepares click records for a heatmap display. The preparation path shows a blocking
 * progress dialog and starts the cache flush service. One second later, on the main-thread
 * handler, it picks a page key and fills TempStore's shown list from the network in admin mode or
 * from local files otherwise. It then walks the current view tree into the shared view maps and
 * uses them to place each record on screen. Records that cannot be placed, or whose view is hidden
 * or covered, are removed. The rest get xAxis and yAxis rewritten as screen percentages, the
 * display activity is started and the dialog is dismissed.
 */
package com.lanvitor.android.sdk.heatmap.lib.show;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Toast;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapService;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.model.HeatMapDataModel;
import com.lanvitor.android.sdk.heatmap.lib.model.HeatMapModel;
import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.net.HeatMapGetImp;
import com.lanvitor.android.sdk.heatmap.lib.store.file.FileStoreHelper;
import com.lanvitor.android.sdk.heatmap.lib.store.file.TempStore;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.heatmap.lib.util.ViewUtils;
import com.lanvitor.android.sdk.heatmap.lib.view.IViewWrapper;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperLayoutManager;
import com.lanvitor.android.sdk.net.NetWorkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataPrepareService extends Service {

    private static final String TAG = "HeatMap-" + DataPrepareService.class.getSimpleName();

    /**
     * Keys for the start intent's extras, read in onStartCommand. The phone, user type and time
     * range default to an empty string when absent and are only passed on to the network request,
     * while the page id may stay null.
     */
    public static final String EXTRA_TYPE = "HeatMap.Type";
    public static final String EXTRA_HOT_MAP_PAGE = "HeatMap.PageId";
    public static final String EXTRA_PHONE = "HeatMap.Phone";
    public static final String EXTRA_USER_TYPE = "HeatMap.UserType";
    public static final String EXTRA_START_TIME = "HeatMap.StartTime";
    public static final String EXTRA_END_TIME = "HeatMap.EndTime";

    /** 是否将Dialog合并到主Activity */
    private static final boolean COMB_DIALOG_WITH_ACTIVITY = Boolean.FALSE;
    /**
     * With this flag on, the popup's views are gathered together with the main window's views. A
     * record whose view sits in the activity window is dropped when its point falls inside the
     * popup's on-screen rect.
     */
    private static final boolean COMB_POP_WINDOW_WITH_ACTIVITY = Boolean.TRUE;

    /**
     * Created on the main looper in onCreate, so every posted task, including the delayed loadData
     * and the network callbacks, runs on the UI thread where the dialog and toasts are touched.
     */
    private Handler mHandler = null;
    /**
     * Set in onStartProc. It is dismissed either by onDataLoaded when the display is launched or
     * by the network failure paths, which end the flow without launching anything.
     */
    private ProgressDialog mProgress = null;
    /**
     * Reset to null at the start of every onStartCommand. onDataLoaded copies its extras into the
     * launch intent only when it is non-null.
     */
    private Intent mIntent = null;

    /**
     * Filter values from the last start intent. They are kept in fields because loadData and the
     * network request read them after the one-second delay, not inside onStartCommand.
     */
    private String mPageId = null;
    private String mPhone = null;
    private String mUserType = null;
    private String mStartTime = null;
    private String mEndTime = null;

    /**
     * Both maps are keyed by the view path id from getViewLocalUUIDEx and filled by
     * analyzeViewInfo. analyzeData looks up each record's elementId and elementPId in
     * mViewInfoMaps, so a record matches only if its stored id equals a path computed the same way
     * now.
     */
    private Map<String, View> mViewMaps = new HashMap<>();
    private Map<String, ViewUtils.ViewInfo> mViewInfoMaps = new HashMap<>();

    /**
     * Filled only for wrapper views marked "WrapperFragment" whose bound fragment view is fully
     * visible, keyed by WrapperLayoutManager.getKey.
     */
    private Map<String, Fragment> mFragmentMapV4 = new HashMap<>();
    private Map<String, android.app.Fragment> mFragmentMap = new HashMap<>();

    /**
     * Leaf views and view groups seen by analyzeViewInfo. Both lists are emptied at the start of
     * each analyzeData run.
     */
    private List<View> mChildViews = new ArrayList<>();
    private List<ViewGroup> mViewGroups = new ArrayList<>();

    /**
     * Action codes read from EXTRA_TYPE: 0 logs window diagnostics, 1 deletes event record files
     * and 2 prepares and shows the heatmap. A start intent without the extra behaves as 0.
     */
    public static final int TYPE_ACTION_0 = 0;
    public static final int TYPE_ACTION_1 = 1;
    public static final int TYPE_ACTION_2 = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService and
        // onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIntent = null;
        // A null intent carries no action and no filters, so nothing is done and the default start
        // result is returned.
        if (intent == null) {
            Logger.w(TAG, "Param intent is null");
            return super.onStartCommand(null, flags, startId);
        }

        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        Logger.v(TAG, "onStartCommand -> " + type);

        mPageId = intent.getStringExtra(EXTRA_HOT_MAP_PAGE);
        mPhone = intent.getStringExtra(EXTRA_PHONE);
        mUserType = intent.getStringExtra(EXTRA_USER_TYPE);
        mStartTime = intent.getStringExtra(EXTRA_START_TIME);
        mEndTime = intent.getStringExtra(EXTRA_END_TIME);
        // The four filter strings are normalized to empty strings, while mPageId is left null so
        // loadData can tell that no page was requested and fall back to the detected activity.
        if (mPhone == null) mPhone = "";
        if (mStartTime == null) mStartTime = "";
        if (mEndTime == null) mEndTime = "";
        if (mUserType == null) mUserType = "";
        // Any type other than the three codes falls to default and does nothing beyond storing the
        // filters.
        switch (type) {
            case TYPE_ACTION_0:
                dumpWindows();
                break;
            case TYPE_ACTION_1:
                clearEventRecords();
                break;
            case TYPE_ACTION_2:
                prepareHeatMap();
                break;
            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareHeatMap() {
        onStartProc();
    }

    private void clearEventRecords() {
        // The store singleton may not exist yet when this service runs on its own, so it is
        // created from the application context before use.
        FileStoreHelper store = FileStoreHelper.getINSTANCE();
        if (store == null) {
            FileStoreHelper.initINSTANCE(this.getApplicationContext());
            store = FileStoreHelper.getINSTANCE();
        }

        File dir = store.getEventRecordFileDir();
        // When there is no record directory nothing is deleted, but the completion toast below is
        // still shown.
        if (dir == null || !dir.exists()) {
            // No data
        } else {
            // Deletes each entry directly inside the directory one by one, logging success or
            // failure per file. A failed delete does not stop the loop.
            for (File file : dir.listFiles()) {
                if (file.delete()) {
                    Logger.d(TAG, "File " + file.getName() + " deleted");
                } else {
                    Logger.d(TAG, "File " + file.getName() + " deleted failure");
                }
            }
        }

        Toast.makeText(this.getApplicationContext(),
                "缓存数据清理完成", Toast.LENGTH_SHORT).show();
    }

    private void dumpWindows() {
        // Diagnostics only: nothing in dumpWindows changes state. It logs every unpaused
        // activity's focus and window flags, then each undetached decor view, then the view
        // returned by each candidate lookup of WrapperLayoutManager.
        List<Activity> list = WrapperLayoutManager.getInstance().getUnPausedActivity();
        for (Activity item: list) {
            Logger.v(TAG, "------------------------------------------------------");
            Logger.v(TAG, "Activity -> " + item);
            Logger.v(TAG, "Activity -> " + item.hasWindowFocus()
                    + "/" + item.getWindow().isActive()
                    + "/" + item.getWindow().isFloating());
        }

        if (list.isEmpty()) {
            Logger.w(TAG, "Activity list is empty ???");
        }

        for (View decor: WrapperLayoutManager.getInstance().getUnDetachedDecor()){
            dumpViewInfo(decor);
        }

        // Each lookup result is logged first and its label is printed after its block, so when
        // reading the log the label follows the view it names.
        View view = WrapperLayoutManager.getInstance().getCurrentDialog();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentDialog]");

        view = WrapperLayoutManager.getInstance().getCurrentDialogEx();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentDialogEx]");

        view = WrapperLayoutManager.getInstance().getCurrentDialogEx2();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentDialogEx2]");

        view = WrapperLayoutManager.getInstance().getCurrentPopWindow();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentPopWindow]");

        view = WrapperLayoutManager.getInstance().getCurrentActivityView();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentActivityView]");

        view = WrapperLayoutManager.getInstance().getCurrentActivityViewEx();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentActivityViewEx]");

        view = WrapperLayoutManager.getInstance().getCurrentActivityViewEx2();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentActivityViewEx2]");

        view = WrapperLayoutManager.getInstance().getCurrentActivityViewEx3();
        dumpViewInfo(view);
        Logger.v(TAG, "[getCurrentActivityViewEx3]");
    }

    /**
     * Logs a view's visibility and focus flags and its parent and context. It then tries to reach
     * an Activity from the context, unwrapping at most one ContextThemeWrapper layer; a null view
     * only logs a line.
     */
    private void dumpViewInfo(View decor) {
        Logger.v(TAG, "------------------------------------------------------");
        if (decor == null) {
            Logger.v(TAG, "View is null");
            return;
        }
        Logger.v(TAG, "Decor->" + decor
                + "/" + decor.getVisibility()
                + "/" + decor.isActivated()
                + "/" + decor.hasWindowFocus()
                + "/" + decor.hasFocus()
                + "/" + decor.hasFocusable());
        Logger.v(TAG, "Decor."+ "getParent->" + decor.getParent());
        Context context = decor.getContext();
        Logger.v(TAG, "Decor."+ "getContext->" + context);
        // Activity itself extends the framework ContextThemeWrapper, so this check must come
        // first. Otherwise an activity context would be taken down the wrapper branch and its base
        // context inspected instead.
        if (context instanceof Activity) {
            Logger.v(TAG, "Decor."+ "Activity->"
                    + ((Activity) context).hasWindowFocus()
                    + "/" + ((Activity) context).getWindow().isActive()
                    + "/" + ((Activity) context).getWindow().isFloating());
        } else if (context instanceof ContextThemeWrapper) {
            // Only one wrapper layer is unwrapped. A base context that is itself another wrapper
            // is logged but not traced to an activity.
            Context baseContext =
                    ((ContextThemeWrapper) context).getBaseContext();
            Logger.v(TAG, "Decor."+ "ContextThemeWrapper->" + baseContext);
            if (baseContext instanceof Activity) {
                Logger.v(TAG, "Decor."+ "Activity->"
                        + ((Activity) baseContext).hasWindowFocus()
                        + "/" + ((Activity) baseContext).getWindow().isActive()
                        + "/" + ((Activity) baseContext).getWindow().isFloating());
            }
        } else if (context instanceof android.support.v7.view.ContextThemeWrapper) {
            Context baseContext =
                    ((android.support.v7.view.ContextThemeWrapper) context).getBaseContext();
            Logger.v(TAG, "Decor."+ "ContextThemeWrapperV7->" + baseContext);
            if (baseContext instanceof Activity) {
                Logger.v(TAG, "Decor."+ "Activity->"
                        + ((Activity) baseContext).hasWindowFocus()
                        + "/" + ((Activity) baseContext).getWindow().isActive()
                        + "/" + ((Activity) baseContext).getWindow().isFloating());
            }
        }
    }

    /**
     * Pre handle dialog show.
     */
    private void onStartProc() {
        // 弹出进度框，提醒用户等待
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("处理中");
        dialog.setMessage("请稍候...");
        dialog.setIndeterminate(false);
        // Not cancelable and with no cancel listener, so the dialog stays until mProgress.dismiss
        // is called by onDataLoaded or a network failure.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        // A service has no activity window to attach to, so the dialog gets a system alert window
        // type. That window type needs the system alert window permission to be shown.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        // Kept in the field so whichever later step ends the flow, success or failure, can dismiss
        // the same dialog.
        this.mProgress = dialog;

        // Logs the same per-decor details as dumpViewInfo, inline, before the data work begins.
        List<View> views = WrapperLayoutManager.getInstance().getUnDetachedDecor();
        for (View decor: views){
            Logger.v(TAG, "---------------------------");
            Logger.v(TAG, "Decor->" + decor
                    + "/" + decor.getVisibility()
                    + "/" + decor.isActivated()
                    + "/" + decor.hasWindowFocus()
                    + "/" + decor.hasFocus()
                    + "/" + decor.hasFocusable());
            Logger.v(TAG, "Decor."+ "getParent->" + decor.getParent());
            Context context = decor.getContext();
            Logger.v(TAG, "Decor."+ "getContext->" + context);
            if (context instanceof Activity) {
                Logger.v(TAG, "Decor."+ "Activity->"
                        + ((Activity) context).hasWindowFocus()
                        + "/" + ((Activity) context).getWindow().isActive()
                        + "/" + ((Activity) context).getWindow().isFloating());
            } else if (context instanceof ContextThemeWrapper) {
                Context baseContext =
                        ((ContextThemeWrapper) context).getBaseContext();
                Logger.v(TAG, "Decor."+ "ContextThemeWrapper->" + baseContext);
                if (baseContext instanceof Activity) {
                    Logger.v(TAG, "Decor."+ "Activity->"
                            + ((Activity) baseContext).hasWindowFocus()
                            + "/" + ((Activity) baseContext).getWindow().isActive()
                            + "/" + ((Activity) baseContext).getWindow().isFloating());
                }
            } else if (context instanceof android.support.v7.view.ContextThemeWrapper) {
                Context baseContext =
                        ((android.support.v7.view.ContextThemeWrapper) context).getBaseContext();
                Logger.v(TAG, "Decor."+ "ContextThemeWrapperV7->" + baseContext);
                if (baseContext instanceof Activity) {
                    Logger.v(TAG, "Decor."+ "Activity->"
                            + ((Activity) baseContext).hasWindowFocus()
                            + "/" + ((Activity) baseContext).getWindow().isActive()
                            + "/" + ((Activity) baseContext).getWindow().isFloating());
                }
            }
        }

        // 刷新数据
        HeatMapUtil.startFlushCacheService(this);

        // 获取数据
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after the flush service is started. Nothing here waits for the
                // flush to finish; the fixed 1000 ms delay is the only ordering between writing
                // cached events and reading them back.
                loadData();
            }
        }, 1000);
    }

    @Deprecated
    private void flushData() {
        Logger.v(TAG, "flushData()");

        // If TempStore holds pending events, their list is taken, TempStore is cleared and the
        // list is written to a file through FileStoreHelper.
        if (TempStore.getINSTANCE().hasEvent()) {
            List<SendInfoModel> models = TempStore.getINSTANCE().getModelList();
            Logger.w(TAG, "TempStore size -> " + models);

            TempStore.getINSTANCE().clear();

            FileStoreHelper.getINSTANCE().writeToFile(models);
        }
    }

    /**
     * Load heatmap data.
     *
     * @see #prepareHeatMap()
     */
    private void loadData() {

        Logger.v(TAG, "loadData()");

        // These are the same three lookups analyzeData uses, so the page detected here matches the
        // view tree analyzed later.
        View dialog = WrapperLayoutManager.getInstance().getCurrentDialogEx2();
        View pop = WrapperLayoutManager.getInstance().getCurrentPopWindow();
        View activityView = WrapperLayoutManager.getInstance().getCurrentActivityViewEx3();

        // Order of preference for the page's activity: the dialog's activity, then the popup's,
        // then the activity view's, and finally the manager's current activity.
        Activity activity = getActivity(dialog);

        if (activity == null) activity = getActivity(pop);
        if (activity == null) activity = getActivity(activityView);

        if (activity == null) {
            activity = WrapperLayoutManager.getInstance().getCurrentActivityEx3();
        }

        // The page key is the activity's fully qualified class name, or null when no activity was
        // found.
        String key = activity == null ? null : activity.getClass().getName();
        Logger.i(TAG, "PageID -> " + key);

        // Together with the next check, an explicit page id from the intent always wins when
        // present, and the detected class name is used only when no page id was given. For
        // example, a detected "a.Main" with mPageId "a.Detail" gives "a.Detail", while a null
        // mPageId keeps "a.Main".
        if (key == null) {
            key = mPageId;
            Logger.i(TAG, "PageID[A] -> " + key);
        }

        if (key != null && mPageId != null) {
            if (!key.equals(mPageId)) {
                key = mPageId;
                Logger.i(TAG, "PageID[B] -> " + key);
            }
        }

        // In admin mode analyzeData runs later, posted from the network callback and only on
        // success. Otherwise records are read from files and analyzed synchronously on the current
        // main-thread task.
        if (HookHelper.isAdminMode()) {
            loadDataFromNet(key, new Runnable() {
                @Override
                public void run() {
                    analyzeData();
                }
            });
        } else {
            loadDataFromLocal(key);
            analyzeData();
        }
    }

    /**
     * Reads serialized record lists from the record directory into TempStore's shown list. With a
     * page id, only files whose name starts with "mer_" plus the id plus "_" are read; with a null
     * id, every file is read.
     */
    private void loadDataFromLocal(String pageId) {
        if (FileStoreHelper.getINSTANCE() == null) {
            FileStoreHelper.initINSTANCE(this);
        }
        FileStoreHelper store = FileStoreHelper.getINSTANCE();
        File dir = store.getEventRecordFileDir();

        // The shown list is emptied before reading so results from an earlier page do not mix in.
        // The network path also clears it before adding the fetched records.
        TempStore.getINSTANCE().clearModelToShow();

        // With no directory the shown list stays empty, and analyzeData still runs and launches
        // the display with no records.
        if (dir == null || !dir.exists()) {
            // Empty
        } else {
            for (File file : dir.listFiles()) {
                // Stays null for files skipped by the name filter and for reads that return null;
                // both add nothing.
                List<SendInfoModel> models = null;
                if (pageId != null) {
                    String name = file.getName();
                    String code = "mer_" + pageId + "_";
                    if (name.startsWith(code)) {
                        models = FileStoreHelper.getINSTANCE().getSerializableObj(file);
                    }
                } else {
                    models = FileStoreHelper.getINSTANCE().getSerializableObj(file);
                }
                if (models != null) {
                    TempStore.getINSTANCE().addModelToShow(models);
                }
            }
        }
    }

    /**
     * Builds the response listener and sends a request carrying the page id and the stored
     * filters. The callback passed in runs only after a response with the success flag and code
     * 200.
     */
    private void loadDataFromNet(String pageId, final Runnable callback) {
        HeatMapGetImp.Callback<HeatMapModel> listener = new HeatMapGetImp.Callback<HeatMapModel>() {
            @Override
            public void onSuccess(final HeatMapModel data) {

                // Only the success flag together with code 200 counts as success. Any other
                // response shows a toast with the code and message and dismisses the dialog
                // without opening the display.
                if (data.success && data.code == 200) {
                    // Convert.
                    List<SendInfoModel> models = new ArrayList<>();
                    // Each server record is converted to the same SendInfoModel type the local
                    // files hold, so analyzeData treats both sources alike.
                    for (HeatMapDataModel d : data.data) {
                        models.add(d.convert());
                    }

                    // The shown list is replaced rather than appended, so records from an earlier
                    // load are dropped first.
                    TempStore.getINSTANCE().clearModelToShow();
                    TempStore.getINSTANCE().addModelToShow(models);

                    Logger.i(TAG, "HeatMapDataModel count " + models.size());

                    // Analyze data.
                    mHandler.post(callback);

                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "数据获取失败" + "("+data.code+"/"+data.msg+")",
                                    Toast.LENGTH_SHORT).show();
                            mProgress.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int code, final Throwable e) {
                // A transport failure shows a toast with the code and dismisses the dialog. The
                // code and exception are also logged.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "数据获取失败" + "("+code+")",
                                Toast.LENGTH_SHORT).show();
                        mProgress.dismiss();
                    }
                });

                Logger.w(TAG, "Code -> " + code);
                Logger.w(TAG, e);
            }
        };

        NetWorkUtil.sendEventData(
                HeatMapGetImp.getInstance(listener, pageId, mPhone, mUserType, mStartTime, mEndTime));
    }

    /**
     * Resolves the activity behind a view's context, unwrapping at most one ContextThemeWrapper
     * layer of either the framework or the support v7 type. It returns null for a null view or
     * when no activity is reached.
     */
    private Activity getActivity(View forView) {
        if (forView == null) return null;

        Context context = forView.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextThemeWrapper) {
            Context baseContext =
                    ((ContextThemeWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        } else if (context instanceof android.support.v7.view.ContextThemeWrapper) {
            Context baseContext =
                    ((android.support.v7.view.ContextThemeWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        return null;
    }

    /**
     * Analyze heatmap data.
     */
    private void analyzeData() {
        // Edits the shown list in place: each record is either removed or has its xAxis and yAxis
        // rewritten, then the display is launched. The view maps must be filled by analyzeViewInfo
        // before the loop, because every lookup reads them.
        List<SendInfoModel> modelList = TempStore.getINSTANCE().getModelToShow();

        Logger.v(TAG, "analyzeData(" + modelList.size() + ")");

        // Clear cache
        mChildViews.clear();
        // Only these two lists are reset here. The two view maps keep entries from any earlier run
        // in this service instance, and same-key entries are overwritten as the tree is walked
        // again.
        mViewGroups.clear();

        // Both rects stay empty unless a popup or dialog is found. An empty RectF contains no
        // point, so its check below removes nothing.
        RectF rectDialog = new RectF();
        RectF rectPopWindow = new RectF();

        View dialog = WrapperLayoutManager.getInstance().getCurrentDialogEx2();
        View pop = WrapperLayoutManager.getInstance().getCurrentPopWindow();
        View activityView = WrapperLayoutManager.getInstance().getCurrentActivityViewEx3();

        if (COMB_POP_WINDOW_WITH_ACTIVITY) {
            Logger.v(TAG, "analyzePopupWindowView(" + ViewUtils.dumpViewInfo(pop) + ")");
            View vpa = pop;
            // The popup's tree is gathered first and its on-screen rect recorded, so records in
            // the activity window can later be tested against it.
            if (vpa != null && vpa instanceof ViewGroup) {
                // In screen rect.
                rectPopWindow.set(ViewUtils.getLocationOnScreen(vpa));

                Logger.v(TAG, "PopupWindowRect->" + vpa);
                analyzeViewInfo((ViewGroup) vpa);
            }

            Logger.v(TAG, "ViewInfo -> " + mViewInfoMaps.size());
        }

        // With this flag off, the else branch analyzes only one tree: the dialog when one exists,
        // otherwise the activity view. While a dialog is shown, records for activity views find no
        // entry from this pass.
        if (COMB_DIALOG_WITH_ACTIVITY) {

            Logger.v(TAG, "analyzeDialogView(" + ViewUtils.dumpViewInfo(dialog) + ")");

            View vdia = dialog;
            if (vdia != null && vdia instanceof ViewGroup) {
                // In screen rect.
                rectDialog.set(ViewUtils.getLocationOnScreen(vdia));

                Logger.v(TAG, "DialogRect->" + rectDialog);
                analyzeViewInfo((ViewGroup) vdia);
            }

            Logger.v(TAG, "analyzeActivityView(" + ViewUtils.dumpViewInfo(activityView) + ")");

            Logger.v(TAG, "ViewInfo -> " + mViewInfoMaps.size());
            View vact = activityView;
            if (vact != null && vact instanceof ViewGroup) {
                analyzeViewInfo((ViewGroup) vact);
            }
            Logger.v(TAG, "ViewInfo -> " + mViewInfoMaps.size());
        } else {
            View vact = dialog == null ? activityView : dialog;

            Logger.v(TAG, "analyzeView(" + ViewUtils.dumpViewInfo(vact) + ")");

            if (vact != null && vact instanceof ViewGroup) {
                analyzeViewInfo((ViewGroup) vact);
            }
            Logger.v(TAG, "ViewInfo -> " + mViewInfoMaps.size());
        }

        Logger.v(TAG, "ChildViews -> " + mChildViews.size());
        Logger.v(TAG, "ViewGroups -> " + mViewGroups.size());
        Logger.v(TAG, "ViewMaps -> " + mViewMaps.size());
        Logger.v(TAG, "ViewInfo -> " + mViewInfoMaps.size());
        Logger.v(TAG, "screenHeight -> " + HeatMapService.getDeviceInfoModel().screenHeight);
        Logger.v(TAG, "screenWidth -> " + HeatMapService.getDeviceInfoModel().screenWidth);
        Logger.v(TAG, "statusBarHeight -> " + HeatMapService.getDeviceInfoModel().statusBarHeight);
        Logger.v(TAG, "navigationBarHeight -> " + HeatMapService.getDeviceInfoModel().navigationBarHeight);
        Logger.v(TAG, "getRealCanvasHeight -> " + HeatMapService.getDeviceInfoModel().getRealCanvasHeight());
        Logger.d(TAG, "----------------------------------------------------");
        Logger.d(TAG, "----------------------------------------------------");

        // Deal data.
        Iterator<SendInfoModel> iterator = modelList.iterator();
        while (iterator.hasNext()) {
            SendInfoModel model = iterator.next();

            float dx = 0;
            float dy = 0;

            Rect viewRect = null;
            ViewUtils.ViewInfo viewInfo = mViewInfoMaps.get(model.elementId);
            // A record whose element path is not among the gathered views is removed but still
            // reaches the log line at the end of the loop, with its axes unchanged.
            if (viewInfo == null) {
                Logger.w(TAG, "ID->"+model.elementId+" NOT FOUND");
                iterator.remove();
            } else {
                viewRect = viewInfo.getRect();

                // Check scroll view
                if (!TextUtils.isEmpty(model.elementPId)) {
                    // Check if clicked view has been scrolled.
                    ViewUtils.ViewInfo parent = mViewInfoMaps.get(model.elementPId);
                    if (parent == null) {
                        Logger.w(TAG, "PID->" + model.elementPId + " NOT FOUND");
                        iterator.remove();
                        continue;
                    }

                    View scrollView = parent.getView();
                    int scrollX = 0;
                    int scrollY = 0;
                    // The scroll offset is taken per container type: list views report only a
                    // vertical offset through a helper, recycler views use helpers for both axes,
                    // and any other view uses its own scroll values.
                    if (scrollView instanceof AbsListView) {
                        scrollY = ViewUtils.getAbsListViewScrollY2((AbsListView)scrollView);
                    } else if (scrollView instanceof RecyclerView) {
                        scrollX = ViewUtils.getRecyclerViewScrollX((RecyclerView)scrollView);
                        scrollY = ViewUtils.getRecyclerViewScrollY((RecyclerView)scrollView);
                    } else {
                        scrollX = scrollView.getScrollX();
                        scrollY = scrollView.getScrollY();
                    }

                    Logger.d(TAG, "ScrollX->"+scrollX+", ScrollY->"+scrollY);

                    Rect parentRect = parent.getRect();
                    Logger.v(TAG, "Parent->" + parent + "/" + parentRect);

                    // The stored x and y are percentages of the clicked element's parent
                    // container, so the point is rebuilt from the parent's rect: x=25 in a parent
                    // 400 wide starting at left 100 gives dx = 100 + 25*400/100 = 200. A record
                    // with a parent id whose parent is not among the gathered views has already
                    // been removed from the list above.
                    dx = parentRect.left + model.x * parentRect.width() / 100f;
                    dy = parentRect.top + model.y * parentRect.height() / 100f;

                    // The parent rect is shifted by the scroll offset, and the rebuilt point must
                    // fall inside it. For example, with a parent top of 100, height 400 and
                    // scrollY 300, the shifted rect spans 400 to 800; y=80 gives dy=420, which is
                    // kept and becomes 120 after the scroll is subtracted, while y=50 gives
                    // dy=300, which is removed.
                    RectF rectF = new RectF();
                    rectF.set(parentRect.left + scrollX, parentRect.top + scrollY,
                            parentRect.right + scrollX, parentRect.bottom + scrollY);

                    if (!rectF.contains(dx, dy)) {
                        Logger.d(TAG,
                                "[ScrollOuter] ID->" + model.elementId
                                        + "(" + model.xAxis + "," + model.yAxis + ")"
                                        + "/(" + model.x + "," + model.y + ")"
                                        + "/(" + dx + "," + dy + ")"
                        );
                        iterator.remove();
                        continue;
                    }

                    dx -= scrollX;
                    dy -= scrollY;
                } else {
                    // Without a parent id, the percentages are applied to the view's own rect. For
                    // example, left 50, width 200 and x=50 give dx = 50 + 50*200/100 = 150.
                    dx = viewRect.left + model.x * viewRect.width() / 100f;
                    dy = viewRect.top + model.y * viewRect.height() / 100f;
                }

                // Check dialog
                if (COMB_DIALOG_WITH_ACTIVITY && viewInfo.getView().getRootView() == activityView) {
                    if (rectDialog.contains(dx, dy)) {
                        Logger.d(TAG,
                                "[Dialog] ID->" + model.elementId
                                        + "(" + model.xAxis + "," + model.yAxis + ")"
                                        + "/(" + model.x + "," + model.y + ")"
                                        + "/(" + dx + "," + dy + ")"
                        );
                        iterator.remove();
                        continue;
                    }
                }

                // Check PopUpWindow
                if (COMB_POP_WINDOW_WITH_ACTIVITY && viewInfo.getView().getRootView() == activityView) {
                    if (rectPopWindow.contains(dx, dy)) {
                        Logger.d(TAG,
                                "[PopupWindow] ID->" + model.elementId
                                        + "(" + model.xAxis + "," + model.yAxis + ")"
                                        + "/(" + model.x + "," + model.y + ")"
                                        + "/(" + dx + "," + dy + ")"
                        );
                        iterator.remove();
                        continue;
                    }
                }

                // Check visible
                if (!ViewUtils.isViewFullVisible(viewInfo.getView())) {
                    Logger.d(TAG, "[ViewInVisible] ID->" + model.elementId
                            + "(" + model.xAxis + "," + model.yAxis + ")"
                            + "/(" + model.x + "," + model.y + ")"
                            + "/(" + dx + "," + dy + ")"
                    );
                    iterator.remove();
                    continue;
                }

                if (viewInfo.isBindToFragment()) {
                    View fragmentView = viewInfo.getFragmentView();
                    if (fragmentView == null || !ViewUtils.isViewFullVisible(fragmentView)) {
                        Logger.d(TAG, "[FragmentInVisible] ID->" + model.elementId
                                + "(" + model.xAxis + "," + model.yAxis + ")"
                                + "/(" + model.x + "," + model.y + ")"
                                + "/(" + dx + "," + dy + ")"
                        );
                        iterator.remove();
                        continue;
                    }
                }

                // Convert to screen percentage
                model.xAxis = String.valueOf(Math.round(
                        dx * 1000.0 / HeatMapService.getDeviceInfoModel().screenWidth
                ) / 10.0);


                // Both axes become percentages with one decimal by rounding value*1000/size and
                // then dividing by 10. For example, dx=200 on a screen 1080 wide gives 185 and
                // then "18.5". For y the status bar height is removed first and the real canvas
                // height is used: dy=500, status bar 60 and height 1800 give 244 and then "24.4".
                float height = HeatMapService.getDeviceInfoModel().getRealCanvasHeight();
                model.yAxis = String.valueOf(Math.round(
                        (dy - HeatMapService.getDeviceInfoModel().statusBarHeight) * 1000.0 / height
                ) / 10.0);
            }

            // viewInfo is null here only for records removed as not found; every other removed
            // record skipped this log through continue.
            String info = viewInfo == null
                    ? ""
                    : "/("+ViewUtils.isViewFullVisible(viewInfo.getView())
                    +"/"+viewInfo.isFullVisible()+")";

            Logger.v(TAG, "ID->" + model.elementId
                    + "(" + model.xAxis + "," + model.yAxis + ")"
                    + "/(" + model.x + "," + model.y + ")"
                    + "/("+dx+","+dy+")"
                    + info
            );
        }

        Logger.d(TAG, "----------------------------------------------------");
        Logger.d(TAG, "----------------------------------------------------");
        // Trigger show.
        onDataLoaded();
    }

    /**
     * Walks the tree depth first, skipping ViewStubs. Each child gets a ViewInfo whose path is
     * computed by dumpViewPathEx, and is stored in both maps under that path id. Groups are
     * recursed into, and leaves go to mChildViews.
     */
    private void analyzeViewInfo(ViewGroup root) {

        if (root == null) return;

        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = root.getChildAt(i);

            if (view instanceof ViewStub) continue;

            ViewUtils.ViewInfo viewInfo = new ViewUtils.ViewInfo(view);
            // 获取这个View的路径
            ViewUtils.dumpViewPathEx(viewInfo, view);

            // gather bind fragment
            if (view instanceof IViewWrapper) {
                // Fragment gathering needs both the wrapper interface and this exact content
                // description, and happens only while the bound fragment view is fully visible.
                if ("WrapperFragment".equals((String) view.getContentDescription())) {
                    IViewWrapper wrapper = (IViewWrapper) view;
                    View fragmentView = wrapper.getBindFragmentView();

                    if (fragmentView != null && ViewUtils.isViewFullVisible(fragmentView)) {

                        android.support.v4.app.Fragment fr = wrapper.getBindFragmentV4();
                        if (fr != null) {
                            mFragmentMapV4.put(WrapperLayoutManager.getKey(fr), fr);
                        }

                        android.app.Fragment fr2 = wrapper.getBindFragment();
                        if (fr2 != null) {
                            mFragmentMap.put(WrapperLayoutManager.getKey(fr2), fr2);
                        }
                    }
                }
            }

            // 如果这个View是ViewGroup，再递归地遍历。
            mViewMaps.put(viewInfo.getViewLocalUUIDEx(), view);
            mViewInfoMaps.put(viewInfo.getViewLocalUUIDEx(), viewInfo);

            // The group is added after its subtree is walked, so nested groups come before their
            // parents in mViewGroups. For a root holding A that holds B, B is added before A.
            if (view instanceof ViewGroup){
                analyzeViewInfo((ViewGroup)view);
                mViewGroups.add((ViewGroup)view);
            } else {
                mChildViews.add(view);
            }
        }
    }

    /**
     * Data is loaded.
     *
     * @see #loadData()
     */
    private void onDataLoaded() {
        // The display activity is started from a service context, which requires a new task flag.
        // The progress dialog is dismissed only after the launch call.
        Logger.v(TAG, "onDataLoaded()");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(DataPrepareService.this, ShowHeatMapWebAC.class);
        if (mIntent != null) {
            intent.putExtras(mIntent);
        }
        startActivity(intent);
        mProgress.dismiss();
    }

}
