/*
 * Shows a splash screen with a countdown that starts at 3. A timer updates the number on the UI
 * thread each second and closes the screen when it reaches zero; onDestroy cancels the timer if
 * the screen closes earlier.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.fenvetix.cashier.util.ResourceHelper;
import com.fenvetix.cashier.ui.custom.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity {

	private TextView tvTimer;
	private Timer timer;
	/**
	 * The first tick, after one second, shows 2; the screen closes on the tick that shows 0.
	 */
	private int count = 3;// 计时时间
	/**
	 * The task runs on the Timer's own thread, so the count and view updates are posted to the UI
	 * thread.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					count--;
					tvTimer.setText("" + count);
					// finish() does not cancel the timer, so it is cancelled here before closing.
					if(count<=0){
						timer.cancel();
						finish();
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayout(this, "fenvetix_activity_launch"));
		tvTimer = (TextView) findViewById(ResourceHelper.getId(this, "timer_tips"));
        startTimer();
	}

	@Override
	protected void onDestroy() {
		// Stops the remaining ticks if the activity is destroyed before the countdown ends.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void startTimer() {
		// 1秒后每隔1秒执行一次 刷新一次时间
		timer = new Timer();
		// First run after 1000 ms, then every 1000 ms.
		timer.schedule(timerTask, 1000, 1000);
	}

	private Handler handler = new Handler();

	private void showExitDialog() {
		final CustomDialog customDialog = new CustomDialog(this);
		customDialog.setMessage("请通过第三方应用来使用收款宝服务");
		customDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				customDialog.dismiss();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 700);

			}
		});
		customDialog.show();
	}
}
