/*
 * Declares an empty utility class with no fields or methods.
 */
package com.lanvitor.android.androiddemo.utils;

public class DeviceUtil {
}
