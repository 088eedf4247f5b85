package com.mitetia.sdk.common.configuration;

import android.app.Application;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the configuration JSON from the app's assets or from a string.
 */
public class ConfigurationLoader {

    /** The app's default configuration file, in its assets. */
    public static final String DEFAULT_CONFIG_FILE = "foresee_configuration.json";

    /**
     * The smallest JSON that passes isValid. clientId only has to be non-null, and an empty
     * measures list has no sid to check.
     */
    private static final String CONFIG_WITHOUT_MEASURES = "{\"clientId\":\"\",\"measures\":[]}";

    /**
     * Created with the class, so getInstance needs no locking. The one Gson is shared by every
     * load.
     */
    private static final ConfigurationLoader instance = new ConfigurationLoader();

    private final Gson gson = new Gson();

    public static ConfigurationLoader getInstance() {
        return instance;
    }

    /** The default file; null when it is missing or invalid. */
    public Configuration loadFromConfigFile(Application application) {
        try {
            return loadFromConfigFile(application, DEFAULT_CONFIG_FILE);
        } catch (IOException | RuntimeException e) {
            Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.CONFIG, "Cannot load " + DEFAULT_CONFIG_FILE + ": " + e);
            return null;
        }
    }

    /**
     * The named file in the app's assets; null when it is not a valid configuration.
     *
     * @throws IOException when the file is missing
     * @throws JsonSyntaxException when it is malformed
     */
    public Configuration loadFromConfigFile(Application application, String path) throws IOException {
        InputStream in = null;
        try {
            in = application.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at -1, the end of the stream. read with a non-empty buffer blocks rather than
            // return 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever the platform default charset is.
            return loadFromJSON(out.toString("UTF-8"));
        } finally {
            // Runs on every path. If open failed, in is still null, and closeResource skips it.
            Util.closeResource(in);
        }
    }

    /**
     * @return the configuration, or null when the JSON is empty or not a valid configuration
     * @throws JsonSyntaxException when the JSON is malformed
     */
    public Configuration loadFromJSON(String json) {
        // Gson returns null for empty input, which the null check below turns into an invalid
        // configuration.
        Configuration config = gson.fromJson(json, Configuration.class);
        if (config == null || !config.isValid()) {
            Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.CONFIG, "Invalid configuration");
            return null;
        }
        return config;
    }

    /** A valid configuration with no measures. */
    public Configuration loadWithoutMeasures() {
        // Not null, since this fixed JSON passes isValid.
        return loadFromJSON(CONFIG_WITHOUT_MEASURES);
    }
}
