package com.lanvitor.push;

import cn.jpush.android.service.JCommonService;

/**
 * 定义一个JPush Service子类，
 * 之后的在清单文件里申明时这个类
 */
public class JPushServiceEx extends JCommonService {
}
