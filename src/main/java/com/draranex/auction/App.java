/*
 * Startup wiring that configures the app's SDKs once, when the process creates the Application.
 * The build type is read from manifest meta-data and handed to Sdk.init first, because every later
 * step reads Sdk.getHostInfo() or Sdk.getLazyPattern(). Several steps pick per-environment hosts
 * through BuildType.Selector, and the HTTP interceptor and several callbacks read the current
 * account each time they run. An account listener ties push registration to the message center
 * across login and logout.
 */
package com.draranex.auction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.brentvatne.react.ReactVideoPackage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactPackage;
import com.google.gson.Gson;
import com.reactnativecommunity.rnpermissions.RNPermissionsPackage;
import com.lanvitor.android.rn.lottie.LottieReactPackage;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.listener.ImageLoader;
import com.lanvitor.android.sdk.media.core.listener.MediaUploader;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.network.NetworkSdk;
import com.lanvitor.android.sdk.network.OnConfig;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.AccountLogEvent;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.utils.GlobalPool;
import com.lanvitor.android.utils.TypeFactory;
import com.lanvitor.fengche.lib.base.BaseLibAppParamsProxy;
import com.lanvitor.fengche.lib.base.common.BaseLibConstant;
import com.lanvitor.fengche.lib.base.interfaces.base.BaseLibInit;
import com.lanvitor.fengche.lib.base.model.ExtraAppInfo;
import com.lanvitor.msgcenter.MsgCenter;
import com.lanvitor.push.OnMessageListener;
import com.lanvitor.push.PushSdk;
import com.lanvitor.push.entity.NotificationMessage;
import com.lanvitor.push.entity.Registration;
import com.lanvitor.scandrivinglicenselib.ScanLibSdk;
import com.lanvitor.sysmsglib.SysMsgSdk;
import com.lanvitor.sysmsglib.adapter.itemtype.AbstractType;
import com.lanvitor.sysmsglib.entity.BusinessType;
import com.lanvitor.sysmsglib.entity.MessageExtra;
import com.tencent.stat.StatService;
import com.theweflex.react.WeChatPackage;
import com.draranex.auction.module.livestream.LiveStreamPackage;
import com.draranex.auction.utils.AccountUtil;
import com.draranex.auction.utils.DefaultRNManagerInterface;
import com.draranex.auction.utils.ManifestUtil;
import com.draranex.auction.utils.RouterParamJsonAdditionalSupport;
import com.zmxv.RNSound.RNSoundPackage;

import alraRa.CommonPackage;
import alraRa.OrientationPackage;
import alraRa.RNBridgePackage;
import alraRa.VideoUploadPackage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Application subclass whose onCreate runs each init step in a fixed order; later steps depend on
 * state that earlier ones set up.
 */
public class App extends MultiDexApplication{
  @Override
  public void onCreate() {
    super.onCreate();

    // This must run first: initSdkBase needs the build type, and the later Selector branches read
    // it back through Sdk.getHostInfo().
    BuildType buildType = getBuildType();
    initSdkBase(buildType);
    initNetworkSdk();
    AccountUtil.getCurrentAccountInfo();
    initMta();
    Router.setParamParser(new RouterParamJsonAdditionalSupport());
    initPushSdk();
    initReactNative();
    // The call order matters here: initScanDrivingLicense reuses NetworkSdk's client, so it runs
    // after initNetworkSdk, and initSysMsgSdk reads the push registration ID, so it runs after
    // initPushSdk.
    initTakePhoto();
    initScanDrivingLicense();
    initSysMsgSdk();
    initWallet();
    initHscrolllib();

    AppStateTracker.track(this, new AppStateTracker.AppStateChangeListener() {
      @Override public void appTurnIntoForeground() {

      }

      @Override public void appTurnIntoBackGround() {

      }
    });
  }

  private BuildType getBuildType() {
    // The manifest's BUILD_TYPE meta-data string is the only input that decides which environment
    // every branch below selects.
    String buildTypeString = ManifestUtil.getMeta(this, "BUILD_TYPE");
    return BuildType.getOrThrow(buildTypeString);
  }

