/*
 * Builds a bottom share popup and shows it over a given root view. The constructor picks the click
 * handler (the caller's listener, or a default ShareClickRealImp), creates the single
 * ShareCarViewContainer with three network interfaces from RetrofitFactory, and hands it the
 * configuration. It then fills two operation lists: main share targets and the "more" area. Both
 * lists are filtered by which social clients ShareEngine reports, and both are pushed into the
 * container. After construction, callers only use show, showWithBury or dismiss; the lists are
 * built once and never rebuilt.
 */
package com.lanvitor.android.sdk.pureshare;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanvitor.android.sdk.pureshare.action.IShareClickListener;
import com.lanvitor.android.sdk.pureshare.api.ICannonApi;
import com.lanvitor.android.sdk.pureshare.api.IShareApi;
import com.lanvitor.android.sdk.pureshare.api.IShareApiTgc;
import com.lanvitor.android.sdk.pureshare.model.Operation;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.pureshare.open.tool.BuryManager;
import com.lanvitor.android.sdk.pureshare.open.tool.RetrofitFactory;
import com.lanvitor.android.sdk.shareaction.ShareEngine;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * description: 分享窗口主类
 */
public class ShareSocialWindowDelegate {

    /**
     * 分享意图
     */
    private List<Operation> mShareOperations = new ArrayList<>(8);
    /**
     * Operations for the lower "more" row, such as photo sharing, kept apart from mShareOperations
     * so the container can lay them out separately.
     */
    private List<Operation> mAboutMoreOperations = new ArrayList<>(4);

    /**
     * 用于action 的activity 上下文
     */
    private final Context mActivityContext;

    /**
     * 用于获取当前activity 内View 的根View
     * 目的： 底部弹出分享弹窗
     */
    private final View mContainerRootView;

    /**
     * 构造数据的参数
     */
    private final ShareConstructorParam mConstructorOperationParam;

    /**
     * 分享的所有点击操作实现的实际接口，由接入方传入，或使用默认实现
     */
    private final IShareClickListener mIShareActionClickImp;

    /**
     * 弹出窗口的View 唯一
     */
    private ShareCarViewContainer mShareCarView;


    //================================================ 供调用部分的接口 ===================================================

    /**
     * 通过上下文、弹出所在的rootView 与配置参数创建实例
     *
     * @param activity
     * @param rootView View Object
     * @param param    配置参数
     * @return
     */
    public static ShareSocialWindowDelegate getShareSocialInstance(
            Context activity, View rootView, ShareConstructorParam param) {

        // Passes null for both Retrofit and listener, so createShareClickImp falls back to the
        // default ShareClickRealImp.
        return new ShareSocialWindowDelegate(activity, rootView, param, null, null);
    }

    /**
     * @param activity
     * @param rootView
     * @param param
     * @param listener
     * @return 可以在每一个分享点击时获取到一个Action事件，并可以在最后点击分享时获取到一个含有完整所有分享信息的对象
     */
    public static ShareSocialWindowDelegate getShareSocialInstance(
            Context activity, View rootView, ShareConstructorParam param, IShareClickListener listener) {


        // A null listener here behaves exactly like the three-argument overload.
        return new ShareSocialWindowDelegate(activity, rootView, param, null, listener);
    }

    /**
     * @param activity
     * @param rootView
     * @param param
     * @param retrofit
     * @param listener
     * @return 可以在每一个分享点击时获取到一个Action事件，并可以在最后点击分享时获取到一个含有完整所有分享信息的对象
     */
    public static ShareSocialWindowDelegate getShareSocialInstance(
            Context activity, View rootView, ShareConstructorParam param, Retrofit retrofit, IShareClickListener listener) {

        // The Retrofit argument is stored nowhere in this class; the network interfaces come from
        // RetrofitFactory regardless.
        return new ShareSocialWindowDelegate(activity, rootView, param, retrofit, listener);
    }

    //================================== 私有函数 =====================================

    /**
     * 构造函数初始化
     *
     * @param activity
     * @param rootView
     * @param param
     * @param retrofit
     * @param actionClickListen
     */
    private ShareSocialWindowDelegate(Context activity, View rootView, ShareConstructorParam param, Retrofit retrofit,
                                      IShareClickListener actionClickListen) {
        //activity 上下文
        mActivityContext = activity;
        //获取弹出窗口容器View
        mContainerRootView = rootView;
        //配置参数
        mConstructorOperationParam = param;
        // 分享点击触发事件接口实现类 ,通过判断 由接入方传入 或者 默认去实现分享动作
        mIShareActionClickImp = createShareClickImp(actionClickListen);
        // 创建分享布局相关的View 对象
        mShareCarView = new ShareCarViewContainer(activity, createShareApi(), createShareApiTgc(), createCannonApi(), mIShareActionClickImp);
        //设置配置参数使得内部Show本身就可以不需要设置数据
        mShareCarView.setParam(mConstructorOperationParam);
        //开始内部构造所有数据工作
        initialWork();

    }

