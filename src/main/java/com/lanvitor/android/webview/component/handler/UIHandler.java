/*
 * Drives the native title bar from the page and from web view page events, through a UIComponent
 * that supplies the bar's views. init shows the back button and, if the config asks, a "more"
 * button on the right. It also adds a page callback that passes title, error, progress, start and
 * finish on to the component. interceptEvent registers seven bridge handlers, but only while a
 * component is set. Each show helper asks the component for a view and attaches a click action.
 * Clicks on the right and sub-right buttons send events to the page, and the page's reply can
 * build the more menu. mExitRightMenu is cleared when each page starts and set whenever the page
 * calls SetRightBar.
 */
package com.lanvitor.android.webview.component.handler;

import android.view.View;
import android.widget.ImageView;

import com.brirolio.JockeyCallback;
import com.brirolio.JockeyHandler;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.component.UIComponent;
import com.lanvitor.android.webview.helper.utils.MapUtil;
import com.lanvitor.android.webview.ui.UIDelegate;
import com.lanvitor.towerwebview.TowerWebView;
import com.lanvitor.towerwebview.callback.DefaultPageCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UIHandler extends Handler {

  private static final String BRIDGE_TITLE = "SetWebViewTitle";
  private static final String BRIDGE_NAV = "SetLeftBar";
  private static final String BRIDGE_NAV_CLOSE = "SetCloseBar";
  private static final String BRIDGE_RIGHT = "SetRightBar";

  private static final String BRIDGE_MORE = "H5MoreBridge";

  private static final String BRIDGE_COMPAT = "ControlWebVCBridge";
  private static final String BRIDGE_COMPAT_SHARE = "SetRightSubBar";

  private UIComponent mComponent;

  /**
   * True once the page has called SetRightBar since the last page start. While it is true, a
   * right-button click skips the local refresh-only menu.
   */
  private boolean mExitRightMenu;

  /**
   * Each call runs init again, which shows the buttons and adds one more page callback to the web
   * view.
   */
  void setComponent(UIComponent component) {
    mComponent = component;
    init(getTowerFragment());
  }

  UIHandler(TowerFragment towerFragment, UIComponent component) {
    super(towerFragment);
    mComponent = component;
    init(towerFragment);
  }

  private void init(TowerFragment fragment) {
    // Without a component, no button is shown and no page callback is added.
    if (mComponent == null) return;
    showBack(new MenuItem());
    // The "more" button uses id -1 and the config's more icon.
    if (fragment.getTowerConfig().isNeedAlwaysShowMore()) {
      showRight(new MenuItem(-1, "更多",
          "http://cdn.example/ic_menu_more.png",
          fragment.getTowerConfig().getMoreIcon()));
    }
    getWebView().addPageCallback(new DefaultPageCallback() {
      @Override public void onPageTitle(String title) {
        mComponent.onSetTitle(title);
      }

      @Override public void onPageError(int code, String message, String url) {
        mComponent.onPageError(url, code, message);
      }

      @Override public void onPageFinished(String url) {
        mComponent.onPageFinished(url);
        // The close button is handled only when the config asks for it: it is shown when the web
        // view can go back and hidden on the first page.
        if (!getTowerFragment().getTowerConfig().isNeedAlwaysShowClose()) {
          return;
        }

        TowerWebView webView = getWebView();
        if (webView.canGoBack()) {
          showClose();
        } else {
          mComponent.onHideClose();
        }
      }

      @Override public void onPageProgress(int progress) {
        mComponent.onPageProgress(progress);
      }

      @Override public void onPageStarted(String url) {
        // Reset for each new page, so a right bar set by the previous page no longer blocks the
        // local menu.
        mExitRightMenu = false;
        mComponent.onPageStarted(url);
      }
    });
  }

  @Override protected boolean interceptEvent(String bridge) {
    // With no component, every name returns false and no handler is registered.
    if (mComponent == null) return false;
    switch (bridge) {
      case BRIDGE_TITLE:
        interceptTitle();
        break;
      case BRIDGE_NAV:
        interceptNav();
        break;
      case BRIDGE_NAV_CLOSE:
        interceptNavClose();
        break;
      case BRIDGE_RIGHT:
        interceptRight();
        break;
      case BRIDGE_MORE:
        interceptMore();
        break;
      case BRIDGE_COMPAT:
        interceptCompat();
        break;
      case BRIDGE_COMPAT_SHARE:
        interceptCompatShare();
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * 打开Native的分享弹框
   * <pre>"ShowShare": "打开分享"</pre>
   */
  private void interceptCompat() {
    getJockey().on(BRIDGE_COMPAT, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        // Replies before reading "action", so the page gets an answer even when the action is
        // missing or matches no case.
        listener.onCompleted(null);
        String method = MapUtil.optString(data, "action", null);
        if (method == null) return;
        switch (method) {
          case "ShowShare":
            // "ShowShare" shows a sub-right button with only a fixed title and no image.
            showSubRight(new MenuItem("分享"));
            break;
          case "onHideSubRight":
            mComponent.onHideSubRight();
            break;
          case "showBack":
            showBack(new MenuItem());
            break;
          case "hideBack":
            mComponent.onHideBack();
            break;
          case "close":
            getTowerFragment().finishActivity();
            break;
        }
      }
    });
  }

  /**
   * 设置H5的分享bar
   */
  private void interceptCompatShare() {
    getJockey().on(BRIDGE_COMPAT_SHARE, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        // A missing "show" means 1 (show); any other value hides the sub-right button.
        int show = MapUtil.optInt(data, "show", 1);
        if (show == 1) {
          String imageUrl = MapUtil.optString(data, "imageUrl", null);
          String title = MapUtil.optString(data, "title", null);
          showSubRight(new MenuItem(title, imageUrl));
        } else {
          mComponent.onHideSubRight();
        }
      }
    });
  }

  /**
   * 更多
   */
  private void interceptMore() {
    getJockey().on(BRIDGE_MORE, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        openMoreAndSetting();
      }
    });
  }

  /**
   * 设置右上角的按钮
   * <pre>"SetRightBar": "H5控制native右上角的按钮"</pre>
   */
  private void interceptRight() {
    getJockey().on(BRIDGE_RIGHT, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        int show = MapUtil.optInt(data, "show", 1);
        // Set whether the button is being shown or hidden, so either call stops the local refresh
        // menu on the next click.
        mExitRightMenu = true;
        if (show == 1) {
          String url = MapUtil.optString(data, "imageUrl", null);
          String title = MapUtil.optString(data, "title", null);
          showRight(new MenuItem(title, url));
        } else {
          mComponent.onHideRight();
        }
      }
    });
  }

  /**
   * 设置导航栏左上角的关闭按钮
   * <pre>"SetCloseBar": "H5控制native左上角的按钮"</pre>
   */
  private void interceptNavClose() {
    getJockey().on(BRIDGE_NAV_CLOSE, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        int show = MapUtil.optInt(data, "show", 1);
        if (show == 1) {
          showClose();
        } else {
          mComponent.onHideClose();
        }
      }
    });
  }

  /**
   * 设置导航栏左上角的后退按钮
   * <pre>"SetLeftBar": "H5控制native左上角的按钮"</pre>
   */
  private void interceptNav() {
    getJockey().on(BRIDGE_NAV, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        int show = MapUtil.optInt(data, "show", 1);
        if (show == 1) {
          String url = MapUtil.optString(data, "imageUrl", null);
          // The back button gets a fixed default title when the page sends none.
          String title = MapUtil.optString(data, "title", "返回");
          showBack(new MenuItem(title, url));
        } else {
          mComponent.onHideBack();
        }
      }
    });
  }

  /**
   * 设置H5的标题
   * <pre>"SetWebViewTitle":"H5更新标题"</pre>
   */
  private void interceptTitle() {
    getJockey().on(BRIDGE_TITLE, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        // The page-title callback in init also calls onSetTitle, so whichever of the two runs last
        // sets the title.
        String title = MapUtil.optString(data, "title", "");
        mComponent.onSetTitle(title);
      }
    });
  }

  private TowerWebView getWebView() {
    return getTowerFragment().getWebView(getTowerFragment().getContext());
  }

  /**
   * A null view from the component means no click handling; otherwise a click goes to the
   * fragment's back handling.
   */
  private void showBack(MenuItem item) {
    View v = mComponent.onShowBack(item);
    if (v == null) return;
    v.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getTowerFragment().onBackPressedSupport();
      }
    });
  }

  private void showClose() {
    View v = mComponent.onShowClose();
    if (v == null) return;
    v.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getTowerFragment().finishActivity();
      }
    });
  }

  /**
   * A click on the returned view sends RightSubBarEvent to the page through onClickSubRight.
   */
  private void showSubRight(MenuItem item) {
    View v = mComponent.onShowSubRight(item);
    if (v == null) return;
    v.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onClickSubRight();
      }
    });
  }

  private void showRight(MenuItem item) {
    View v = mComponent.onShowRight(item);
    if (v == null) return;
    v.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onClickRightMore();
      }
    });
  }

  /**
   * 当点击了sub右侧
   */
  private void onClickSubRight() {
    TowerWebView webView = getWebView();
    // The page's reply is ignored; only the event itself matters.
    getJockey().send("RightSubBarEvent", webView, new JockeyCallback() {
      @Override public void call(Map<Object, Object> data) {
      }
    });
  }

  /**
   * 当点击了右侧更多按钮
   */
  private void onClickRightMore() {
    // When the page has not set a right bar and the config asks for "more", a refresh-only menu
    // opens at once, and RightBarEvent is still sent afterwards.
    if (!mExitRightMenu
        && getTowerFragment().getTowerConfig() != null
        && getTowerFragment().getTowerConfig().isNeedAlwaysShowMore()) {
      List<MenuItem> items = new ArrayList<>();
      // Short.MAX_VALUE (32767) is the id given to the refresh entry.
      items.add(new MenuItem(Short.MAX_VALUE,
          "刷新", null, getTowerFragment().getTowerConfig().getRefreshIcon()));
      onShowMoreLayout(items);
    }
    final TowerWebView webView = getWebView();
    getJockey().send("RightBarEvent", webView, new JockeyCallback() {
      @Override public void call(Map<Object, Object> data) {
        // A missing "native" counts as 1 and opens the full more menu; any other value leaves it
        // closed.
        int getNative = MapUtil.optInt(data, "native", 1);
        if (getNative == 1) {
          openMoreAndSetting();
        }
      }
    });
  }

  /**
   * 打开更多菜单
   */
  private void openMoreAndSetting() {
    final TowerWebView webView = getWebView();
    getJockey().send("moreInfoBridge", webView, new JockeyCallback() {
      @Override public void call(Map<Object, Object> data) {
        try {
          List<MenuItem> items = new ArrayList<>();
          // A value that is not a list of maps throws inside the try and is only logged, so no
          // menu is shown.
          List<Map> itemsMap = (List<Map>) data.get("items");
          if (itemsMap != null) {
            for (Map map : itemsMap) {
              // The id is read as text with a default of "0". If it reads "0", optInt reads it
              // again. Otherwise it is parsed, so "12" gives 12 and "abc" stays 0.
              String idText = MapUtil.optString(map, "id", "0");
              int id = 0;
              if ("0".equals(idText)) {
                id = MapUtil.optInt(map, "id", 0);
              } else {
                try {
                  id = Integer.valueOf(idText);
                } catch (Exception e) {
                  // a non-numeric id falls back to 0
                }
              }
              String text = MapUtil.optString(map, "text", "");
              String image = MapUtil.optString(map, "image", null);
              items.add(new MenuItem(id, text, image));
            }
          }
          // The refresh entry is always appended after the page's items when a config exists.
          if (getTowerFragment().getTowerConfig() != null) {
            items.add(new MenuItem(Short.MAX_VALUE,
                "刷新", null, getTowerFragment().getTowerConfig().getRefreshIcon()));
          }
          onShowMoreLayout(items);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * show more menu
   *
   * @param items menu items
   */
  private void onShowMoreLayout(List<MenuItem> items) {
    // With no delegate, nothing is shown; with one, menu images are loaded through the component.
    UIDelegate delegate = getTowerFragment().getUIDelegate();
    if (delegate != null) {
      delegate.onShowMoreLayout(items, new UIDelegate.LoadImageListener() {
        @Override public void loadImage(ImageView imageView, String imageUrl) {
          mComponent.loadImage(imageView, imageUrl);
        }
      });
    }
  }
}
