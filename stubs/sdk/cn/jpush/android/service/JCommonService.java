/*
 * Stand-in for the JPush SDK's JCommonService (see cn.jpush.android.api.JPushInterface): the service
 * JPush asks the app to declare. The stand-in keeps no connection, so it binds to nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