    /**
     * @return 分享相关的网络请求接口
     */
    private IShareApi createShareApi() {
        // Each call makes a new Retrofit proxy for the interface from the shared Loki instance;
        // the constructor calls it once.
        return RetrofitFactory.getLokiInstance().create(IShareApi.class);
    }

    /**
     * 供TGC默认使用分享
     * @return
     */
    private IShareApiTgc createShareApiTgc() {
        // Uses the same Loki Retrofit instance as createShareApi, only with the IShareApiTgc
        // interface.
        return RetrofitFactory.getLokiInstance().create(IShareApiTgc.class);
    }

    /**
     * @return Cannon 网络请求接口，Cannon 实例未初始化时返回 null
     */
    private ICannonApi createCannonApi() {
        // RetrofitFactory may not have a Cannon instance yet; the constructor passes the resulting
        // null straight into ShareCarViewContainer.
        Retrofit cannonInstance = RetrofitFactory.getCannonInstance();
        if (cannonInstance == null) {
            return null;
        }
        return cannonInstance.create(ICannonApi.class);
    }

    /**
     * 构造 Operation 及弹窗内界面所需的数据
     */
    private void initialWork() {
        //1： 初始化所有的分享操作Operation
        initShareOperations();
        //2：根据分享数据，构造好所有 子Item 数据
        initPopViewByOperations();
    }

    /**
     * 初始化所有分享操作 Operation
     */
    private void initShareOperations() {
        // Must run after mShareCarView is assigned, because the wrapper captures the container so
        // each operation's click reaches both the listener and the view.
        constructOperationListByParam(new OperationClickImpWrap(mIShareActionClickImp, mShareCarView));

    }

    /**
     * 实现分享点击接口，分支上分为 如果接入方有实现则使用之，如果没有则使用自身默认实现
     * 唯一创建
     *
     * @param listener
     * @return
     */
    private IShareClickListener createShareClickImp(IShareClickListener listener) {
        // The chosen handler is stored once in mIShareActionClickImp and shared by the container
        // and every operation wrapper.
        if (listener != null) {
            return listener;
        } else {
            return new ShareClickRealImp(null);
        }
    }

    /**
     * 从 {@link ShareConstructorParam} 构造出分享所有的Item 布局
     */
    private void constructOperationListByParam(OperationClickImpWrap wrap) {

        //优先选用 更高级的 精细化 分享Item选择
        if (null != mConstructorOperationParam.getOperationTypes() && mConstructorOperationParam.getOperationTypes().size() > 0) {

            // An explicit type list wins over the boolean flags. A null or empty list falls
            // through to the flag branch, so an empty list does not mean "show nothing".
            for (ShareOperationType type : mConstructorOperationParam.getOperationTypes()) {
                // Types whose client is missing are dropped here, so the popup never lists a
                // target that ShareEngine says cannot be used.
                if (isSkipOperationTypeByConfigEnv(type)) {
                    continue;
                }
                // Items are added in the caller's list order, so that order becomes the on-screen
                // order.
                mShareOperations.add(OperationFactory.createOperation(type, wrap));
            }

        } else {
            // Flag path with a fixed order: mini program, chat, circle, QQ, QZone, copy link,
            // preview. Only the WeChat and QQ entries depend on an installed client.
            if (mConstructorOperationParam.isHasMiniProgram()
                    && checkWeChatEnv()) {
                mShareOperations.add(OperationFactory.createOperation(ShareOperationType.SHARE_MINI_PROGRAM, wrap));
            }
            if (mConstructorOperationParam.isHasWeChat()
                    && checkWeChatEnv()) {
                mShareOperations.add(OperationFactory.createOperation(ShareOperationType.SHARE_CHAT, wrap));
            }
            if (mConstructorOperationParam.isHasWeChatCircle()
                    && checkWeChatEnv()) {
                mShareOperations.add(OperationFactory.createOperation(ShareOperationType.SHARE_CIRCLE, wrap));
            }
            if (mConstructorOperationParam.isHasQQ()
                    && checkQQEnv()) {
                mShareOperations.add(OperationFactory.createOperation(ShareOperationType.SHARE_QQ, wrap));
            }
            if (mConstructorOperationParam.isHasQZone()
                    && checkQQEnv()) {
                mShareOperations.add(OperationFactory.createOperation(ShareOperationType.SHARE_QZONE, wrap));
            }
            // Copy link and preview need no client check and are added whenever their flag is set.
            if (mConstructorOperationParam.isHasCopyLink()) {
                mShareOperations.add(OperationFactory.createOperation(ShareOperationType.COPY_LINK, wrap));
            }
            if (mConstructorOperationParam.isHasPreview()) {
                mShareOperations.add(OperationFactory.createOperation(ShareOperationType.PREVIEW_SHARE, wrap));
            }
        }
        //设置更多区域中的All 展示内容： 图片类， 更多类的
        if (null != mConstructorOperationParam.getMoreOperationTypes() && mConstructorOperationParam.getMoreOperationTypes().size() > 0) {
            // The "more" area follows the same rule: a non-empty explicit list wins and is
            // filtered by client availability.
            for (ShareOperationType type : mConstructorOperationParam.getMoreOperationTypes()) {
                if (isSkipOperationTypeByConfigEnv(type)) {
                    continue;
                }
                mAboutMoreOperations.add(OperationFactory.createOperation(type, wrap));
            }
        } else if (mConstructorOperationParam.isHasMeiTu()) {
            // The MeiTu flag alone adds two entries, nine-photo first and then single photo. With
            // neither a list nor the flag, the more list stays empty.
            mAboutMoreOperations.add(OperationFactory.createOperation(ShareOperationType.SHARE_NINE_PHOTO, wrap));
            mAboutMoreOperations.add(OperationFactory.createOperation(ShareOperationType.SHARE_PHOTO, wrap));
        }
    }

