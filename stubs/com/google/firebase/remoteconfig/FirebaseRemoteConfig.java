// Stand-in for Firebase Remote Config (not served here; stands in for the config server).
// Defaults come from an app XML resource; fetchAndActivate reads the "server" values from the
// file named by the system property "remote.config.file" (same <defaultsMap> format) and
// fails when there is none. Values are read and activated on the main looper.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import relax.sleep.relaxation.sleepingsounds.App;

public final class FirebaseRemoteConfig {

    public static final String CONFIG_FILE_PROPERTY = "remote.config.file";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Kept for the record: reading a local file costs nothing, so every fetch reads it. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Applied at once, so values read right after see the defaults. */
    public void setDefaultsAsync(int xmlResId) {
        XmlResourceParser parser = App.getAppContext().getResources().getXml(xmlResId);
        try {
            defaults.putAll(readDefaultsMap(parser));
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** Result: true when a fetched value differed from the active one and was activated. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String path = System.getProperty(CONFIG_FILE_PROPERTY);
            if (path == null) {
                source.setException(new IOException("System property " + CONFIG_FILE_PROPERTY + " is not set"));
                return;
            }
            File file = new File(path);
            if (!file.isFile()) {
                source.setException(new FileNotFoundException(path));
                return;
            }
            Map<String, String> fetched;
            try (InputStream in = new FileInputStream(file)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                fetched = readDefaultsMap(parser);
            } catch (XmlPullParserException | IOException e) {
                source.setException(e);
                return;
            }
            boolean changed = false;
            for (Map.Entry<String, String> entry : fetched.entrySet()) {
                if (!entry.getValue().equals(getString(entry.getKey()))) {
                    activated.put(entry.getKey(), entry.getValue());
                    changed = true;
                }
            }
            source.setResult(changed);
        });
        return source.getTask();
    }

    /** The active value: fetched, else default, else "". */
    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    private static Map<String, String> readDefaultsMap(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Map<String, String> values = new HashMap<>();
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if ("value".equals(parser.getName())) {
                    value = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                if (key != null) {
                    values.put(key, value != null ? value : "");
                }
                key = null;
                value = null;
            }
        }
        return values;
    }
}
