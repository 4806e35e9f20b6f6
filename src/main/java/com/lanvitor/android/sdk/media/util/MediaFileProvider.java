package com.lanvitor.android.sdk.media.util;

import androidx.core.content.FileProvider;

/**
 * The picker's and camera's file provider (authority <package>.media.fileprovider); a class of its
 * own so that the manifest can hold it beside the other SDKs' FileProviders.
 */
public class MediaFileProvider extends FileProvider {
}
