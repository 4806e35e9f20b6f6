/*
 * Supplies Retrofit clients and an H5 page host for the share module, choosing backend base URLs
 * by build type. Each static getter asks ShareSocial for its current host provider and passes the
 * returned base URL to the network library's client factory, so the host is resolved on every call
 * rather than stored here. The nested HostProvider reads the build type from the SDK host info
 * each time. It maps DEV and PRE to their own tiers, and any other type falls back to production.
 */
package com.lanvitor.android.sdk.pureshare.open.tool;

import com.lanvitor.android.sdk.pureshare.ShareSocial;
import com.lanvitor.android.sdk.sdkbase.HostInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.fengche.fcnetwork.FCNetwork;

import retrofit2.Retrofit;

public class RetrofitFactory {

    public static Retrofit getSiteInstance() {
        return FCNetwork.getFCRetrofitClientImp().getFCRetrofitClient(
                ShareSocial.getHostProvider().getSiteHost()
        );
    }

    public static Retrofit getLokiInstance() {
        return FCNetwork.getFCRetrofitClientImp().getFCRetrofitClient(
                ShareSocial.getHostProvider().getLokiHost()
        );
    }

    public static Retrofit getCannonInstance() {
        return FCNetwork.getFCRetrofitClientImp().getFCRetrofitClient(
                ShareSocial.getHostProvider().getCannonHost()
        );
    }

    /**
     * Returns a plain host string rather than a client, for building page addresses.
     */
    public static String getH5PageHost() {
        return ShareSocial.getHostProvider().getH5PageHost();
    }

    /**
     * The production hosts are the starting values in each HostProvider getter. The site and loki
     * constants hold the same address in every tier, so both getters resolve to one host.
     */
    private static final String SITE_SERVER_PROD = "https://loki.example";

    private static final String LOKI_SERVER_PROD = "https://loki.example";

    private static final String CANNON_SERVER_PROD = "https://cannon.example";

    private static final String H5_PAGE_SERVER_PROD = "https://f2e-assets.example";

    private static final String SITE_SERVER_PRE = "http://loki.prepub.example";
    private static final String LOKI_SERVER_PRE = "http://loki.prepub.example";
    private static final String CANNON_SERVER_PRE = "http://cannon.prepub.example";
    private static final String H5_PAGE_SERVER_PRE = "http://f2e.prepub.example";


    private static final String SITE_SERVER_DEV = "http://loki.test.example";
    private static final String LOKI_SERVER_DEV = "http://loki.test.example";
    private static final String CANNON_SERVER_DEV = "http://cannon.test.example";
    private static final String H5_PAGE_SERVER_DEV = "http://f2e.example";

    /**
     * Maps the build type to one of three host sets. The switch names only DEV and PRE, so any
     * other build type resolves to the production hosts.
     */
    public static class HostProvider {
        public String getSiteHost() {
            String site = SITE_SERVER_PROD;
            HostInfo hostInfo = Sdk.getHostInfo();
            // The build type is read fresh on each call, so a change in the SDK host info shows up
            // on the next call.
            switch (hostInfo.getBuildType()) {
                case DEV:
                    site = SITE_SERVER_DEV;
                    break;
                case PRE:
                    site = SITE_SERVER_PRE;
                    break;
                default:
                    break;
            }
            return site;
        }

        public String getLokiHost() {
            String loki = LOKI_SERVER_PROD;
            HostInfo hostInfo = Sdk.getHostInfo();
            switch (hostInfo.getBuildType()) {
                case DEV:
                    loki = LOKI_SERVER_DEV;
                    break;
                case PRE:
                    loki = LOKI_SERVER_PRE;
                    break;
                default:
                    break;
            }
            return loki;
        }

        public String getCannonHost() {
            String cannon = CANNON_SERVER_PROD;
            HostInfo hostInfo = Sdk.getHostInfo();
            switch (hostInfo.getBuildType()) {
                case DEV:
                    cannon = CANNON_SERVER_DEV;
                    break;
                case PRE:
                    cannon = CANNON_SERVER_PRE;
                    break;
                default:
                    break;
            }
            return cannon;
        }

        public String getH5PageHost() {
            String h5Page = H5_PAGE_SERVER_PROD;
            HostInfo hostInfo = Sdk.getHostInfo();
            switch (hostInfo.getBuildType()) {
                case DEV:
                    h5Page = H5_PAGE_SERVER_DEV;
                    break;
                case PRE:
                    h5Page = H5_PAGE_SERVER_PRE;
                    break;
                default:
                    break;
            }
            return h5Page;
        }
    }
}
