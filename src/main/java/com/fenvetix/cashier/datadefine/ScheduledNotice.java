/*
 * Serializable record of one scheduled notification, looked up by category id. AlarmReceiver reads
 * its title and content to post the notification and its hour, minute, interval and repeat flag to
 * reschedule it.
 */
package com.fenvetix.cashier.datadefine;

import java.io.Serializable;

public class ScheduledNotice implements Serializable {
	private static final long serialVersionUID = 3588944516840303197L;
	public int categoryId;//通知分类
	public String title;//通知的标题
	public String content;//通知的正文
	public boolean enabled;//是否启用此定时通知
	public boolean repeat; //是否重复
	public int repeatInterval;//重复的间隔
	public int hour;
	public int minute;//分钟
	public boolean sound;//是否播放提示音
	public boolean vibrate;//是否进行震动
	public boolean silent;//是否静默
	public String extra;

	public int status=0;
}