  private void initSdkBase(BuildType buildType) {
    // Passes a callback instead of a fixed account, so the SDK can fetch the account from
    // AccountUtil whenever it needs one rather than keeping the one present at startup.
    Sdk.init(this, buildType, new Sdk.LazyInitial() {
      @NonNull @Override public AccountInfo getAccountInfo() {
        return AccountUtil.getCurrentAccountInfo();
      }
    });
  }

  private void initNetworkSdk() {
    NetworkSdk.addConfiguration(new OnConfig() {
      @Override public void onOkHttpConfig(OkHttpClient.Builder builder) {
        // Added to the shared OkHttp builder, so it runs on each request made with that client.
        builder.addInterceptor(new Interceptor() {
          @Override public Response intercept(Chain chain) throws IOException {
            // The token and version are read inside intercept, so a login after startup applies to
            // the next request without rebuilding the client. For example, version code 120 gives
            // AppBuild "120" and User-Agent "Android_120". The same token goes out twice, and in
            // Authorization it carries the "Token token=" prefix; header() replaces any value
            // already set under that name.
            String appBuildString = Sdk.getHostInfo().getVersionCode() + "";
            return chain.proceed(chain.request().newBuilder()
                .header("AppName", Sdk.getHostInfo().getAppName())
                .header("AppBuild", appBuildString)
                .header("User-Agent", "Android_" + appBuildString)
                .header("Authorization", "Token token=" + Sdk.getLazyPattern().getAccountInfo().getToken())
                .header("Lanvitor-Security-Token", Sdk.getLazyPattern().getAccountInfo().getToken())
                .build());
          }
        });
      }
    });
  }

