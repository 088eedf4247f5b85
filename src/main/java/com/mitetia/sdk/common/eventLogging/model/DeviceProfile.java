/*
 * Keeps a single shared map of device facts that every IngestionPayload serializes as its device
 * profile. Instance creates it lazily with product type, device type and the timezone in minutes.
 * initializeContextualProperties then adds app and device details, writing into that same static
 * instance, so all payloads see the values from the most recent call.
 */
package com.mitetia.sdk.common.eventLogging.model;

import android.content.Context;

import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.provider.ServiceProviderFactory;
import com.mitetia.sdk.common.utils.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * @propertyDeviceProfile Model The DeviceProfle object provides a structured way of assembling
 * device related information under one object in an event payload
 */
public class DeviceProfile extends HashMap<String, Object> {

    private static DeviceProfile instance = null;

    /**
     * Later calls return the stored map unchanged; the three fixed entries are set only when it is
     * first created.
     */
    public static DeviceProfile Instance() {
        if (instance == null) {
            instance = new DeviceProfile();

            instance.put(IngestionKeys.keyProductType, "in-app");
            instance.put(IngestionKeys.keyDeviceType, "mobile");
            instance.put(IngestionKeys.keyTimeZone, TimeZone.getDefault().getRawOffset() / (60 * 1000));
        }
        return instance;
    }

    /**
     * Browser version and the app build and version names are always written; the remaining keys
     * are written only when the configuration is not a ConfigurationStub.
     */
    void initializeContextualProperties(Context context, IConfiguration sdkConfiguration) {
        //context
        instance.put(IngestionKeys.keyBrowserVersion, Util.parseBrowserVersion(Util.getUserAgent(context)));
        instance.put(IngestionKeys.keyClientBuildNumber, Util.getAppBuildVersion(context));
        instance.put(IngestionKeys.keyClientVersion, Util.getAppVersionName(context));

        if (!(sdkConfiguration instanceof ConfigurationStub)) {
            // Keys missing from the CPP map yield null, and that null is stored as the entry's
            // value.
            Map cpps = sdkConfiguration.getCpps();
            instance.put(IngestionKeys.keyScreenWidth, cpps.get("screen_width"));
            instance.put(IngestionKeys.keyScreenHeight, cpps.get("screen_height"));
            instance.put(IngestionKeys.keyBrandName, cpps.get("brand_name"));
            instance.put(IngestionKeys.keyModelName, cpps.get("model_name"));
            instance.put(IngestionKeys.keyResolutionWidth, cpps.get("resolution_width"));
            instance.put(IngestionKeys.keyResolutionHeight, cpps.get("resolution_height"));
            instance.put(IngestionKeys.keyBrowserName, "AppleWebKit");
            instance.put(IngestionKeys.keyOs, cpps.get("os"));
            instance.put(IngestionKeys.keyOsVersion, cpps.get("os_version"));

            instance.put(IngestionKeys.keySdkVersion, "5.0.0");

            instance.put(IngestionKeys.keyDualOrientation, true);
            // Needs a tracking context provider; IngestionPayload checks that one exists before it
            // calls here.
            instance.put(IngestionKeys.keyIsTablet, ServiceProviderFactory.getTrackingContextServiceProvider().getIsTablet());

            // Language and country come from the default locale at call time, for example en and
            // US.
            instance.put(IngestionKeys.keyLanguage, Locale.getDefault().getLanguage());
            instance.put(IngestionKeys.keyLocale, Locale.getDefault().getCountry());

            instance.put(IngestionKeys.keyPointingMethod, "touchscreen");

            instance.put(IngestionKeys.keyUserAgentString, Util.getUserAgent(context));
        }
    }
}
