/*
 * Handles alarm broadcasts by their action string. The two notice actions look up a
 * ScheduledNotice by category id through NotifyServiceManager and post a notification with its
 * title and content; the repeat action then re-arms the alarm through AlarmScheduler. The two
 * "huandai" actions read a five-element string array, post a notification only when the current
 * hour matches, and then dismiss and reschedule the alarm by id. Two other actions start named
 * tasks through TaskRegistry. Exceptions are logged and swallowed.
 */
package com.fenvetix.cashier.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.datadefine.ScheduledNotice;
import com.fenvetix.cashier.ui.custom.NotificationCreator;
import com.fenvetix.cashier.ui.phone.entrance.MainEntranceActivity;
import com.fenvetix.cashier.util.AppLogger;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.util.ResourceHelper;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			// The notices are kept in the app's preferences, also when the alarm starts the process.
			if (AppConfig.context == null) {
				AppConfig.context = context.getApplicationContext();
			}
			Calendar c = Calendar.getInstance(); 
			// Hour of day in 24-hour form (0 to 23), compared below with the hour parsed from the
			// "content" extra.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			CommonUtils2.log("AlarmReceiver onReceive action:" + intent.getAction());
			// Falls back to category 0 when the broadcast carries no "categoryID" extra.
			int categoryId = intent.getIntExtra("categoryID", 0);
			if (intent.getAction().equals(
					"com.fenvetix.cashier.notify.repeat")) {
				// The notice's fields are read directly, so if getItem returns null the next
				// statement throws and the catch block logs it.
				ScheduledNotice alarm = NotifyServiceManager.getInstance().getItem(categoryId);
				NotificationCreator.getInstance().createNotification(
						context,alarm.title,
						ResourceHelper.getResId(context, "fenvetix_back_nor"), alarm.title,alarm.content);
				
				// Cancels before scheduling for the same category id, so the next occurrence is
				// set from the stored notice's hour, minute, interval and repeat flag.
				AlarmScheduler.getInstance().cancelAlarm(context, categoryId);
				AlarmScheduler.getInstance().scheduleAlarm(context, categoryId,
						alarm.minute, alarm.repeatInterval, alarm.hour, alarm.repeat, alarm.title);
			} else if (intent.getAction().equals(
					"com.fenvetix.cashier.notify")) {
				ScheduledNotice alarm = NotifyServiceManager.getInstance().getItem(categoryId);
				if (!alarm.repeat) {
					NotificationCreator.getInstance().createNotification(
							context,alarm.title,
							ResourceHelper.getResId(context, "fenvetix_back_nor"), alarm.title,alarm.content);
				}else{
					NotificationCreator.getInstance().createNotification(
							context,alarm.title,
							ResourceHelper.getResId(context, "fenvetix_back_nor"), alarm.title,alarm.content);
				}
				
			}else if(intent.getAction().equals("com.fenvetix.cashier.Push")){


			}else if (intent.getAction().equals(
					"com.fenvetix.cashier.DataStatistics")){
				TaskRegistry.startTask("upLoadstt", new Runnable(){
					@Override
					public void run() {


					}});
			}
			else if (intent.getAction().equals("com.fenvetix.cashier.huandai")){

				// Expected layout is index 0 id, 1 hour, 2 minute, 3 second, 4 notification text.
				// Fewer than five elements, or a non-numeric entry in the first four, throws and
				// ends up in the catch block.
				String str[]=intent.getStringArrayExtra("content");
				int id=Integer.parseInt(str[0]);
				int hours=Integer.parseInt(str[1]);
			    int min=Integer.parseInt(str[2]);
			  
			    int sec=Integer.parseInt(str[3]);
				String updata_v=str[4].toString();
				
				

				// Example: content {"7","9","30","0","msg"} received at 09:15 gives 9 == 9, so it
				// posts "msg" and reschedules alarm 7. Received at 10:00, nothing is posted and
				// this code sets no new alarm.
				if(hours==hour){
					
					NotificationCreator.getInstance().createNotification(
							context,
							MainEntranceActivity.class,
							"收银台",
							ResourceHelper.getResId(context, "fenvetix_back_nor"),
							"收银台",
							updata_v, 0);
					
					
					// Dismisses and then schedules again with the same id and the parsed hour,
					// minute, second and text, so the alarm is set up for its next time.
					AlarmScheduler.getInstance().dismissAlarm(context, id);
					AlarmScheduler.getInstance().scheduleAlarm(context, id,
							hours, min, sec, updata_v);
				}
				
				
			}
			else if (intent.getAction().equals("com.fenvetix.cashier.huandai.repeat")){

				// Same array layout and the same hour check as the non-repeat action above.
				String str[]=intent.getStringArrayExtra("content");
				int id=Integer.parseInt(str[0]);
				int hours=Integer.parseInt(str[1]);
			    int min=Integer.parseInt(str[2]);
				int sec=Integer.parseInt(str[3]);
				String updata_v=str[4].toString();
				if(hours==hour){
					NotificationCreator.getInstance().createNotification(
							context,
							MainEntranceActivity.class,
							"收银台",
							ResourceHelper.getResId(context, "fenvetix_back_nor"),
							"收银台",
							updata_v, 0);
					
					
					AlarmScheduler.getInstance().dismissAlarm(context, id);
					AlarmScheduler.getInstance().scheduleAlarm(context, id,
							hours, min, sec, updata_v);
				}
				
				
			}
			else if (intent.getAction().equals("com.fenvetix.cashier.settimerepeat")){
				TaskRegistry.startTask("PushMessageThread", new Runnable(){
					@Override
					public void run() {
						
					
					}});
				
				
			}

			
			
		} catch (Exception e) {
			// A new logger is made for each failure, and the exception is not rethrown, so
			// onReceive returns normally.
			AppLogger appLogger = new AppLogger();
			appLogger.logError(e);
		}

	}
}