  private void initMta() {
    // Any exception from starting the stats service is caught and printed, so a failure there does
    // not abort onCreate.
    try {
      StatService.startStatService(this, null, "3.4.7");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initPushSdk() {
    PushSdk.init(this, true);

    PushSdk.addListener(new OnMessageListener() {
      @Override public void onRegistered(Registration registration) {

      }

      @Override public boolean onNotificationMessageReceived(
          NotificationMessage notificationMessage) {
        return false;
      }

      // Each missing link in the chain (message, extra JSON, parsed MessageExtra, business type,
      // second-level type) returns false, reporting the tap as not handled. Only when the
      // second-level type is present does it open the message list with that type's code and name,
      // and then it returns true.
      @Override public boolean onNotificationMessageOpened(NotificationMessage message) {
        if (message == null) return false;
        String extra = message.getExtra();
        if (TextUtils.isEmpty(extra)) return false;

        // The extra field holds JSON, which Gson maps onto MessageExtra.
        MessageExtra messageExtra = new Gson().fromJson(extra, MessageExtra.class);
        if (messageExtra == null) return false;
        BusinessType businessType = messageExtra.getBusinessType();
        if (businessType == null) return false;

        BusinessType.TypeLevel typeLevel = businessType.getTypeLevel2();
        if (typeLevel == null) return false;

        String code = typeLevel.getCode();
        String name = typeLevel.getName();
        SysMsgSdk.openMsgList(App.this, code, 10, name, true);
        return true;
      }

      @Override public boolean onPassthroughMessageReceived(NotificationMessage message) {
        return false;
      }
    });
  }

  private void initReactNative() {
    RNManager.init(this, false, new DefaultRNManagerInterface() {
      // Builds on the parent's constants and adds values from the current account when the bridge
      // asks. roles is stored as whatever object sits under the "userRoles" extra, which may be
      // null.
      @Override public Map<String, Object> getConstants() {
        Map<String, Object> constants = super.getConstants();
        AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();

        Object roles = accountInfo.getExtra("userRoles");
        constants.put("roles", roles);
        constants.put("shopCode", accountInfo.getShopNo());
        return constants;
      }

      @Override public List<ReactPackage> getCustomPackages() {
        // These are the native packages the React Native host registers. Arrays.asList returns a
        // fixed-size list.
        return Arrays.asList(new LiveStreamPackage(), new RNSoundPackage(), new LottieReactPackage(), new CommonPackage(), new RNBridgePackage(), new WeChatPackage(), new VideoUploadPackage(),
                new ReactVideoPackage(), new RNPermissionsPackage(), new OrientationPackage());
      }

      @Override public void handleException(Exception exception, String TAG) {
        // do nothing...
      }

      @Override protected String primaryColor() {
        return "#CA042A";
      }
    });

    RNManager.setRouterInterface(new RNManager.RouterInterface() {
      @Override public void handleData(String bundleName, String nativeRouter) {

      }

      @Override public void onComplete() {

      }
    });
  }

  private void initTakePhoto() {
    SCPicker.with().imageLoader(new ImageLoader() {
      @Override public void loadImage(Context context, ImageView img, String resource, int placeholder, String token) {
        // Returns early on a null view or an empty resource, so Glide is never called without a
        // target or a source.
        if (img == null || TextUtils.isEmpty(resource)) return;
        // The "http" prefix also matches https. Only remote URLs that have a token get the
        // security-token header; local paths, and URLs without a token, load plainly.
        if (resource.startsWith("http") && !TextUtils.isEmpty(token)) {
          GlideUrl glideUrl = new GlideUrl(resource, new LazyHeaders.Builder()
              .addHeader("Lanvitor-Security-Token", token)
              .build());
          Glide.with(context).load(glideUrl).into(img);//加载网络资源时需要加上token
        } else {
          Glide.with(context).load(resource).into(img);
        }
      }
    }).mediaUploader(new MediaUploader(){
      @Override
      public String getHost(){
        return "https://upload.example/upload";
      }
    });
  }

  private void initScanDrivingLicense() {
    // Fresco is initialized before the scan SDK starts. The scan SDK gets the client from
    // NetworkSdk, which is why this runs after initNetworkSdk.
    Fresco.initialize(this);
    ScanLibSdk.init(NetworkSdk.getOkHttpClient());
  }

  private void initSysMsgSdk() {
    // The message-center base URL is chosen per build type. Dev and test share one host, pre uses
    // plain http, and prod uses https.
    MsgCenter.setCustomUrl(Sdk.getHostInfo().getBuildType().select(new BuildType.Selector<String>() {
      @Override public String onBuildTypeDev() {
        return "http://msgcenter-dev.example";
      }

      @Override public String onBuildTypeTest() {
        return "http://msgcenter-dev.example";
      }

      @Override public String onBuildTypePre() {
        //PRE服务器
        return "http://msgcenter.example";
      }

      @Override public String onBuildTypeProd() {
        return "https://msgcenter.example";
      }
    }));

    SysMsgSdk.init(new SysMsgSdk.MsgSDKListener() {
      @Override public void onUpdateBadge(int count) {
      }

      @Override public void onLog(Context context, String event, Map<String, String> params) {
      }

      @Override public void onJumpToUpgrade(Context context) {
      }

      @Override public String getUserId() {
        String userId = Sdk.getLazyPattern().getAccountInfo().getUserId();
        // A null user ID is turned into an empty string, so the message SDK never receives null.
        return userId == null ? "" : userId;
      }
      @Override public String getAppVersion() {
        return Sdk.getHostInfo().getVersionName();
      }

      @Override public void onHandleProtocol(Context context, String content) {
        // The protocol content is used directly as the route string for Router.
        Router.start(context, content);
      }

      @Override public List<AbstractType> getCustomTypeList() {
        //TODO 在这里注册自定义消息类型
        return null;
      }
    });

    // Logs this device's push registration ID at startup.
    Log.i("JIGUANG-JPush", PushSdk.getRegistrationID(this));
    // On login the push registration ID is bound to the message center, and on logout it is
    // unbound. Both sides build the same channel name, the app name plus "-enterprise" (for
    // example, "Foo" becomes "Foo-enterprise"), so the unregister call matches the register call.
    Sdk.accountObservable().registerListener(new AccountLogEvent.OnAccountChangedListener() {
      @Override public void onAccountLoggedIn(AccountInfo accountInfo, boolean fromCache) {
        //登录后绑定推送注册ID
        SysMsgSdk.register(PushSdk.getRegistrationID(App.this), Sdk.getHostInfo().getAppName() + "-enterprise");
      }

      @Override public void onAccountLoggedOut(AccountInfo lastAccount, boolean passive) {
        SysMsgSdk.unregister(PushSdk.getRegistrationID(App.this), Sdk.getHostInfo().getAppName() + "-enterprise");
      }
    });
  }

  private void initWallet() {
    WalletSdk.init()
        .setBusinessCode("YOUR_BUSINESS_CODE")//平台业务编码
        .setWalletServerBaseUrl(Sdk.getHostInfo().getBuildType().select(new BuildType.Selector<String>() {
          @Override public String onBuildTypeDev() {
            return "http://spay.dev.dasouche.net/";
          }

          @Override public String onBuildTypeTest() {
            return "http://spay.dev.dasouche.net/";
          }

          @Override public String onBuildTypePre() {
            return "http://scashier-web.prepub.lanvitor.com/";
          }

          @Override public String onBuildTypeProd() {
            return "https://spay.lanvitor.com/";
          }
        }))
        .enablePosCollection(false)//是否开启POS收款
        .enableWithdraw(true);//是否打开钱包提现功能
  }

  private void initHscrolllib(){
    // Selector<Void> is used here only for the side effect of each branch, which registers an
    // ExtraAppInfo factory in the GlobalPool group. The branches differ only in ERP URL: dev and
    // test share one, and pre and prod share another.
    Sdk.getHostInfo().getBuildType().select(new BuildType.Selector<Void>() {
      @Override public Void onBuildTypeDev() {
        GlobalPool.group(BaseLibConstant.EXTRA_APP_INFO).put(new TypeFactory<ExtraAppInfo>() {
          // Version and app name are read when newInstance runs, not when the factory is
          // registered.
          @Override public ExtraAppInfo newInstance() {
            return new ExtraAppInfo.Builder()
                .setErpUrl("http://car-dev.example")
                .setVersion(Sdk.getHostInfo().getVersionName())
                .setAppName(Sdk.getHostInfo().getAppName())
                .build();
          }
        });
        // Void has no instances, so each branch returns null.
        return null;
      }

      @Override public Void onBuildTypeTest() {
        GlobalPool.group(BaseLibConstant.EXTRA_APP_INFO).put(new TypeFactory<ExtraAppInfo>() {
          @Override public ExtraAppInfo newInstance() {
            return new ExtraAppInfo.Builder()
                .setErpUrl("http://car-dev.example")
                .setVersion(Sdk.getHostInfo().getVersionName())
                .setAppName(Sdk.getHostInfo().getAppName())
                .build();
          }
        });
        return null;
      }

      @Override public Void onBuildTypePre() {
        GlobalPool.group(BaseLibConstant.EXTRA_APP_INFO).put(new TypeFactory<ExtraAppInfo>() {
          @Override public ExtraAppInfo newInstance() {
            return new ExtraAppInfo.Builder()
                .setErpUrl("https://car.example")
                .setVersion(Sdk.getHostInfo().getVersionName())
                .setAppName(Sdk.getHostInfo().getAppName())
                .build();
          }
        });
        return null;
      }

      @Override public Void onBuildTypeProd() {
        GlobalPool.group(BaseLibConstant.EXTRA_APP_INFO).put(new TypeFactory<ExtraAppInfo>() {
          @Override public ExtraAppInfo newInstance() {
            return new ExtraAppInfo.Builder()
                .setErpUrl("https://car.example")
                .setVersion(Sdk.getHostInfo().getVersionName())
                .setAppName(Sdk.getHostInfo().getAppName())
                .build();
          }
        });
        return null;
      }
    });

    BaseLibAppParamsProxy.init(new BaseLibInit() {
      @Override public String getToken() {
        // Reads the token from the current account on every call, so it follows login changes.
        return Sdk.getLazyPattern().getAccountInfo().getToken();
      }

      @Override public boolean isDebug() {
        // True for every build type except PROD, so pre builds count as debug.
        return Sdk.getHostInfo().getBuildType() != BuildType.PROD;
      }
    });
  }
}
