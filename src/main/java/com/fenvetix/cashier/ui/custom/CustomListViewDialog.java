package com.fenvetix.cashier.ui.custom;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A CustomDialog that lists choices; a tap on one reaches the item listener.
 */
public class CustomListViewDialog extends CustomDialog {
    private final ListView listView;

    public CustomListViewDialog(Context context) {
        super(context);
        listView = new ListView(context);
        // The list takes the message's place from the start; a later setMessage shows the message
        // as well.
        setView(listView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener, String[] items) {
        // Each call replaces both the rows and the listener.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(listener);
    }

    public ListView getListView() {
        return listView;
    }
}
