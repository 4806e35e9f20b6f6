/*
 * Static public facade that forwards each call to the package-private PushImpl singleton, where
 * the plugin fan-out and the main-thread checks live. Setup goes through the Builder. Plugins must
 * be registered before init, because init only initializes plugins already in the list, and init
 * may run only once. HTTP interceptors go to the shared HttpInterceptorHolder instead.
 */
package com.lanvitor.android.sdk.NirvanaPush;

import android.app.Application;

import com.lanvitor.android.sdk.NirvanaPush.network.HttpInterceptorHolder;

import okhttp3.Interceptor;

/**
 * 基于第三方SDK的推送应用封装。 所有方法都需要在主线程执行。
 * 集成了统计
 */

public final class NirvanaPush {

    /**
     * 开始推送
     * 需要在主线程中执行
     */
    public static void startPush() {
        // PushImpl throws IllegalArgumentException when this runs off the main thread; the alias,
        // tag and register calls below are checked the same way.
        PushImpl.getINSTANCE().startPush();
    }

    /**
     * 停止推送
     * 需要在主线程中执行
     */
    public static void stopPush() {
        PushImpl.getINSTANCE().stopPush();
    }

    /**
     * 设置别名
     * 需要在主线程中执行
     */

    public static void setAlias(String alias) {
        PushImpl.getINSTANCE().setAlias(alias);
    }

    /**
     * 删除别名
     * 需要在主线程中执行
     */
    public static void deleteAlias(String alias) {
        PushImpl.getINSTANCE().deleteAlias(alias);
    }

    /**
     * 添加标签
     * 需要在主线程中执行
     */
    public static void addTag(String tag) {
        PushImpl.getINSTANCE().addTag(tag);
    }

    /**
     * 删除标签
     * 需要在主线程中执行
     */
    public static void deleteTag(String tag) {
        PushImpl.getINSTANCE().deleteTag(tag);
    }

    /**
     * 注册推送
     * 需要在主线程中执行
     */
    public static void registerPush(String userName) {
        // Without a callback, PushImpl passes null to every plugin and no outcome is reported
        // back.
        PushImpl.getINSTANCE().registerPush(userName, null);
    }

    /**
     * 注册推送
     * 需要在主线程中执行
     */
    public static void registerPush(String userName, CallBack callBack) {
        PushImpl.getINSTANCE().registerPush(userName, callBack);
    }

    /**
     * 注销推送
     * 需要在主线程中执行
     */
    public static void unregisterPush(String username) {
        PushImpl.getINSTANCE().unregisterPush(username, null);
    }

    /**
     * 注销推送
     * 需要在主线程中执行
     */
    public static void unregisterPush(String username, CallBack callBack) {
        PushImpl.getINSTANCE().unregisterPush(username, callBack);
    }

    /**
     * 添加推送回调接收器
     * 可以添加多个回调接收器
     * 需要在主线程中执行
     */
    public static void addPushReceiver(IPushReceiver pushReceiver) {
        // Null receivers are ignored; there is no duplicate filter, so adding the same receiver
        // twice delivers each event to it twice.
        PushImpl.getINSTANCE().addPushReceiver(pushReceiver);
    }

    /**
     * 网络请求添加修改拦截器
     */

    public static void addHttpInterceptor(Interceptor interceptor) {
        // Interceptors are stored in the HttpInterceptorHolder singleton and do not pass through
        // PushImpl.
        HttpInterceptorHolder.INSTANCE.addInterceptor(interceptor);
    }

    /**
     * Builder holds no state of its own; each method acts on the shared singletons at once, so
     * call order matters and registerPlugin must come before init for a plugin to be initialized.
     */
    public static class Builder {

        /**
         * 初始化操作
         * 需要在Application的onCreate方法中调用，并且在主线程中执行
         */
        public void init(Application application) {
            // With no PushParam, PushImpl builds default values; a second init throws.
            PushImpl.getINSTANCE().init(application, null);
        }

        /**
         * 初始化操作
         * 需要在Application的onCreate方法中调用，并且在主线程中执行
         *
         * @param pushParam 推送参数，为null时使用默认参数
         */
        public void init(Application application, PushParam pushParam) {
            PushImpl.getINSTANCE().init(application, pushParam);
        }

        /**
         * 添加推送插件
         * 需要在主线程中执行
         */

        public Builder registerPlugin(IPushPlugin iPushPlugin) {
            // Returns the same Builder, so registrations can be chained.
            PushImpl.getINSTANCE().registerPlugin(iPushPlugin);
            return this;
        }

        /**
         * 添加推送回调接收器
         * 可以添加多个回调接收器
         * 需要在主线程中执行
         */
        public Builder addPushReceiver(IPushReceiver pushReceiver) {
            NirvanaPush.addPushReceiver(pushReceiver);
            return Builder.this;
        }

        /**
         * 网络请求添加修改拦截器
         */

        public Builder addHttpInterceptor(Interceptor interceptor) {
            NirvanaPush.addHttpInterceptor(interceptor);
            return Builder.this;
        }

    }
}
