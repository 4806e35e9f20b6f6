/*
 * Starts pages in other modules through the Router library. Each route is named by a protocol
 * string and a target string, and the vehicle fields travel in a String-to-Object map. goPriceHome
 * and the two toSet methods build the map and start the route in a single call. setJumpParams and
 * goOtherPage split that work: the map is built first, and the route is chosen afterwards by an
 * int type. The keys are fixed literals that the receiving side must match.
 */
package com.lanvitor.fengche.lib.hscroll.router;

import android.content.Context;

import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;

import java.util.HashMap;
import java.util.Map;

public class HsScrollRouterSend {

    /**
     * This protocol name is paired with both HSCROLL_ROUTER_PRICE_HOME and
     * HSCROLL_ROUTER_SET_PRICELIB_RESULT, while the car-library target uses
     * HSCROLL_ROUTER_PROTOCAL_CARLIB_NAME instead.
     */
    public static final String HSCROLL_ROUTER_PROTOCAL_PRICE_NAME = "hscrollRouterProcessPrice"; //路由协议
    public static final String HSCROLL_ROUTER_PRICE_HOME = "hscrollRouterPriceHome";
    public static final String HSCROLL_ROUTER_SET_PRICELIB_RESULT = "hscrollRouterSetPricelibResult";

    public static final String HSCROLL_ROUTER_PROTOCAL_CARLIB_NAME = "hscrollRouterProcessCarlib"; //路由协议
    public static final String HSCROLL_ROUTER_SET_CARLIB_RESULT = "hscrollRouterSetCarlibResult";


    /**
     * Sends all eight fields, including the models string, to the price home route; HashMap
     * accepts nulls, so a null argument travels as a null-valued key rather than being left out.
     */
    public static void goPriceHome(final Context activity, final String brand, final String brandName,
                                   final String series, final String seriesName, final String model,
                                   final String modelName, final String models, final String vin){
        Map<String, Object> params = new HashMap<>();
        params.put("brand", brand);
        params.put("brandName", brandName);
        params.put("series", series);
        params.put("seriesName", seriesName);
        params.put("model", model);
        params.put("modelName", modelName);
        params.put("models", models);
        params.put("vin", vin);
        Router.start(activity, RouteIntent.createWithParams(HSCROLL_ROUTER_PROTOCAL_PRICE_NAME, HSCROLL_ROUTER_PRICE_HOME , params));

    }

    /**
     * Same as goPriceHome minus the models key, sent to the price library result target.
     */
    public static void toSetPricelibScanInfo(final Context activity, final String brand, final String brandName,
                                   final String series, final String seriesName, final String model,
                                   final String modelName, final String vin){
        Map<String, Object> params = new HashMap<>();
        params.put("brand", brand);
        params.put("brandName", brandName);
        params.put("series", series);
        params.put("seriesName", seriesName);
        params.put("model", model);
        params.put("modelName", modelName);
        params.put("vin", vin);
        Router.start(activity, RouteIntent.createWithParams(HSCROLL_ROUTER_PROTOCAL_PRICE_NAME, HSCROLL_ROUTER_SET_PRICELIB_RESULT , params));
    }



    /**
     * Carries the same seven keys as toSetPricelibScanInfo but uses the car-library protocol and
     * result target.
     */
    public static void toSetCarlibScanInfo(final Context activity, final String brand, final String brandName,
                                             final String series, final String seriesName, final String model,
                                             final String modelName, final String vin){
        Map<String, Object> params = new HashMap<>();
        params.put("brand", brand);
        params.put("brandName", brandName);
        params.put("series", series);
        params.put("seriesName", seriesName);
        params.put("model", model);
        params.put("modelName", modelName);
        params.put("vin", vin);
        Router.start(activity, RouteIntent.createWithParams(HSCROLL_ROUTER_PROTOCAL_CARLIB_NAME, HSCROLL_ROUTER_SET_CARLIB_RESULT , params));
    }

    /**
     *  组装跳转不同页面所用的参数
     */
    public static Map<String, Object> setJumpParams(final String brand, final String brandName,
                                             final String series, final String seriesName, final String model,
                                             final String modelName, final String models, final String vin){
        // Produces the same eight keys as goPriceHome, so passing this map to goOtherPage with
        // type 0 reproduces that call.
        Map<String, Object> params = new HashMap<>();
        params.put("brand", brand);
        params.put("brandName", brandName);
        params.put("series", series);
        params.put("seriesName", seriesName);
        params.put("model", model);
        params.put("modelName", modelName);
        params.put("models", models);
        params.put("vin", vin);
        return params;
    }

    /**
     * Maps type to a route: 0 is price home, 1 is the car-library result and 2 is the
     * price-library result, and any other value starts nothing. For example, setJumpParams(...)
     * followed by goOtherPage(ctx, params, 1) also sends the models key, which toSetCarlibScanInfo
     * leaves out.
     */
    public static void goOtherPage(final Context activity,Map<String, Object> params,final int type){

        switch (type){
            case 0:
                Router.start(activity, RouteIntent.createWithParams(HSCROLL_ROUTER_PROTOCAL_PRICE_NAME, HSCROLL_ROUTER_PRICE_HOME , params));
                break;
            case 1:
                Router.start(activity, RouteIntent.createWithParams(HSCROLL_ROUTER_PROTOCAL_CARLIB_NAME, HSCROLL_ROUTER_SET_CARLIB_RESULT , params));
                break;
            case 2:
                Router.start(activity, RouteIntent.createWithParams(HSCROLL_ROUTER_PROTOCAL_PRICE_NAME, HSCROLL_ROUTER_SET_PRICELIB_RESULT , params));
                break;
        }
    }

}
