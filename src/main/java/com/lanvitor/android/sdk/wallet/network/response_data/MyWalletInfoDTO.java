package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 我的钱包-页面信息分装成单一实体
 */
public final class MyWalletInfoDTO implements Serializable {
    //余额信息模块
    public String total_balance; // 总余额（元）
    /**
     * Balances are strings in yuan as sent by the server; parse them before any arithmetic.
     */
    public String available_balance; // 总可用余额（元）
    public String frozen_balance; // 冻结（元）
    public String cash_balance; // 已提现（元）
    public boolean openRecharge; //是否展示充值按钮
    public boolean openWithdraw; //是否展示钱包提现入口
    //余额可提醒真实冻结金额
    public String real_frozen_amount;


    public String notify_url; //余额变更提现的回调协议
    public String notify_message; //钱包充值余额变更提示

    //保证金信息模块
    public boolean show_margin; //是否展示保证金模块
    public String margin_balance; //保证金余额（元）
    public String maintenance_balance; //保证金管理

    //我的服务模块
    public int bank_card_count; // 银行卡数量
    /**
     * Boxed Integer, so null means the server did not send it. Treat it separately from 0.
     */
    public Integer collection_enable; //是否可开通收款码 1 可开通 0 不可开通

    /**
     * Boxed Boolean, so it can be null; unboxing it directly will throw.
     */
    public Boolean pos_active; //是否激活pos机 true 激活 false 未激活
    public String pos_bank_code; //pos开户行编号
    public String pos_bank_name; //pos开户行名称

    /**
     * Null here means unknown, not "no password".
     */
    public Boolean has_pwd; // 是否设置支付密码
}
