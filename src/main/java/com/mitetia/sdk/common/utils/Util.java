package com.mitetia.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;

import java.io.Closeable;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    private static final Pattern WEBKIT_VERSION = Pattern.compile("AppleWebKit/([\\d.]+)");

    public static boolean checkClassExistence(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run here.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A new instance through the no-argument constructor, or null when it cannot be made. */
    public static Object createInstanceByClassName(String className) {
        try {
            // A missing class, no accessible no-argument constructor, or a constructor that throws
            // all give null. Errors such as ExceptionInInitializerError are not caught.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** The web view's user agent; the system http agent when no web view is installed. */
    public static String getUserAgent(Context context) {
        try {
            // Only a RuntimeException triggers the fallback, and the http.agent property may
            // itself be null.
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent");
        }
    }

    /** The AppleWebKit version in a user agent, e.g. "537.36"; null when there is none. */
    public static String parseBrowserVersion(String userAgent) {
        if (userAgent == null) {
            return null;
        }
        Matcher matcher = WEBKIT_VERSION.matcher(userAgent);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: only the basic package fields are needed. NameNotFoundException and any
            // other failure give null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppBuildVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** Closes the resource if there is one, ignoring errors. */
    public static void closeResource(Closeable resource) {
        if (resource != null) {
            try {
                // Only IOException is ignored; a RuntimeException from close still propagates.
                resource.close();
            } catch (IOException e) {
            }
        }
    }
}
