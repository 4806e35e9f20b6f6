/*
 * Fallback used when a component's bundle is absent: in the background it looks in the assets
 * folder rnbundle for a subfolder named exactly after the component. It reads that subfolder's
 * module_info.json for name, version, branch and optional hosts. It then copies the bundle out via
 * FetchUploadTask.copyLocalAssetsBundle, preferring the smallest variant and merging it
 * afterwards. Back on the main thread, success launches the component through
 * RNManager.startActivity, and failure shows a toast.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.util.RNUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DecompressionTask extends AsyncTask<Void, Void, Boolean> {

    private final RNManager mRNManager;
    private final Context mContext;
    private final String mComponentName;

    public DecompressionTask(RNManager rnManager, Context context, String componentName) {
        mRNManager = rnManager;
        mContext = context;
        mComponentName = componentName;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        RNUtils.log("bundle不存在，手动查找释放");

        try {
            // Names directly under the rnbundle assets folder; only an exact, case-sensitive match
            // with the component name is used.
            String[] rnBundles = mContext.getAssets().list("rnbundle");
            for (String name : rnBundles) {
                if (TextUtils.equals(name, mComponentName)) {
                    // Lines are concatenated without separators, which JSON parsing tolerates
                    // because newlines are only whitespace there.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("rnbundle"
                            + File.separator + name + File.separator + "module_info.json")));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    String json = builder.toString();
                    JSONObject jsonObject = new JSONObject(json);

                    // getString throws when name, version or branch is missing; the catch below
                    // turns that into a false result. optString gives an empty string when hosts
                    // is absent.
                    String componentName = jsonObject.getString("name");
                    String componentBundleVersion = jsonObject.getString("version");
                    String branch = jsonObject.getString("branch");
                    String hosts = jsonObject.optString("hosts");

                    // prefer the min bundle when the assets contain one
                    String bundleName = "index.android.jsbundle";
                    // If the component folder holds index.android.smallest.jsbundle, that file is
                    // copied; otherwise the default index.android.jsbundle name is used.
                    String[] bundles = mContext.getAssets().list("rnbundle" + File.separator + name);
                    for (String bundle : bundles) {
                        if (TextUtils.equals(bundle, "index.android.smallest.jsbundle")) {
                            RNUtils.log("释放min包");
                            bundleName = "index.android.smallest.jsbundle";
                            break;
                        }
                    }

                    boolean decompressResult = FetchUploadTask.copyLocalAssetsBundle(mContext,
                            componentName,
                            branch,
                            componentBundleVersion,
                            hosts,
                            bundleName);

                    // Merging runs only for the min variant and only after its copy reported
                    // success.
                    if (TextUtils.equals(bundleName, "index.android.smallest.jsbundle") && decompressResult) {
                        FetchUploadTask.mergeBundleByName(mContext, componentName);
                    }

                    // The first matching folder decides the result. If no folder matches, the loop
                    // ends and false is returned.
                    return decompressResult;
                }
            }
        } catch (Exception e) {
            // Any I/O or JSON failure is logged, and execution falls through to return false.
            RNUtils.log(e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean decompressResult) {
        // Always non-null, since every path of doInBackground returns a boolean.
        if (decompressResult) {
            mRNManager.startActivity(mContext);
        } else {
            Toast.makeText(mContext, "本地bundle不存在", Toast.LENGTH_SHORT).show();
        }
    }

}
