/*
 * Holds one order's payment summary with the list of individual payment records made against it,
 * as plain mutable fields with getters and setters. Both TradeRecords and the nested TradeRecord
 * are filled by Gson in fromJson. Gson maps JSON keys straight onto field names, so each field
 * name is also the expected key. Elements of the trade_records array become TradeRecord instances,
 * and keys absent from the JSON leave fields at null, 0 or false. Callers take the populated
 * object from fromJson's return value, never from the receiver.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * No constructor is declared, so the implicit no-argument one is what Gson and the failure path in
 * fromJson both use to create instances.
 */
public class TradeRecords implements JsonConvertable<TradeRecords>{

    public static final int FIRST_PAY = 0;
    public static final int PAYED_BUT_NOT_FINISH = 1;
    public static final int ALL_PAY_SUCCESS = 2;

    /*已支付的金额*/
    private int already_paid_amount;
    private String buyer_id;
    /**
     * Timestamps are kept exactly as received text; nothing in this class parses them.
     */
    private String created_at;
    /*交易金额:单位分*/
    private int item_amount;
    private String item_id;
    private String item_type;
    /*平台订单号*/
    private String order_code;
    /*系统内订单号*/
    private String order_id;
    /*总金额*/
    private int order_total_amount;
    /*还未是否完成付款*/
    private int payment_status;
    /*未支付的金额*/
    private String pending_amount;
    private String seller_id;
    private String status;
    /**
     * Gson builds this from the trade_records JSON array, one TradeRecord per element; it stays
     * null when the key is missing, so callers iterating it must check for null.
     */
    private ArrayList<TradeRecord> trade_records;
    private String updated_at;

