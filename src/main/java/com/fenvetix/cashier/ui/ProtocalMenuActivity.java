package com.fenvetix.cashier.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.cashier.ui.phone.common.ProtocalActivity;

/**
 * The help topics (array fenvetix_protocal_menu); a topic opens its page in ProtocalActivity.
 */
public class ProtocalMenuActivity extends BaseActivity {
    /** The topics in the order of the array. */
    private static final ProtocalActivity.EProtocalType[] TOPICS = {
            ProtocalActivity.EProtocalType.HELP_MERCHANT_COLLECTION,
            ProtocalActivity.EProtocalType.HELP_CANCEL_TRANS,
            ProtocalActivity.EProtocalType.HELP_CREDIT_CARD_BACK,
            ProtocalActivity.EProtocalType.HELP_TRANSFER,
            ProtocalActivity.EProtocalType.HELP_PRODUCT_ADAPTER,
            ProtocalActivity.EProtocalType.HELP_PRODUCT_CON,
            ProtocalActivity.EProtocalType.HELP_REGISTER_OPEN,
            ProtocalActivity.EProtocalType.HELP_ABOUT_SWIP,
            ProtocalActivity.EProtocalType.HELP_TRANS_SAFE,
            ProtocalActivity.EProtocalType.HELP_INFO_SHENHE_UPDATE,
            ProtocalActivity.EProtocalType.HELP_MERCHANT_UP,
            ProtocalActivity.EProtocalType.HELP_PRODUCT_SERVICE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_protocal_menu"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("使用帮助");
        ListView list = (ListView) findViewById(getId("protocal_menu_list"));
        // The row layout must hold a TextView with id menu_item_text, or ArrayAdapter throws when
        // it builds a row.
        list.setAdapter(new ArrayAdapter<String>(this, getLayout("fenvetix_activity_protocal_menu_item"),
                getId("menu_item_text"), getResources().getStringArray(getArray("fenvetix_protocal_menu"))));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProtocalMenuActivity.this, ProtocalActivity.class);
                // position indexes TOPICS, so the array resource must list the same twelve topics
                // in this order. A longer array throws ArrayIndexOutOfBoundsException when an
                // extra item is tapped.
                intent.putExtra(ProtocalActivity.PROTOCAL_KEY, TOPICS[position]);
                startActivity(intent);
            }
        });
    }
}
