/*
 * Wraps a PackageInfo to read an installed app's name, version, icon, APK path, system status, and
 * signing certificates with their SHA-1 digests. The PackageManager is held statically and must be
 * supplied through init before find, getAll, getAppName or getAppIcon, all of which use it.
 * Certificate bytes go from Signature to X.509 Certificate to an uppercase hex SHA-1.
 */
package com.lanvitor.android.utils.useragent;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AppPackageInfo {

    /**
     * Source-retained marker for arguments passed as PackageManager flags; it declares no
     * elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PackageInfoFlags {
    }

    private final PackageInfo mPackageInfo;

    private static final String HEX_CHARS = "0123456789ABCDEF";

    private static PackageManager sPackageManager;

    public static void init(PackageManager packageManager) {
        sPackageManager = packageManager;
    }

    public static AppPackageInfo find(String packageName) {
        return find(packageName, 0);
    }

    /**
     * Any failure, such as an unknown package name, is caught and returned as null, so callers
     * must check the result.
     */
    public static AppPackageInfo find(String packageName, @PackageInfoFlags int flags) {
        try {
            PackageInfo packageInfo = sPackageManager.getPackageInfo(packageName, flags);
            return new AppPackageInfo(packageInfo);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<AppPackageInfo> getAll(@PackageInfoFlags int flags) {
        List<PackageInfo> packages = sPackageManager.getInstalledPackages(flags);
        // A null or empty result from the platform becomes an immutable empty list.
        if (packages == null || packages.size() == 0) {
            return Collections.emptyList();
        }
        List<AppPackageInfo> infos = new ArrayList<>(packages.size());
        for (PackageInfo packageInfo : packages) {
            infos.add(new AppPackageInfo(packageInfo));
        }
        return infos;
    }

    private static Certificate getCertificate(Signature signature) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return certificateFactory.generateCertificate(
                new ByteArrayInputStream(signature.toByteArray()));
    }

    private static String getCertificateSha1(Certificate certificate) {
        try {
            MessageDigest sha1MessageDigest = MessageDigest.getInstance("SHA1");
            byte[] encoded = certificate.getEncoded();
            return toHexString(sha1MessageDigest.digest(encoded));
        } catch (Exception e) {
            // Checked failures are rethrown unchecked, so getCertsSha1 can throw.
            throw new RuntimeException(e);
        }
    }

    private static String toHexString(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            // Writes the high nibble, then the low nibble, two characters per byte: 0x3A gives
            // "3A", and -1 gives "FF" because the mask drops the sign-extended bits.
            sb.append(HEX_CHARS.charAt((b & 0xf0) >> 4));
            sb.append(HEX_CHARS.charAt((b & 0x0f)));
        }
        return sb.toString();
    }

    public AppPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    public String getPackageName() {
        return mPackageInfo.packageName;
    }

    public CharSequence getAppName() {
        return sPackageManager.getApplicationLabel(mPackageInfo.applicationInfo);
    }

    public int getAppVersionCode() {
        return mPackageInfo.versionCode;
    }

    public String getAppVersionName() {
        return mPackageInfo.versionName;
    }

    public Drawable getAppIcon() {
        return mPackageInfo.applicationInfo.loadIcon(sPackageManager);
    }

    public String getApkPath() {
        return mPackageInfo.applicationInfo.sourceDir;
    }

    public boolean isSystemApp() {
        // Apps flagged as system apps, or as updates to a system app, both count.
        return (mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public List<Certificate> getCertificates() {
        // With flags 0, as find(name) passes, signatures are not requested, so this yields an
        // empty list.
        Signature[] signatures = mPackageInfo.signatures;
        if (signatures == null || signatures.length == 0) {
            return Collections.emptyList();
        }
        List<Certificate> certificates = new ArrayList<>(signatures.length);
        for (Signature signature : signatures) {
            try {
                certificates.add(getCertificate(signature));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }
        return certificates;
    }

    public List<String> getCertsSha1() {
        List<Certificate> certificates = getCertificates();
        List<String> certsSha1 = new ArrayList<>(certificates.size());
        for (Certificate certificate : certificates) {
            // Each digest is 40 uppercase hex characters, one per certificate, in the same order.
            certsSha1.add(getCertificateSha1(certificate));
        }
        return certsSha1;
    }
}
