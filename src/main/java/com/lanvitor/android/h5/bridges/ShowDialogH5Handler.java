/*
 * Handles the page's loadH5 request by opening a new TowerActivity for the url and title in the
 * request data, using the context given at construction.
 */
package com.lanvitor.android.h5.bridges;

import android.content.Context;

import com.brirolio.JockeyHandler;
import com.lanvitor.android.h5.TowerActivity;

import java.util.Map;

public class ShowDialogH5Handler extends JockeyHandler {

    public static final String BRIDGE_NAME = "loadH5";

    private Context mContext = null;

    public ShowDialogH5Handler(Context context){
        mContext = context;
    }

    @Override
    protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        String title = (String) data.get("title");
        String url = (String) data.get("url");
        TowerActivity.start(mContext,url,title);
    }
}
