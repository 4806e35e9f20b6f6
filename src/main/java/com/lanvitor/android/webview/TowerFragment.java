/*
 * Hosts a TowerWebView in a support-library Fragment and connects its Jockey JavaScript bridge to
 * native behaviour such as opening pages, returning results between WebView activities, supplying
 * the user token and routing module calls to the added components. onAttach picks the
 * configuration and sets the user agent once per process. onCreateView then builds the WebView,
 * registers the bridge interceptor, replays any bridge operations queued before the Jockey
 * existed, and loads the URL. Data moves between pages as JSON in intent extras through
 * startActivityForResult, and a tag in the result unwinds several pages at once. Back presses go
 * to the page first when it has announced the bridge.
 */
package com.lanvitor.android.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.brirolio.Jockey;
import com.brirolio.JockeyCallback;
import com.brirolio.JockeyHandler;
import com.lanvitor.android.utils.useragent.UserAgentUtil;
import com.lanvitor.android.webview.component.ActivityComponent;
import com.lanvitor.android.webview.component.DialogComponent;
import com.lanvitor.android.webview.component.IComponent;
import com.lanvitor.android.webview.component.ImageComponent;
import com.lanvitor.android.webview.component.OtherComponent;
import com.lanvitor.android.webview.component.ShareComponent;
import com.lanvitor.android.webview.component.UIComponent;
import com.lanvitor.android.webview.component.handler.EventDispatcher;
import com.lanvitor.android.webview.helper.Callback;
import com.lanvitor.android.webview.helper.bridgestate.PostState;
import com.lanvitor.android.webview.helper.bridgestate.State;
import com.lanvitor.android.webview.helper.bridgestate.SubscribeState;
import com.lanvitor.android.webview.helper.bridgestate.UnsubscribeState;
import com.lanvitor.android.webview.helper.utils.InternalUtil;
import com.lanvitor.android.webview.helper.utils.MapUtil;
import com.lanvitor.android.webview.helper.utils.TowerUtil;
import com.lanvitor.android.webview.ui.UIDelegate;
import com.lanvitor.towerwebview.TowerWebView;
import com.lanvitor.towerwebview.callback.DefaultPageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1 跳转新Webview的逻辑
 * 2 onBackPressed逻辑，BackDelegate
 */

public class TowerFragment extends Fragment implements TowerWebView.onChooseFileListener{

  /**
   * Key for the page URL: initUrl and getLoadUrl read it from the hosting intent, and
   * PushWebVCBridge writes it for the new page.
   */
  public static final String EXTRA_URL = "Tower_EXTRA_URL";
  private static final String ARG_URL = "Tower_ARG_URL";
  /**
   * Carries a JSON string both ways: data handed to a pushed page, and the result a page returns
   * through setResult.
   */
  private static final String EXTRA_H5_DATA = "Tower_h5_data";
  /**
   * Request code 32767, which fits the 16 bits a support Fragment allows; onActivityResult only
   * treats results with this code as bridge results.
   */
  private static final int REQ_DATA = Short.MAX_VALUE;
  private static final String USER_TOKEN = "userToken";
  /**
   * Used both as the key in bridge data and as the result extra naming the page tag where stack
   * unwinding should stop.
   */
  private static final String EXTRA_TAG = "tagStr";

  /**
   * Static, so the user agent is set up once for all fragment instances; it is set only after
   * UserAgentUtil.init has run.
   */
  private static boolean mInitedUA;

  private BackDelegate mDelegate;

  private Jockey mJockey;
  protected TowerWebView mTowerWebView;
  protected String mUrl;

  /**
   * Becomes true only when the current page calls JockeyExistBridge and is reset on every page
   * start; it decides whether back presses are offered to the page.
   */
  private boolean mHasJockey;

  private ActivityComponent mACComponent;

  private UIDelegate mUIDelegate;
  /**
   * Last JSON sent through TriggleWebVCCallbackBridge; onDestroy hands it to the trigger callback.
   */
  private String mResultJson;
  private UIComponent mUIComponent;
  /** 当前Webview页面的Tag标识 ,在跳转时，tag一致复用当前页面, tag不一致跳转新页面*/
  private String mWebViewTag = "NONE";

