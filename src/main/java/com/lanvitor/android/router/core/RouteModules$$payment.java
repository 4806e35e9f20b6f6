/*
 * Registers two OrderPayment routes: "open" calls pay and "open.present" calls payPresent. Both
 * declare the same eleven keys in the same order and pass them by position after the null-keyed
 * Context. The ParamInfo list, the cast list and the callee's signature must therefore change
 * together.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.utils.OrderPayment;

import java.util.List;
import java.util.Map;

class RouteModules$$payment extends BaseModule {
    protected void onAddMethods(List<MethodInfo> methods) {
        // Here __RouterId__ and businessCode are the only keys with false as the ParamInfo flag;
        // the other nine pass true.
        methods.add(new MethodInfo(this, OrderPayment.class, false, void.class, "open", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("amount", String.class, true), new MethodInfo.ParamInfo("payerId", String.class, true), new MethodInfo.ParamInfo("payerType", String.class, true), new MethodInfo.ParamInfo("businessCode", String.class, false), new MethodInfo.ParamInfo("paymentOrderNo", String.class, true), new MethodInfo.ParamInfo("paymentType", String.class, true), new MethodInfo.ParamInfo("sign", String.class, true), new MethodInfo.ParamInfo("orderCode", String.class, true), new MethodInfo.ParamInfo("rechargeType", String.class, true), new MethodInfo.ParamInfo("accountCode", String.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                // Every payment field, amount included, is read as a String, so a numeric amount
                // placed in the map fails the cast with ClassCastException. Absent keys arrive as
                // null.
                OrderPayment.pay((Context)params.get(null), (Integer)params.get("__RouterId__"), (String)params.get("amount"), (String)params.get("payerId"), (String)params.get("payerType"), (String)params.get("businessCode"), (String)params.get("paymentOrderNo"), (String)params.get("paymentType"), (String)params.get("sign"), (String)params.get("orderCode"), (String)params.get("rechargeType"), (String)params.get("accountCode"));
                return void.class;
            }
        });
        // This list differs from the "open" entry only in businessCode, which passes true here
        // instead of false; every other key and flag is the same.
        methods.add(new MethodInfo(this, OrderPayment.class, false, void.class, "open.present", new MethodInfo.ParamInfo[]{new MethodInfo.ParamInfo("__RouterId__", int.class, false), new MethodInfo.ParamInfo("amount", String.class, true), new MethodInfo.ParamInfo("payerId", String.class, true), new MethodInfo.ParamInfo("payerType", String.class, true), new MethodInfo.ParamInfo("businessCode", String.class, true), new MethodInfo.ParamInfo("paymentOrderNo", String.class, true), new MethodInfo.ParamInfo("paymentType", String.class, true), new MethodInfo.ParamInfo("sign", String.class, true), new MethodInfo.ParamInfo("orderCode", String.class, true), new MethodInfo.ParamInfo("rechargeType", String.class, true), new MethodInfo.ParamInfo("accountCode", String.class, true)}) {
            public Object invoke(Map<String, Object> params) {
                OrderPayment.payPresent((Context)params.get(null), (Integer)params.get("__RouterId__"), (String)params.get("amount"), (String)params.get("payerId"), (String)params.get("payerType"), (String)params.get("businessCode"), (String)params.get("paymentOrderNo"), (String)params.get("paymentType"), (String)params.get("sign"), (String)params.get("orderCode"), (String)params.get("rechargeType"), (String)params.get("accountCode"));
                return void.class;
            }
        });
    }
}