    /**
     * 通过获取的InOperationList 构造内部排版界面数据
     */
    private void initPopViewByOperations() {
        // The view gets the same list instances this class filled, after all additions are done.
        mShareCarView.setShareOptions(mShareOperations);
        //设置 底部图片分享按钮区域数据
        mShareCarView.setShareMoreOptions(mAboutMoreOperations);
    }

    //===========================================公布对外暴露接口Call=======================

    /**
     * 启动分享界面
     */
    public void show() {
        //默认上报进入分享窗口的埋点
        showWithBury(true);
    }

    /**
     * @param needPagePv : 是否上报进入分享窗口的埋点
     **/
    public void showWithBury(boolean needPagePv) {
        //仅在未结束的 Activity 中显示
        if (mActivityContext instanceof Activity && !((Activity) mActivityContext).isFinishing()) {
            // For a non-Activity context, or an Activity that is finishing, nothing is shown.
            mShareCarView.show(mContainerRootView);
        }
        //不同入口走不同埋点
        if ("1".equals(mConstructorOperationParam.getBurySource()) || "2".equals(mConstructorOperationParam.getBurySource())) {
            // The bury calls below run whether or not the window was actually shown. Source "1" or
            // "2" records one event, "3" another, and any other value, including null, records
            // none.
            BuryManager.bury("YX_APP_CAR_MANAGE_SHARE_LIST_ENTER", null);
        } else if ("3".equals(mConstructorOperationParam.getBurySource())) {
            BuryManager.bury("JXB_APP_CARPAGE_SHARE_ENTER", null);
        }

        // show() passes true, so only callers of showWithBury(false) skip this page event.
        if (needPagePv) {
            //自动打点进入页面
            ShareSocial.onBury("FXZJ_ICON");
        }

    }

    /**
     * 手动隐藏分享框
     */
    public void dismiss() {
        if (mShareCarView != null) {
            // mShareCarView is assigned in the constructor, so this check only guards against it
            // being set to null later.
            mShareCarView.disMissWindow();
        }
    }

    //===================


    private boolean isSkipOperationTypeByConfigEnv(ShareOperationType type) {

        //QQ 相关类型需要 QQ 环境
        if ((type.getType() == ShareOperationType.TYPE_QQ || type.getType() == ShareOperationType.TYPE_QZONE)
                && !checkQQEnv()) {
            // TYPE_QQ and TYPE_QZONE are gated on the QQ client, matching SHARE_QQ/SHARE_QZONE in the
            // fallback path.
            return true;
        }
        //微信相关类型需要微信环境
        if ((type.getType() == ShareOperationType.TYPE_CHAT || type.getType() == ShareOperationType.TYPE_CIRCLE ||
                type.getType() == ShareOperationType.TYPE_MINI_PROGRAM) && !checkWeChatEnv()) {
            // TYPE_CHAT, TYPE_CIRCLE and TYPE_MINI_PROGRAM are gated on the WeChat client.
            return true;
        }

        //钉钉类型需要钉钉环境
        if (type.getType() == ShareOperationType.TYPE_DINGDING && !checkDingDingEnv()) {
            // DingDing targets are hidden unless ShareEngine reports the DingDing client.
            return true;
        }

        // Any type whose getType() matches none of the checked constants is kept, whatever clients
        // are installed.
        return false;
    }

    /**
     * @return 判断能否分享QQ相关
     */
    private boolean checkQQEnv() {
        // The environment checks go to ShareEngine on every call, and nothing is cached, so each
        // filtered item queries it again.
        return ShareEngine.isHasQQEnv();
    }

    /**
     * @return 判断能否分享微信相关
     */
    private boolean checkWeChatEnv() {
        return ShareEngine.isHasWeChatEnv();
    }

    /**
     * @return 判断能否分享钉钉相关
     */
    private boolean checkDingDingEnv() {
        return ShareEngine.isHasDingDingEnv();
    }
}