  /**
   * Completion of the latest PushWebVCBridge call, answered once in onActivityResult and then
   * cleared; a second push before a result arrives overwrites it.
   */
  private JockeyHandler.OnCompletedListener mOnActivityResultCompletedListener;

  protected Activity _mActivity;

  /**
   * May be set before attach through setTowerConfig; onAttach only fills it when it is still null.
   */
  private TowerConfig mTowerConfig;

  private Handler mHandler;

  /**
   * Bridge operations asked for before mJockey exists; initBridge replays them in order.
   */
  private List<State> mStateList = new ArrayList<>();

  private EventDispatcher mEventDispatcher = new EventDispatcher(this);

  public static TowerFragment newInstance() {
    return new TowerFragment();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // A context that is not an Activity falls back to getActivity().
    if (context instanceof Activity){
      _mActivity = (Activity) context;
    }else {
      _mActivity = getActivity();
    }
    // Precedence: a config set explicitly, then TowerConfig.defaultInstance, then
    // TowerConfig.getDefault().
    if (mTowerConfig==null){
      mTowerConfig= TowerConfig.defaultInstance;
      if (mTowerConfig==null){
        mTowerConfig= TowerConfig.getDefault();
      }
    }
    if (!mInitedUA){
      Context applicationContext = context.getApplicationContext();
      // Returns without setting mInitedUA, so a later attach tries the setup again.
      if (!(applicationContext instanceof Application)) return;
      UserAgentUtil.init(((Application) applicationContext), mTowerConfig.getUserAgent(), InternalUtil.getVersionName(context));
      mInitedUA = true;
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the attached activity to be a FragmentActivity, or the cast throws.
    mDelegate = new BackDelegate(((FragmentActivity) _mActivity));
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Order matters: the WebView must exist before its Jockey is taken, initBridge needs mJockey,
    // and the URL loads only after the bridge handlers are wired.
    mTowerWebView = getWebView(getActivity());
    mTowerWebView.setChooseFileListener(this);
    mJockey = mTowerWebView.getJockey();
    initTower();
    initBridge();
    initUrl();
    return mTowerWebView;
  }

  private void initTower() {
    mTowerWebView.addPageCallback(new DefaultPageCallback() {
      // Every navigation clears the flag, so each new page must announce the bridge again.
      @Override public void onPageStarted(String url) {
        mHasJockey=false;
      }
    });
    // The generated user agent is applied only when the config names one; with the config value
    // "destiny", the substring "destiny" in the generated string becomes "buyerapp".
    if (!TextUtils.isEmpty(mTowerConfig.getUserAgent())) {
      String userAgent = UserAgentUtil.getLanvitorWebViewUserAgent();
      if (TextUtils.isEmpty(userAgent)) return;
      if ("destiny".equals(mTowerConfig.getUserAgent()))
        userAgent = userAgent.replace("destiny", "buyerapp");
      mTowerWebView.getSettings().setUserAgentString(userAgent);
    }
  }

  private void initBridge() {
    // A UIComponent added before the view existed was not handed to the dispatcher by
    // addComponent, so it is handed over here.
    if (mUIComponent!=null && mEventDispatcher.getUIComponent()==null){
      mEventDispatcher.setUIComponent(mUIComponent);
    }
    // Handlers are registered lazily: when the page fires a listed event, a handler for that name
    // is registered and true is returned. Any other name goes to EventDispatcher, whose result is
    // returned.
    mJockey.setOnInterceptEventListener(new Jockey.OnInterceptEventListener() {
      @Override public boolean onIntercept(String event) {
        switch (event) {
          case "JockeyExistBridge":
            mJockey.on("JockeyExistBridge", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                mHasJockey = true;
                onCompleted.onCompleted(null);
              }
            });
            break;
          case "SetWebViewTag":
            mJockey.on("SetWebViewTag", new JockeyHandler() {
              @Override protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                // A missing tag stores null, and onActivityResult then never matches an incoming
                // tag against it.
                mWebViewTag = ((String) data.get(EXTRA_TAG));
                onCompleted.onCompleted(null);
              }
            });
            break;
          //  VC之间传递数据，获取传递到本页面的数据
          case "GetWebVCDataBridge":
            mJockey.on("GetWebVCDataBridge", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                // With no intent the page gets no reply at all.
                if (_mActivity == null || _mActivity.getIntent() == null) return;
                String extra_h5_data = _mActivity.getIntent().getStringExtra(EXTRA_H5_DATA);
                onCompleted.onCompleted(extra_h5_data);
              }
            });
            break;
          // 当前VC和之前的VC的栈管理。
          case "StackManager":
            mJockey.on("StackManager", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                // Finishes this page with its tag as the result without answering the page. Each
                // earlier page's onActivityResult passes the tag upward until a page whose own tag
                // equals it is reached. A null tag stops unwinding at the page just before.
                String tagStr = MapUtil.optString(data, EXTRA_TAG, null);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_TAG, tagStr);
                _mActivity.setResult(Activity.RESULT_OK, intent);
                _mActivity.finish();
              }
            });
            break;
          // 利用PUSH行为，打开一个新的VC。
          case "OpenVCBridge":
            mJockey.on("OpenVCBridge", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                // Without an ActivityComponent the call is dropped unanswered. Otherwise the inner
                // data and the completion are wrapped in a Tower so the component can reply.
                if (mACComponent == null) return;
                String protocol = MapUtil.optString(data, "protocol", "");
                Map<Object, Object> innerData = MapUtil.optMap(data, "data");
                final Tower<Map, Object> tower = new Tower<>(innerData, onCompleted);
                mACComponent.onOpenActivity(protocol, tower);
              }
            });
            break;
          //  将原有VC替换为一个新的VC。
          case "PopAndPushVCBridge":
            mJockey.on("PopAndPushVCBridge", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                if (mACComponent == null) return;
                String protocol = MapUtil.optString(data, "protocol", "");
                Map<Object, Object> innerData = MapUtil.optMap(data, "data");
                final Tower<Map, Object> tower = new Tower<>(innerData, onCompleted);
                mACComponent.onOpenActivity(protocol, tower);
                // Finishing right after launching makes the new page take this one's place in the
                // stack.
                _mActivity.finish();
              }
            });
            break;
          case "PushWebVCBridge":
            mJockey.on("PushWebVCBridge", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                // Saved before the activity check, so onActivityResult can answer the page once
                // the pushed page returns.
                mOnActivityResultCompletedListener = onCompleted;
                String url = MapUtil.optString(data, "url", "");
                Map<Object, Object> innerData = MapUtil.optMap(data, "data");
                if (_mActivity == null) return;
                Intent intent = new Intent();
                // Without a class from the component, the pushed page opens in the same activity
                // class as this one, with the URL and the inner data as JSON.
                if (mACComponent!=null && mACComponent.getNewWebViewActivityClass()!=null){
                  intent.setClass(_mActivity, mACComponent.getNewWebViewActivityClass());
                }else {
                  intent.setClass(_mActivity, _mActivity.getClass());
                }
                intent.putExtra(EXTRA_URL, url);
                intent.putExtra(EXTRA_H5_DATA, InternalUtil.getGson().toJson(innerData));
                startActivityForResult(intent, REQ_DATA);
              }
            });
            break;
          // 本页面触发Webview回调
          case "TriggleWebVCCallbackBridge":
            mJockey.on("TriggleWebVCCallbackBridge", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                // The whole data map becomes this activity's result, which reaches the previous
                // page's onActivityResult when this activity finishes; the JSON is also kept for
                // onDestroy.
                String json = InternalUtil.getGson().toJson(data);
                Intent data1 = new Intent();
                data1.putExtra(EXTRA_H5_DATA, json);
                _mActivity.setResult(Activity.RESULT_OK, data1);
                onCompleted.onCompleted(null);
                mResultJson = json;
              }
            });
            break;
          // 获取用户信息：userToken。
          case "UserBridge":
            mJockey.on("UserBridge", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                // No reply is sent when the token callback is missing or the token is empty. A
                // token "abc" is answered as {"userToken":"abc"}.
                if (mTowerConfig.getTokenCallback()==null) return;
                String userToken = mTowerConfig.getTokenCallback().getUserToken();
                InternalUtil.d("UserBridge: UserToken:" + userToken);
                if (TextUtils.isEmpty(userToken)) {
                  Log.e("Tower", "UserToken为空！！");
                  return;
                }
                Map<Object, Object> map = new HashMap<>();
                map.put(USER_TOKEN, userToken);
                onCompleted.onCompleted(InternalUtil.getGson().toJson(map));
              }
            });
            break;
          // 模块间调用
          case "moduleHandler":
            mJockey.on("moduleHandler", new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> data,
                  JockeyHandler.OnCompletedListener onCompleted) {
                if (mACComponent == null) return;
                String protocol = MapUtil.optString(data, "protocol", "");
                Map<Object, Object> innerData = MapUtil.optMap(data, "data");
                final Tower<Map, Object> tower = new Tower<>(innerData, onCompleted);
                // EventDispatcher's default module handlers get first chance; the
                // ActivityComponent's onOpenService runs only when the dispatcher returns false.
                if (!mEventDispatcher.dispatchDefaultModuleHandler(protocol, tower)) {
                  mACComponent.onOpenService(protocol, tower);
                }
              }
            });
            break;
          default:
            return mEventDispatcher.dispatch(event);
        }
        return true;
      }
    });
    // PostState needs the WebView to send its event, so it gets one before being processed.
    if (mStateList.size() > 0) {
      for (State state : mStateList) {
        if (state instanceof PostState) {
          ((PostState) state).setWebView(mTowerWebView);
        }
        state.process(mJockey);
      }
    }
  }

  private void initUrl() {
    // With no URL set beforehand, the intent's URL is only read here and not loaded; a URL set
    // earlier through loadUrlForce is loaded now.
    if (mUrl == null){
      if (_mActivity!=null && _mActivity.getIntent()!=null)
      mUrl = _mActivity.getIntent().getStringExtra(EXTRA_URL);
    }else {
      loadUrlForce(mUrl);
    }
  }

  /**
   * When the view already exists, initTower runs again so the new config's user agent takes
   * effect.
   */
  public void setTowerConfig(TowerConfig towerConfig){
    this.mTowerConfig = towerConfig;
    if (mTowerWebView!=null){
      initTower();
    }
  }

  public BackDelegate getBackDelegate(){
    return mDelegate;
  }

  /**
   * Created once and cached; getJockeySafe also goes through here, so onCreateView reuses a
   * WebView made early.
   */
  public TowerWebView getWebView(Context context) {
    if (mTowerWebView==null) {
      mTowerWebView=new TowerWebView(context);
      mTowerWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }
    return mTowerWebView;
  }

  /**
   * Caches the intent's URL in mUrl for later calls.
   */
  @Nullable public String getLoadUrl(Activity activity) {
    if (mUrl == null) {
      if (activity != null && activity.getIntent() != null) {
        mUrl = activity.getIntent().getStringExtra(EXTRA_URL);
      }
    }
    return mUrl;
  }

  public void loadUrl() {
    // When neither URL nor WebView exists, loading is retried one main-loop turn later, and then
    // only if a URL was set in between.
    if (mUrl==null && mTowerWebView==null){
      getHandler().post(new Runnable() {
        @Override public void run() {
          if (mUrl!=null){
            loadUrl(mUrl);
          }
        }
      });
    }else {
      loadUrl(mUrl);
    }
  }

  public void loadUrl(String url) {
    // A non-empty mUrl wins over the argument: with mUrl "a", loadUrl("b") loads "a"; loadUrlForce
    // replaces it.
    if (!TextUtils.isEmpty(mUrl)){
      load();
    }else {
      loadUrlForce(url);
    }
  }

  public void loadUrlForce(final String url){
    mUrl=url;
    load();
  }

  private void load(){
    // Without a WebView or config the load is posted to the main thread; the posted run checks
    // only the WebView and does nothing if it is still missing.
    if (mTowerWebView==null || mTowerConfig==null){
      getHandler().post(new Runnable() {
        @Override public void run() {
          if (mTowerWebView!=null){
            doLoad();
          }
        }
      });
    }else {
      doLoad();
    }
  }

  private void doLoad(){
    // A debug listener may rewrite the URL before cookies are matched against it.
    if (TowerDebugConfig.sOnProcessUrlListener!=null){
      mUrl = TowerDebugConfig.sOnProcessUrlListener.onProcess(mUrl);
    }
    TowerConfig.LazyCookieCallback cookieCallback = mTowerConfig.getCookieCallback();
    if (cookieCallback != null && mUrl != null) {
      List<String> hostWhiteList = cookieCallback.getHostWhiteList();
      if (hostWhiteList != null) {
        for (String s : hostWhiteList) {
          if (mUrl.contains(s)) {
            Map<String, String> cookies = cookieCallback.getCookies();
            if (cookies != null) {
              /** 同步cookie */
              for (String k : cookies.keySet()) {
                TowerUtil.syncCookie(_mActivity, mUrl, k+"="+cookies.get(k));
              }
            }
            break;
          }
        }
      }
    }
    // 加载URL
    mTowerWebView.loadUrl(mUrl);
  }

  public void reload() {
    if (mTowerWebView != null) {
      mTowerWebView.reload();
    }
  }

  /**
   * Routes by component type; a later component of the same type replaces the earlier one, and
   * types not listed are ignored. Returns this so calls can be chained.
   */
  public TowerFragment addComponent(IComponent component){
    if (component instanceof ActivityComponent){
      mACComponent = (ActivityComponent) component;
    }else if (component instanceof UIComponent){
      mUIComponent = (UIComponent) component;
      initUIDelegate();
      if (mTowerWebView!=null){
        mEventDispatcher.setUIComponent(mUIComponent);
      }
    }else if (component instanceof ImageComponent){
      mEventDispatcher.setImageComponent((ImageComponent) component);
    }else if (component instanceof ShareComponent){
      initUIDelegate();
      mEventDispatcher.setShareComponent((ShareComponent) component);
    }else if (component instanceof DialogComponent){
      mEventDispatcher.setDialogComponent((DialogComponent) component);
    }else if (component instanceof OtherComponent){
      mEventDispatcher.setOtherComponent((OtherComponent) component);
    }
    return TowerFragment.this;
  }


  /*
   * 拦截器通过此方法进行配置
   * */
  public void setRequestIntercept(TowerWebView.RequestIntercept requestIntercept) {
    // Takes effect only once the WebView exists; a call made earlier is dropped.
    if (mTowerWebView!=null){
      mTowerWebView.requestIntercept = requestIntercept;
    }
  }

  @Nullable public Map<Object, Object> getH5Data() {
    if (_mActivity == null) return null;
    Intent intent = _mActivity.getIntent();
    if (intent == null) return null;
    String extra_h5_data = intent.getStringExtra(EXTRA_H5_DATA);
    // Gson returns null for a null string, so a missing extra gives null.
    return InternalUtil.getGson()
        .fromJson(extra_h5_data, new TypeToken<Map<Object, Object>>() {
        }.getType());
  }

  public boolean hasJockey() {
    return mHasJockey;
  }

  private void initUIDelegate(){
    if (mUIDelegate==null) mUIDelegate = new UIDelegate(this);
  }

  public <T> void subscribe(String name, Callback<T> callback) {
    State state = new SubscribeState<>(name, callback);
    // Queued until onCreateView sets mJockey, otherwise applied at once.
    if (mJockey == null) {
      mStateList.add(state);
    } else {
      state.process(mJockey);
    }
  }

  public void unsubscribe(String name) {
    State state = new UnsubscribeState(name);
    if (mJockey == null) {
      mStateList.add(state);
    } else {
      state.process(mJockey);
    }
  }

  public void post(String name) {
    post(name, null, null);
  }

  public <T> void post(String name, T data) {
    post(name, data, null);
  }

  public <C> void post(String name, Callback<C> callback) {
    post(name, null, callback);
  }

  public <T, C> void post(String name, T data, Callback<C> callback) {
    State state = new PostState<>(name, data, callback);
    if (mJockey == null) {
      mStateList.add(state);
    } else {
      ((PostState) state).setWebView(mTowerWebView);
      state.process(mJockey);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQ_DATA && resultCode == Activity.RESULT_OK){
      // The pushed page's JSON answers the saved bridge call once. With pages A (tag "home"), B
      // ("NONE") and C sending tag "home": B gets "home", which is not "NONE", so B finishes
      // passing "home" on; A gets it, matches, and stays.
      String extra_h5_data = data.getStringExtra(EXTRA_H5_DATA);
      // 回调Webview
      if (mOnActivityResultCompletedListener!=null){
        mOnActivityResultCompletedListener.onCompleted(extra_h5_data);
        mOnActivityResultCompletedListener=null;
      }
      String tagStr = data.getStringExtra(EXTRA_TAG);
      if (tagStr!=null && !tagStr.equals(mWebViewTag)){
        Intent data1 = new Intent();
        data1.putExtra(EXTRA_TAG,tagStr);
        _mActivity.setResult(Activity.RESULT_OK,data1);
        _mActivity.finish();
      }
    }
    // Every result, including the file chooser's request code from onChooseFile, is also passed on
    // to the WebView.
    if (mTowerWebView!=null) {
      mTowerWebView.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onChooseFile(int reqCode) {
    // Opens the system chooser for openable content of any type; the result comes back through
    // onActivityResult under the WebView's own request code.
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("*/*");
    startActivityForResult(
            Intent.createChooser(i, "File Chooser"), reqCode);
  }

  private Handler getHandler(){
    if (mHandler == null){
      // Bound to the main looper, so deferred loads run on the UI thread whatever thread posted
      // them.
      mHandler = new Handler(Looper.getMainLooper());
    }
    return mHandler;
  }

  @Override public void onResume() {
    super.onResume();
    // Relies on onCreateView having set mJockey; the page is told it became visible.
    mJockey.send("AppearAction",mTowerWebView);
  }

  @Override public void onPause() {
    mJockey.send("DisappearAction",mTowerWebView);
    super.onPause();
  }

  @Override public void onDestroyView() {
    // Detaches and destroys the WebView, ignoring any exception; the field is then nulled so later
    // loads are deferred rather than sent to a destroyed view.
    try {
      if (mTowerWebView!=null){
        // 移除Webview
        ViewGroup parent = (ViewGroup) mTowerWebView.getParent();
        if (parent!=null) parent.removeView(mTowerWebView);
        mTowerWebView.removeAllViews();
        mTowerWebView.destroy();
      }
    }catch (Exception ex){}
    mTowerWebView = null;
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    // Hands this activity's intent extras and the last result JSON to the trigger callback, only
    // when a result was produced.
    TowerConfig.LazyTriggerCallback triggerCallback = mTowerConfig.getTriggerCallback();
    if (triggerCallback != null && mResultJson != null && _mActivity != null
        && _mActivity.getIntent() != null) {
      triggerCallback.onCallback(_mActivity.getIntent().getExtras(), mResultJson);
    }
    super.onDestroy();
  }

  @Override public void onDetach() {
    super.onDetach();
    // Back handling is unavailable after detach.
    mDelegate = null;
  }

  public void finishActivity() {
    if (_mActivity != null) {
      _mActivity.finish();
    }
  }

  public boolean onBackPressedSupport() {
    // 先判断webview是否存在js监听
    if (mHasJockey) {
      mJockey.send("GoBackEvent", mTowerWebView, new JockeyCallback() {
        @Override public void call(Map<Object, Object> data) {
          // 根据js来判断是否执行返回操作,默认返回
          int isBack = MapUtil.optInt(data, "goback", 1);
          if (1 == isBack) {
            onClickBackNative();
          }
        }
      });
    } else {
      onClickBackNative();
    }
    return true;
  }

  public UIDelegate getUIDelegate(){
    return mUIDelegate;
  }

  public TowerConfig getTowerConfig(){
    return mTowerConfig;
  }

  /** 使用请注意 若出现mJockey给出null，异步导致FragmentManager未注册，需要尽可能保证使用mainThread获取，使用handler.post方式（{@link #getJockeySafe(Context)}） */
  public Jockey getJockey(){
    // mJockey is set only in onCreateView, so calls before that throw.
    if (mJockey==null){
      throw new NullPointerException("TowerFragment异步执行中，FragmentManager加载未完成，请使用getJockeySafe(context)或者handler.post(()-> getJockey())方式获取");
    }
    return mJockey;
  }

  public Jockey getJockeySafe(Context context){
    if (mJockey==null){
      // 尽可能保证 得到jockey，此时 不可能返回null
      getWebView(context);
      return mTowerWebView.getJockey();
    }
    return mJockey;
  }

  private void onClickBackNative() {
    // push,监听是否能回退，能回退，则回退webview
    boolean canGoBack = mTowerWebView.canGoBack();
    if (canGoBack) {
      mTowerWebView.goBack();
    } else {
      // 不能回退webview，调用框架自身的回退事件
      mDelegate.backPressed();
    }
  }
}
