/*
 * Shows one help or agreement web page, chosen by an EProtocalType passed in the launching intent.
 * initUI sets up the WebView so that clicked links open in the same view. It then reads the type
 * under PROTOCAL_KEY and passes it to fillProtocal, which sets the navigation title and loads the
 * page; one type also shows a call button that uses a service number fetched in the background.
 * back and onKeyDown read the stored type again: only NIGHT_HELP steps back through page history
 * before closing, and every other type closes at once.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.util.PhoneUtils;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;

import java.io.Serializable;

public class ProtocalActivity extends BaseActivity {

    /**
     * Every constant except NONE has a case in fillProtocal that picks a title and a page. NONE is
     * the field's default and matches no case, so the view stays empty and the title is left
     * unchanged. The value is passed as a Serializable intent extra under PROTOCAL_KEY.
     */
    public enum EProtocalType implements Serializable {
        NONE,
        SERVICE_PROTOCAL, // 服务协议
        WALLET_PROTOCAL, // 钱包服务协议
        WALLET_DESCRIPTION, // 充值说明
        MORE_HELP_PAGE, // 更多帮助界面
        BIG_AMOUNT_REMITP_ROTOCAL, // 大额汇款服务协议
        MOVIE_BUG_TICKET_HELP, // 电影购票帮助
        HONG_BAO_USE_PROTOCAL, // 红包使用规则
        ZHUAN_ZHANG_FEE_RULE, // 转账收费规则
        MOBILE_REMITTANCE_MORE_PROTOCAL, // 移动汇款更多帮助
        MOBILE_REMITTANCE_PROTOCAL, //移动汇款帮助
        NOCARD_REPAYMENT_PROTOCAL, // 无卡还款服务协议
        SHOU_KUAN_BAO_PROTOCAL, // 收款宝服务协议
        BUY_FENVETIX_SWIPE, // 购买手机收款宝
        SHOUDAN_RATE_PROTOCAL, // 收款宝收费规则
        TRANSACTION_RULES, // 收款宝交易规则
        ELECTRONIC_SIGNATURE_HELP, // 收款宝电子签名说明
        COLLECTION_CANCEL_HELP, // 收款宝撤销界面使用帮助
        CONNECTION_HELP, // 收款宝连接帮助
        FOLLOW_FENVETIX_HELP,//关注帮助
        TEYUEJIAOFEI_PRO, // 特约缴费服务协议
        HELP_MERCHANT_COLLECTION, // 商户收款通道
        HELP_CANCEL_TRANS, // 撤销交易通道
        HELP_CREDIT_CARD_BACK, // 信用卡还款通道
        HELP_TRANSFER, // 转账
        HELP_PRODUCT_ADAPTER, // 产品适配
        HELP_PRODUCT_CON, // 产品连接
        HELP_REGISTER_OPEN, // 注册开通
        HELP_ABOUT_SWIP, //关于刷卡器
        HELP_TRANS_SAFE, //交易安全
        HELP_INFO_SHENHE_UPDATE, //信息审核更新
        HELP_MERCHANT_UP, //商户升级
        HELP_PRODUCT_SERVICE, //产品售后
        SETTLEMENT_MERCHANT_CHANGE,//结算账户变更协议
        NIGHT_HELP //使用帮助，支持网页内返回
    }

    /**
     * Assigned in initUI; fillProtocal, back and onKeyDown all assume initUI has already run.
     */
    private WebView webView = null;
    /**
     * Holds NONE until initUI overwrites it with the intent extra; back and onKeyDown compare it
     * against NIGHT_HELP to choose their behaviour.
     */
    private EProtocalType protocalType = EProtocalType.NONE;

    /**
     * Intent extra key that callers use to pass the EProtocalType this screen shows.
     */
    public final static String PROTOCAL_KEY = "protocalKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain id_webview, plus the buy_fenvetix button used by one page,
        // before initUI looks them up.
        setContentView(getLayout("fenvetix_activity_protocal_list"));
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();

        // The on-screen back arrow follows the same NIGHT_HELP rule as the hardware back key in
        // onKeyDown.
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        webView = (WebView) findViewById(getId("id_webview"));

        WebSettings settings = webView.getSettings();
        // Pages that declare no charset are decoded as UTF-8.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Loads every clicked link into this same view and returns true, so navigation stays
            // inside the activity. This builds the history that the NIGHT_HELP back handling steps
            // through.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                view.loadUrl(url);
                return true;
            }
        });

        final WebChromeClient wvcc = new WebChromeClient();
        webView.setWebChromeClient(wvcc);

        // The extra must hold an EProtocalType. A missing extra yields null, and switching on null
        // in fillProtocal throws NullPointerException.
        protocalType = (EProtocalType) getIntent().getSerializableExtra(PROTOCAL_KEY);
        fillProtocal(protocalType);
    }

    /**
     * Maps the type to a navigation title and a page to load. SERVICE_PROTOCAL loads its page
     * without setting a title. Most cases load fixed pages, while WALLET_DESCRIPTION reads another
     * intent extra and BUY_FENVETIX_SWIPE also sets a result and builds a call button.
     */
    private void fillProtocal(EProtocalType type) {
        switch (type) {
            // 服务协议
            case SERVICE_PROTOCAL:
                webView.loadUrl("http://download.vendor.example/lklmbl/html/lkl_user.html");
                break;
            case ELECTRONIC_SIGNATURE_HELP:
                navigationBar.setTitle("收款-签名说明");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_sign_help.html");
                break;
            case WALLET_PROTOCAL:
                navigationBar.setTitle("钱包协议");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/wallet_service.html");
                break;
            case WALLET_DESCRIPTION:
                navigationBar.setTitle("充值说明");
                // Only the scheme is prepended here, so the caller's url extra is expected to be a
                // host and path without a scheme.
                webView.loadUrl("http://" + getIntent().getStringExtra("url"));
                break;
            case HONG_BAO_USE_PROTOCAL:
                navigationBar.setTitle("红包使用规则");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/bonus.html");
                break;
            case MORE_HELP_PAGE:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_help.html");
                break;
            case MOVIE_BUG_TICKET_HELP:
                navigationBar.setTitle("购票帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/movie_help.html");
                break;
            case BIG_AMOUNT_REMITP_ROTOCAL:
                navigationBar.setTitle("服务协议");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/largetransfers.html");
                break;
            case NOCARD_REPAYMENT_PROTOCAL:
                navigationBar.setTitle("无卡还款服务协议");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/no_card_service.html");
                break;
            case ZHUAN_ZHANG_FEE_RULE:
                navigationBar.setTitle("收费规则");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/fee_scale.html");
                break;
            case MOBILE_REMITTANCE_MORE_PROTOCAL:
                navigationBar.setTitle("手机号汇款");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/mobile_more.html");
                break;
            case MOBILE_REMITTANCE_PROTOCAL:
                navigationBar.setTitle("手机号汇款");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/mobile_transfer.html");
                break;
            case SHOU_KUAN_BAO_PROTOCAL:
                navigationBar.setTitle("示例收款宝服务协议");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_service.html");
                break;
            case BUY_FENVETIX_SWIPE:
                // The result code is set as soon as the purchase page opens, so the caller
                // receives RESULT_OK whenever this activity later finishes, whatever the user does
                // here.
                setResult(Activity.RESULT_OK);
                // Starts a background fetch of the service number when none is cached; the call
                // button below reads the shared value only when tapped.
                getPhone();
                navigationBar.setTitle("购买示例手机收款宝");
                webView.loadUrl("http://m.vendor.example/quote/buy_skb.html");
                // Only this case gives the button a label, makes it visible and attaches a
                // listener.
                BtnWithTopLine button = (BtnWithTopLine) findViewById(getId("buy_fenvetix"));
                button.setBtnText("拨打电话");
                button.setVisibility(View.VISIBLE);
                View.OnClickListener btnListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The number is still empty if the background fetch in getPhone has not
                        // finished or threw; in that case the tap does nothing.
                        if (!"".equals(AppConfig.servicePhone)) {
                            PhoneUtils.prepareCall(ProtocalActivity.this);
                            PhoneUtils.call(ProtocalActivity.this, AppConfig.servicePhone);
                        }
                    }
                };
                button.setOnClickListener(btnListener);
                break;
            case SHOUDAN_RATE_PROTOCAL:
                navigationBar.setTitle("收费规则");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_rate.html");
                break;
            case TRANSACTION_RULES:
                navigationBar.setTitle("收款宝交易规则");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_rate.html");
                break;
            case COLLECTION_CANCEL_HELP:
                navigationBar.setTitle("撤销-使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_abolish_help.html");
                break;
            case CONNECTION_HELP:
                navigationBar.setTitle("连接帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_connect.html");
                break;
            case FOLLOW_FENVETIX_HELP:
                navigationBar.setTitle("关注示例帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_lklwx.html");
                break;
            case TEYUEJIAOFEI_PRO:
                navigationBar.setTitle("特约商户缴费服务协议");
                webView.loadUrl("http://download.vendor.example/lklmbl/html/skb_teyuexieyi.html");
                break;
            case HELP_MERCHANT_COLLECTION:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_shoukuan.html");
                break;
            case HELP_CANCEL_TRANS:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_chexiao.html");
                break;
            case HELP_CREDIT_CARD_BACK:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_huankuan.html");
                break;
            case HELP_TRANSFER:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_zhuanzhang.html");
                break;
            case HELP_PRODUCT_ADAPTER:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_shipei.html");
                break;
            case HELP_PRODUCT_CON:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_lianjie.html");
                break;
            case HELP_REGISTER_OPEN:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_zhuce.html");
                break;
            case HELP_ABOUT_SWIP:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_shuaka.html");
                break;
            case HELP_TRANS_SAFE:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_anquan.html");
                break;
            case HELP_INFO_SHENHE_UPDATE:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_ziliao.html");
                break;
            case HELP_MERCHANT_UP:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_shengji.html");
                break;
            case HELP_PRODUCT_SERVICE:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_shouhou.html");
                break;
            case SETTLEMENT_MERCHANT_CHANGE:
                navigationBar.setTitle("结算账户变更协议");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/shengji/zhaohang.html");
                break;
            // NIGHT_HELP is the only type whose back handling steps through page history, so links
            // followed inside the page can be undone one at a time.
            case NIGHT_HELP:
                navigationBar.setTitle("使用帮助");
                webView.loadUrl("http://download.vendor.example/lklmbl/newhtml/skb_help_bak.html");
            default:
                break;

        }
    }

    /**
     * Handles the toolbar back arrow. For NIGHT_HELP, after the user opens a sub page from the
     * help page, the first press returns to the help page; the next press finds no history left
     * and closes the screen. Every other type finishes immediately.
     */
    private void back(){
        if(protocalType != EProtocalType.NIGHT_HELP) {
            finish();
        } else {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Applies the same rule to the hardware back key. When the WebView went back, returning false
     * without calling super skips the default back handling, so the activity stays open. In the
     * other branches finish is called and super still receives the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if(protocalType != EProtocalType.NIGHT_HELP) {
                finish();
            } else {
                if(webView.canGoBack()) {
                    webView.goBack();
                    return false;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the service number only while the cached static value is empty. The call through the
     * network API runs on a new thread, and the result is written to the shared AppConfig field
     * that the call button reads on the UI thread. Any exception is only printed, which leaves the
     * value empty.
     */
    private void getPhone() {
        if("".equals(AppConfig.servicePhone)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppConfig.servicePhone = BusinessApi2.getInstance().getServicePhone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
