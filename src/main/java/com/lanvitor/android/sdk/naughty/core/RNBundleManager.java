/*
 * Connects a bundle debug screen to BundleManager and to a bundle server. requireBundleList and
 * requireBundleHistory do their HTTP work in AsyncTasks and pass the parsed lists to the callback
 * from onPostExecute on the main thread. Any error is logged, and the callback still gets whatever
 * was parsed before it. The version-change methods forward to BundleManager and turn its Boolean
 * result into a HistoryBundleResponse code, wrapping this class's callback type in BundleManager's
 * own LambdaCallback.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.lanvitor.android.jarvis.rn.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundle;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNModuleInfo;
import com.lanvitor.android.sdk.naughty.model.BundleDetailModel;
import com.lanvitor.android.sdk.naughty.model.BundleList;
import com.lanvitor.android.sdk.naughty.model.BundleModel;
import com.lanvitor.android.sdk.naughty.util.RNUtils;
import com.lanvitor.android.sdk.naughty.verdor.Api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RNBundleManager {

    /**
     * Result of a version change: DOWNLOAD marks the start, and SUCCESS or FAILED marks the
     * outcome.
     */
    public static class HistoryBundleResponse {

        public Code code;

        public enum Code {
            DOWNLOAD, SUCCESS, FAILED
        }

        /**
         * Private, so codes only come from the methods of this class.
         */
        private HistoryBundleResponse(Code code) {
            this.code = code;
        }

    }

    private Context mContext;

    public RNBundleManager(Context context) {
        mContext = context;
    }

    /**
     * @param callback 执行完了回调
     */
    public void resetAllAssetBundle(final LambdaCallback<Void> callback) {
        // BundleManager's Boolean result is dropped; callback gets null once the reset reports
        // back.
        BundleManager.resetAllAssetBundle(new com.lanvitor.android.jarvis.rn.bundle.manager.LambdaCallback<Boolean>() {
            @Override
            public void onCallback(Boolean data) {
                callback.onCallback(null);
            }
        });
    }

    public void requireBundleList(final LambdaCallback<List<BundleModel>> callback) {
        // Read on the calling thread before the task starts; branch is copied but never sent.
        List<RNModuleInfo> rnModuleInfoList = BundleManager.getEffectBundles();
        final List<BundleModel> postParamList = new ArrayList<>();
        for (RNModuleInfo rnModuleInfo : rnModuleInfoList) {
            BundleModel bundleModel = new BundleModel();
            bundleModel.setName(rnModuleInfo.name);
            bundleModel.setVersion(rnModuleInfo.version);
            bundleModel.setBranch(rnModuleInfo.branch);

            postParamList.add(bundleModel);
        }

        AsyncTask<Void, Void, Void> getAllBundleListTask = new AsyncTask<Void, Void, Void>() {

            final List<BundleModel> bundleList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                StringBuilder bundleStringBuilder = new StringBuilder();
                bundleStringBuilder.append("{\n")
                        .append("  \"dependencies\": {\n");
                for (int i = 0; i < postParamList.size(); ++i) {
                    BundleModel bundleModel = postParamList.get(i);
                    bundleStringBuilder.append("    \"")
                            .append(bundleModel.getName())
                            .append("\": \"")
                            .append(bundleModel.getVersion())
                            .append("\"");
                    // Puts a comma after every entry but the last, keeping the object valid JSON.
                    if (i < postParamList.size() - 1) {
                        bundleStringBuilder.append(",\n");
                    } else {
                        bundleStringBuilder.append("\n");
                    }

                }
                bundleStringBuilder
                        .append("  }\n")
                        .append("}");
                // A null response throws on isEmpty inside the try and is logged like any other
                // failure; an empty one leaves the list empty.
                String response = RNUtils.postJson(Api.HOST_BUNDLE_LATEST_VERSION, bundleStringBuilder.toString());
                try {
                    if (!response.isEmpty()) {
                        JSONObject responseJsonObj = new JSONObject(response);

                        // Expects data.items. A missing key throws and stops parsing, and items
                        // read before it stay in the list.
                        JSONObject dataJsonObj = responseJsonObj.getJSONObject("data");
                        JSONArray itemsJsonArry = dataJsonObj.getJSONArray("items");

                        for (int i = 0; i < itemsJsonArry.length(); ++i) {
                            JSONObject bundleJson = itemsJsonArry.getJSONObject(i);
                            BundleModel bundleModel = new BundleModel();
                            bundleModel.setName(bundleJson.getString("name"));
                            // version is the locally installed one from RNUtils, while newVersion
                            // and date come from the server entry.
                            bundleModel.setVersion(RNUtils.getVersion(bundleModel.getName()));
                            bundleModel.setNewVersion(bundleJson.getString("version"));
                            bundleModel.setDate(bundleJson.getString("createdAt"));

                            bundleList.add(bundleModel);
                        }
                    }

                } catch (Exception e) {
                    RNUtils.log(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread, so the callback may touch views.
                if (callback != null) {
                    callback.onCallback(bundleList);
                }
            }
        };
        getAllBundleListTask.execute();

    }

    public void requireBundleHistory(final String bundleName, final LambdaCallback<List<BundleDetailModel>> callback) {
        AsyncTask<Void, Void, Void> paserHistoryVersionTask = new AsyncTask<Void, Void, Void>() {

            final List<BundleDetailModel> dataBeans = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                // bundleName fills the format placeholder in Api.HOST_BUNDLE_HISTORY.
                String url = String.format(Api.HOST_BUNDLE_HISTORY, bundleName);
                String response = RNUtils.getJSON(url);

                try {
                    if (!response.isEmpty()) {
                        // fastjson maps the whole response onto BundleList; a missing data object
                        // throws, is caught, and leaves the list empty.
                        BundleList bundleList = JSON.parseObject(response, BundleList.class);
                        dataBeans.addAll(bundleList.getData().getItems());
                    }

                } catch (Exception e) {
                    RNUtils.log(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    callback.onCallback(dataBeans);
                }
            }
        };
        paserHistoryVersionTask.execute();
    }

    /**
     * 改变本地的某一个bundle的版本
     */
    public void changeLocalBundleVersion(String bundleName, String version, final LambdaCallback<HistoryBundleResponse> callback) {
        BundleManager.changeLocalBundleVersion(bundleName, version, new com.lanvitor.android.jarvis.rn.bundle.manager.LambdaCallback<Boolean>() {
            @Override
            public void onCallback(Boolean data) {
                // Only Boolean.TRUE counts as success; false and null both report FAILED.
                if (data != null && data) {
                    callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.SUCCESS));
                } else {
                    callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.FAILED));
                }
            }
        });
    }


    public void changeBundleVersion(BundleDetailModel detailModel, final LambdaCallback<HistoryBundleResponse> callback) {
        // Copies the chosen history entry's fields into the RNBundle that BundleManager switches
        // to.
        RNBundle b = new RNBundle();
        b.name = detailModel.getName();
        b.repository = detailModel.getRepository();
        b.miniRepository = detailModel.getMiniRepository();
        b.branch = detailModel.getBranch();
        b.version = detailModel.getVersion();

        // Sent synchronously before the change starts, so the callback runs twice: DOWNLOAD, then
        // SUCCESS or FAILED.
        callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.DOWNLOAD));
        BundleManager.changeBundleVersion(b, new com.lanvitor.android.jarvis.rn.bundle.manager.LambdaCallback<Boolean>() {
            @Override
            public void onCallback(Boolean data) {
                if (data != null && data) {
                    callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.SUCCESS));
                } else {
                    callback.onCallback(new HistoryBundleResponse(HistoryBundleResponse.Code.FAILED));
                }
            }
        });
    }
}
