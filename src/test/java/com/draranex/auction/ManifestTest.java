package com.draranex.auction;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
  /**
   * Robolectric reads the manifest and resources of the build under test, so these values must
   * match that build.
   */
  @Test public void readsTheManifestAndTheResources() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals("com.draranex.auction", context.getPackageName());
    assertEquals("易诚拍", context.getString(R.string.app_name));
    ApplicationInfo info = context.getPackageManager()
        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    // metaData is filled only because GET_META_DATA is passed.
    assertEquals("DEV", info.metaData.getString("BUILD_TYPE"));
  }
}
