// Stand-in for Firebase Remote Config (firebase-config), which no registry here serves: values
// are the defaults of the XML resource given to setDefaults; nothing is ever fetched.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Nothing is fetched, so the settings change nothing. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaultsAsync(int resourceId) {
        setDefaults(resourceId);
    }

    /**
     * Reads a {@code <defaultsMap>} of {@code <entry><key>..</key><value>..</value></entry>} from
     * the app's XML resource; these replace any earlier defaults.
     */
    public void setDefaults(int resourceId) {
        Map<String, String> map = new HashMap<>();
        XmlResourceParser parser = Utils.getApp().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            map.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("bad remote config defaults " + resourceId, e);
        } finally {
            parser.close();
        }
        defaults = map;
    }

    /**
     * There is no server: the task is complete at once and activates nothing (result false).
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The default for the key, or "" when it has none. */
    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