    /**
     * Ignores both context and the receiver: Gson creates a fresh TradeRecords from the object's
     * JSON text. Any exception is printed and replaced by an empty TradeRecords whose fields are
     * null or 0, so this method never returns null. This covers a NullPointerException when json
     * is null and a Gson error when a value cannot become its field type, such as item_amount sent
     * as "abc".
     */
    @Override
    public TradeRecords fromJson(Context context, JSONObject json) {
        try {
            // Goes through toString because Gson reads JSON text, not org.json objects; the
            // declared field types decide each conversion, so the int fields need numeric values.
            return new Gson().fromJson(json.toString(), TradeRecords.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception; getters on this fallback are callable, but
        // getTrade_records still returns null.
        return new TradeRecords();
    }


    public int getAlready_paid_amount() {
        return already_paid_amount;
    }

    public void setAlready_paid_amount(int already_paid_amount) {
        this.already_paid_amount = already_paid_amount;
    }

    public String getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(String buyer_id) {
        this.buyer_id = buyer_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getItem_amount() {
        return item_amount;
    }

    public void setItem_amount(int item_amount) {
        this.item_amount = item_amount;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getOrder_code() {
        return order_code;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getOrder_total_amount() {
        return order_total_amount;
    }

    public void setOrder_total_amount(int order_total_amount) {
        this.order_total_amount = order_total_amount;
    }

    /**
     * Unlike the other amounts this is text, so any arithmetic on it needs a parse first.
     */
    public String getPending_amount() {
        return pending_amount;
    }

    public void setPending_amount(String pending_amount) {
        this.pending_amount = pending_amount;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Hands back the stored list itself, so a caller's changes alter this record.
     */
    public ArrayList<TradeRecord> getTrade_records() {
        return trade_records;
    }

    public void setTrade_records(ArrayList<TradeRecord> trade_records) {
        this.trade_records = trade_records;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(int payment_status) {
        this.payment_status = payment_status;
    }

    /**
     * One payment against the order, built by Gson for each element of trade_records. Being
     * static, it holds no reference to its enclosing TradeRecords. Field names again serve as JSON
     * keys, including the camel-case resultId.
     */
    public static class TradeRecord {


        /*银行账户*/
        private String bank_name;
        /*车牛单号*/
        private String cheniu_order_id;
        private String created_at;
        /**
         * Gson reads this field directly, so the getter being named is_last() rather than
         * getIs_last has no effect on parsing.
         */
        private boolean is_last;
        /*说明*/
        private String message;
        private int num_of_order;
        private String order_buyer_id;
        /*车牛交付单号*/
        private String order_code;
        private String order_seller_id;
        private String pay_method;
        private String payer_id;
        /*联系电话*/
        private String payer_mobile;
        /*账户名称*/
        private String payer_name;
        /*此记录的编号*/
        private int resultId;
        /*状态*/
        private String status;
        /*是否还可以继续交易*/
        private int status_info;
        /*账户尾号*/
        private String tail_num;
        /*交易单号*/
        private String trade_code;
        private String trade_id;
        private String updated_at;
        private String weijin_notified_at;
        private String weijin_status;
        private String status_text;
        /*支付类型*/
        private String weijin_type;

        /*支付金额*/
        private double amount_yuan;

        /**
         * Shows only trade_code and created_at, and a missing value prints as null; for example
         * trade_code T1 with no created_at gives "trade_code: T1 created_at: null".
         */
        @Override
        public String toString() {
            return "trade_code: " + trade_code + " created_at: " + created_at;
        }

        /**
         * A double, unlike the int amounts of the enclosing class, so a fractional value such as
         * 12.5 survives parsing.
         */
        public double getAmount_yuan() {
            return amount_yuan;
        }

        public void setAmount_yuan(double amount_yuan) {
            this.amount_yuan = amount_yuan;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public String getCheniu_order_id() {
            return cheniu_order_id;
        }

        public void setCheniu_order_id(String cheniu_order_id) {
            this.cheniu_order_id = cheniu_order_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public boolean is_last() {
            return is_last;
        }

        public void setIs_last(boolean is_last) {
            this.is_last = is_last;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getNum_of_order() {
            return num_of_order;
        }

        public void setNum_of_order(int num_of_order) {
            this.num_of_order = num_of_order;
        }

        public String getOrder_buyer_id() {
            return order_buyer_id;
        }

        public void setOrder_buyer_id(String order_buyer_id) {
            this.order_buyer_id = order_buyer_id;
        }

        public String getOrder_code() {
            return order_code;
        }

        public void setOrder_code(String order_code) {
            this.order_code = order_code;
        }

        public String getOrder_seller_id() {
            return order_seller_id;
        }

        public void setOrder_seller_id(String order_seller_id) {
            this.order_seller_id = order_seller_id;
        }

        public String getPay_method() {
            return pay_method;
        }

        public void setPay_method(String pay_method) {
            this.pay_method = pay_method;
        }

        public String getPayer_id() {
            return payer_id;
        }

        public void setPayer_id(String payer_id) {
            this.payer_id = payer_id;
        }

        public String getPayer_mobile() {
            return payer_mobile;
        }

        public void setPayer_mobile(String payer_mobile) {
            this.payer_mobile = payer_mobile;
        }

        public String getPayer_name() {
            return payer_name;
        }

        public void setPayer_name(String payer_name) {
            this.payer_name = payer_name;
        }

        public int getResultId() {
            return resultId;
        }

        public void setResultId(int resultId) {
            this.resultId = resultId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTail_num() {
            return tail_num;
        }

        public void setTail_num(String tail_num) {
            this.tail_num = tail_num;
        }

        public String getTrade_code() {
            return trade_code;
        }

        public void setTrade_code(String trade_code) {
            this.trade_code = trade_code;
        }

        public String getTrade_id() {
            return trade_id;
        }

        public void setTrade_id(String trade_id) {
            this.trade_id = trade_id;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getWeijin_notified_at() {
            return weijin_notified_at;
        }

        public void setWeijin_notified_at(String weijin_notified_at) {
            this.weijin_notified_at = weijin_notified_at;
        }

        public String getWeijin_status() {
            return weijin_status;
        }

        public void setWeijin_status(String weijin_status) {
            this.weijin_status = weijin_status;
        }

        public String getStatus_text() {
            return status_text;
        }

        public void setStatus_text(String status_text) {
            this.status_text = status_text;
        }

        public String getWeijin_type() {
            return weijin_type;
        }

        public void setWeijin_type(String weijin_type) {
            this.weijin_type = weijin_type;
        }

        public int getStatus_info() {
            return status_info;
        }

        public void setStatus_info(int status_info) {
            this.status_info = status_info;
        }
    }
}
