/*
 * Singleton client that fetches bank location options: provinces for a bank, cities for a bank and
 * province, and branches for a bank and city. Each response is parsed as a list of Option. The
 * bank, province and city codes are placed into the URL path with String.format, and no query
 * parameters are sent.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.api.model.Option;

public class BankDataRestClient extends AbstractRestClient {

    private static BankDataRestClient instance;
    private final String URL_PROVINCE_BY_BANK = "v1/banks/%s/provinces";
    /**
     * String.format fills each %s in order; with bank code B1 and province code P2 this gives
     * v1/banks/B1/provinces/P2/cities.
     */
    private final String URL_CITY_BY_BANK_PROCINCE = "v1/banks/%s/provinces/%s/cities";

    private final String URL_BRANCH_BY_BANK_CITY = "v1/banks/%s/cities/%s/subbranches";

    private BankDataRestClient() {

    }

    @Override
    protected String getBaseUrl() {
        return "http://bank.example/api";
    }

    /**
     * The context argument is not used; after the first call the same instance is returned every
     * time.
     */
    public static BankDataRestClient getInstance(Context context) {
        if (instance == null) {
            instance = new BankDataRestClient();
        }

        return instance;
    }

    public void getProvinceByBank(Context context, String bankCode, ResponseCallBack callBack) {
        String url = String.format(URL_PROVINCE_BY_BANK, bankCode);
        // Params are null because every input is already in the path.
        requestObjectList(context, 0, url, null, Option.class, callBack);
    }

    public void getCityByBankProvince(Context context, String bankCode, String provinceCode,
                                      ResponseCallBack callBack) {
        String url = String.format(URL_CITY_BY_BANK_PROCINCE, bankCode, provinceCode);
        requestObjectList(context, 0, url, null, Option.class, callBack);
    }

    public void getBranchByBankCity(Context context, String bankCode, String cityCode,
                                    ResponseCallBack callBack) {
        String url = String.format(URL_BRANCH_BY_BANK_CITY, bankCode, cityCode);
        requestObjectList(context, 0, url, null, Option.class, callBack);
    }
}
