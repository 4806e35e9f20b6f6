/*
 * Lists the user's saved payee cards and hands a chosen one back to the caller. onCreate sets up
 * the views and starts a background query that fills the shared lists of string maps. UPDATE_UI
 * then builds a CardDataAdapter over that list, or shows the tip text when it is empty. Tapping a
 * row looks up bank info for that card's subCode in the background, and when a bank is found the
 * activity finishes with result 2184. Tapping a row's image opens the edit screen with request
 * 1556, whose delete reply removes the row locally; request 1638 replies are forwarded to the
 * caller as result code 1.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.OpenBankInfo;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.util.BitmapLoader;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用收款人列表
 */
public class RemittanceHistoryCardDataActivity extends BaseActivity {

    public static final int TAG_POSITION = 0x0230;
    //定义了一个view
    private ListView cardList;
    //线性布局
    private LinearLayout listLayout;
    //提示文字输入
    private TextView tipsText;

    private CardDataAdapter adapter = null;

    //集合list
    private List<Map<String, String>> lists;
    /**
     * name through cardId are scratch fields reused for each item while parsing; each list row
     * keeps its own copies in its map.
     */
    private String name = "";
    private String cardNo = "";
    private String bank = "";
    private String subName = "";
    private String bankCode = "";
    private String subCode = "";
    private String bankCodeZ = "";
    private String cardId = "";
    //信息String info
    private String info = "";
    /**
     * A row click sets checkBankCode and pos before checkBank runs, and nextStep reads the row
     * back through pos.
     */
    private String checkBankCode = "";
    private int pos = -1;
    /**
     * checkBank writes this on the worker thread, and CHECK_BANK_DONE and nextStep read it on the
     * UI thread.
     */
    private OpenBankInfo openBankInfo = null;
    //Handler Msg
    private final int DIALOG_SHOW = 0x00;
    private final int DIALOG_CANCEL = 0x01;
    private final int UPDATE_UI = 0x02;
    private final int ERROR_MSG = 0x03;
    private final int CHECK_BANK_DONE = 0x04;
    private final int BANK_NOT_SUPPORT = 0x05;

    //生命周期********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getLayout("fenvetix_activity_remittance_history_card_data"));

        initUI();
        getHistoryCard();
    }

/*初始化********************************************************************************************/
    @Override
    protected void initUI() {
        super.initUI();
        navigationBar.setTitle("常用收款人");
        //常用收款人卡
        cardList = (ListView) findViewById(getId("cardList"));
        //监听OnClick
        cardList.setOnItemClickListener(onItemClick);
        //文字提示
        tipsText = (TextView) findViewById(getId("tips_text"));
        //常用收款人布局
        listLayout = (LinearLayout) findViewById(getId("list_layout"));
        //不显示listlayout
        listLayout.setVisibility(View.GONE);
        //Map数组
        lists = new ArrayList<Map<String, String>>();
    }

    /*handler***********************************************************************************************/
    //处理消息请求 handleMessage
    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Hiding the dialog first means every message ends the spinner, including DIALOG_CANCEL,
        // which has no case of its own.
        hideProgressDialog();
        switch (msg.what) {
            case DIALOG_SHOW: //dialog show
                showProgressDialog(null);
                break;

            case UPDATE_UI:
                if (lists.size() > 0) {
                    //不显示提示文字
                    tipsText.setVisibility(View.GONE);
                    //常用收款人卡显示
                    listLayout.setVisibility(View.VISIBLE);
                    // A new adapter is made on each UPDATE_UI; it reads lists directly and keeps
                    // no copy of its own.
                    adapter = new CardDataAdapter(this);
                    cardList.setAdapter(adapter);
                } else {
                    tipsText.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
                break;

            case ERROR_MSG:
                CommonUtils2.showError(info);
                break;

            case CHECK_BANK_DONE:
                // A 0000 reply with an empty array leaves openBankInfo null, so the tap ends
                // silently with the spinner hidden.
                if (openBankInfo != null) {
                    nextStep();
                }
                break;
            case BANK_NOT_SUPPORT:
                // Reply code 1041 from checkBank lands here as a one-button notice; no result is
                // set and the screen stays open.
                DialogCreator.createConfirmDialog(this,
                        "知道了", "很抱歉，暂不支持该银行转账汇款业务").show();
                break;
        }
        return true;
    }

    /*跳转********************************************************************************************/
    protected void nextStep() {
        Intent intent = new Intent(this, RemittanceOrderInputActivity.class);
        //持有对象
        intent.putExtra("openBankInfo", openBankInfo);
        // Precondition: pos still indexes the row tapped before checkBank, so lists must not
        // change between the tap and this call.
        intent.putExtra("name", lists.get(pos).get("name"));
        intent.putExtra("cardNo", lists.get(pos).get("cardNo"));
        setResult(2184, intent);
        finish();
    }

    /**
     * -----------------------------------------------------------------------------------------------
     * Network request
     * ------------------------------------------------------------------------------------------------
     */

//历史收款人卡
    //查询历史收款人
    private void getHistoryCard() {
        Thread getMain = new Thread() {
            @Override
            public void run() {
                try {
                    defaultHandler.sendEmptyMessage(DIALOG_SHOW); //网络请求
                    // The whole list is loaded with the ownerPhone type and an empty id, while the
                    // edit screen passes userCard and a single card id.
                    ApiResult result = BusinessApi.getInstance().queryUserCardRecord(AppConfig.TransType.ownerPhone, "");
                    String code = result.code;
                    Object payload = result.payload;

                    info = result.message;
                    //hashmap集合
                    lists.removeAll(lists);
                    if (code.equals("0000")) {
                        if (payload instanceof JSONArray) {
                            JSONArray payloadArray = (JSONArray) payload;
                            for (int i = 0; i < payloadArray.length(); i++) {
                                JSONObject dataItem = payloadArray.getJSONObject(i);

                                name = dataItem.getString("accountName");
                                bank = dataItem.getString("bankName");
                                subName = dataItem.getString("bankFullName");
                                cardNo = dataItem.getString("cardNo");
                                // Keys are renamed on the way in: bankFullNameCode is stored as
                                // bankCode, subBankFullNameCode as subCode, and bankCode as
                                // bankCodeZ. The adapter and the click handlers use the stored
                                // names.
                                bankCode = dataItem.getString("bankFullNameCode");
                                subCode = dataItem.getString("subBankFullNameCode");
                                cardId = dataItem.getString("cardId");
                                bankCodeZ = dataItem.getString("bankCode");

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("name", name);
                                map.put("bank", bank);
                                map.put("bankFullName", subName);
                                map.put("cardNo", cardNo);
                                map.put("bankCode", bankCode);
                                map.put("subCode", subCode);
                                map.put("bankCodeZ", bankCodeZ);
                                map.put("cardId", cardId);

                                lists.add(map);
                            }
                        }
                        // UPDATE_UI is sent for any 0000 reply; a non-array payload leaves lists
                        // empty, which shows the tip text.
                        defaultHandler.sendEmptyMessage(UPDATE_UI);
                    } else {
                        defaultHandler.sendEmptyMessage(ERROR_MSG);
                    }
                } catch (Exception e) {
                    defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                    exceptionFilter(e);
                }
            }
        };
        getMain.start();
    }

    //检查收款人银行卡
    private void checkBank() {
        new Thread() {
            @Override
            public void run() {
                defaultHandler.sendEmptyMessage(DIALOG_SHOW); //网络请求
                try {
                    // checkBankCode is the tapped row's subCode; the second argument is passed as
                    // a fixed literal.
                    ApiResult result = BusinessApi.getInstance().queryBankList(checkBankCode, "M50010");

                    info = result.message;
                    if (result.code.equals("0000")) {
                        openBankInfo = null;
                        // The payload is cast without a type check, so a non-array payload throws
                        // ClassCastException, which the catch handles like any other failure.
                        JSONArray payloadArray = (JSONArray) result.payload;
                        // Each item replaces openBankInfo, so only the last bank in the reply is
                        // kept.
                        for (int i = 0; i < payloadArray.length(); i++) {
                            JSONObject bankItem = payloadArray.getJSONObject(i);
                            openBankInfo = OpenBankInfo.fromJson(bankItem);
                        }
                        defaultHandler.sendEmptyMessage(CHECK_BANK_DONE);
                    } else if (result.code.equals("1041")) {
                        defaultHandler.sendEmptyMessage(BANK_NOT_SUPPORT);
                    } else {
                        defaultHandler.sendEmptyMessage(ERROR_MSG);
                    }
                } catch (Exception e) {
                    defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
                    exceptionFilter(e);
                }
            }
        }.start();
    }

    /*CardDataAdapter*/
    public class CardDataAdapter extends BaseAdapter {

        private Context context;

        //构造函数
        public CardDataAdapter(Context context) {
            this.context = context;
        }
        //长度
        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns the boxed position, not the map; rows are read from lists by index instead.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }
        //控制listView的显示
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a new row is inflated and its child views cached in a Holder tag
            // only when no convertView is offered.
            if (convertView == null) {
                convertView = LinearLayout.inflate(context, getLayout("fenvetix_combination_up_down_image"), null);
                holder = new Holder();
                holder.nameText = (TextView) convertView
                        .findViewById(getId("id_combination_up_down_image_up"));
                holder.cardText = (TextView) convertView
                        .findViewById(getId("id_combination_up_down_image_down"));
                holder.imageView = (ImageView) convertView
                        .findViewById(getId("id_combination_up_down_image_image"));
                holder.imgBank = (ImageView) convertView
                        .findViewById(getId("img_yihang"));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.nameText.setText(lists.get(pos).get("name"));
            holder.cardText.setText(CommonUtils2.formatCardNo(lists.get(pos).get("cardNo")));
            // 设置银行图标
            Drawable drawable = BitmapLoader.loadDrawable(lists.get(pos).get("bankCodeZ") + ".png");
            if (drawable == null) {
                drawable = BitmapLoader.loadDrawable(lists.get(pos).get("bankCode") + ".png");
                if (drawable == null) {
                    drawable = BitmapLoader.loadDrawable(lists.get(pos).get("subCode") + ".png");
                }
            }
            // Setting null when no icon is found also clears any icon left on a recycled row.
            holder.imgBank.setBackgroundDrawable(drawable);
            holder.imgBank.setVisibility(View.VISIBLE);
            // The image carries the row's cardId, which OnClick sends to the edit screen; the
            // three other tags hold the position for itemOnTouchListener.
            holder.imageView.setTag(lists.get(pos).get("cardId"));
            holder.imageView.setOnClickListener(OnClick);
            holder.nameText.setTag(pos);
            holder.cardText.setTag(pos);
            holder.imgBank.setTag(pos);
            return convertView;
        }

        public class Holder {
            private TextView nameText;
            private TextView cardText;
            private ImageView imageView;
            private ImageView imgBank;
        }
        //view.OnClickListener
        public View.OnClickListener OnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RemittanceEditHistoryCardActivity.class);
                // The tag is the cardId string set in getView. Request code 1556 routes the edit
                // screen's reply to the delete branch of onActivityResult.
                intent.putExtra("id", (String) v.getTag());
                startActivityForResult(intent, 1556);
            }
        };
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The position is stored in the outer field so that nextStep can read the same row
            // once the async check returns.
            checkBankCode = lists.get(pos).get("subCode");
            RemittanceHistoryCardDataActivity.this.pos = pos;
            checkBank();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when the started screen is closed without a result, changes nothing.
        if (data != null) {
            if (requestCode == 1556) {
                boolean isDelete = data.getBooleanExtra("isdelete", false);
                String idString = data.getStringExtra("id");
                if (isDelete) {
                    for (int i = 0; i < lists.size(); i++) {
                        // This cast holds because getHistoryCard builds every row as a HashMap.
                        HashMap<String, String> map = (HashMap<String, String>) lists.get(i);
                        // containsValue matches the id against every field of the row, and the
                        // first row holding it is removed; for example, id 12 removes the first
                        // row that has any value equal to 12.
                        if (map.containsValue(idString)) {
                            lists.remove(map);
                            break;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // This check runs for any 1556 reply, even without a deletion, and switches to the
                // tip text when no rows remain.
                if (lists.size() == 0) {
                    tipsText.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }
            if (requestCode == 1638) {
                String cardNumberS = data.getStringExtra("cardNumber");
                String nameS = data.getStringExtra("name");
                String bankNameS = data.getStringExtra("bank");
                String bankCodeS = data.getStringExtra("bankCode");
                String subCodeS = data.getStringExtra("subCode");
                String subNameS = data.getStringExtra("subName");
                String bankCode_zS = data.getStringExtra("bankCodeZ");
                String savMarkS = data.getStringExtra("savMark");

                // This intent is only handed back as result data with code 1; naming
                // RemittanceOrderInputActivity here does not start it.
                Intent mIntent = new Intent(RemittanceHistoryCardDataActivity.this,
                        RemittanceOrderInputActivity.class);
                mIntent.putExtra("cardNumber", cardNumberS);
                mIntent.putExtra("name", nameS);
                mIntent.putExtra("bank", bankNameS);
                mIntent.putExtra("subName", subNameS);
                mIntent.putExtra("bankCode", bankCodeS);
                mIntent.putExtra("subCode", subCodeS);
                mIntent.putExtra("bankCodeZ", bankCode_zS);
                mIntent.putExtra("savMark", savMarkS);
                setResult(1, mIntent);
                finish();
            }
        }
    }
    /**
     * ListView的onTouch事件
     */
    private View.OnTouchListener itemOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView up_image = (ImageView) v
                    .findViewById(getId("id_combination_up_down_image_image"));

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    up_image.setVisibility(View.VISIBLE);
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // The row's Holder tag gives imgBank, whose tag holds the position set in
                    // getView, so lifting the finger acts like a row click.
                    CardDataAdapter.Holder holder = (CardDataAdapter.Holder) v.getTag();
                    onListViewClick((Integer) holder.imgBank.getTag());
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    up_image.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * listView Item的onClick事件
     */
    private void onListViewClick(int position) {
        // Same steps as onItemClick: store the row's subCode and position, then run the bank
        // check.
        checkBankCode = lists.get(position).get("subCode");
        pos = position;
        checkBank();
    }
}
