/*
 * A lazily created singleton around Firebase Remote Config. init applies the fetch settings and
 * in-app defaults, then, when given an activity, fetches and activates remote values. getInteger
 * and getString read the active values. They fall back when the key is empty, when init has not
 * run, or when reading fails, so calls made before init return the fallbacks.
 */
package com.bradalio.newvideo.creator.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.bradalio.newvideo.creator.R;

public class FirebaseConfig {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static FirebaseConfig instance = null;

    private FirebaseConfig() {
    }

    public static FirebaseConfig getInstance() {

        // Created on first call; the synchronized re-check stops two threads that both saw null
        // from each constructing an instance.
        if (instance == null) {
            synchronized (FirebaseConfig.class) {
                if (instance == null)
                    instance = new FirebaseConfig();
            }
        }
        return instance;
    }

    private void fetchConfig(Activity context) {
        try {
            mFirebaseRemoteConfig
                    .fetchAndActivate()
                    .addOnCompleteListener(context, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            task.isSuccessful();
                            try {
                                getRateData((Context) context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRateData(Context context) {
    }

    private void initFirebaseRomote() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A cached fetch is reused for up to 86400 seconds (24 hours), so remote changes can take
        // up to a day to arrive.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(86400)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Values from R.xml.remote_config_defaults apply to keys that have never been fetched.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void init(Activity activity) {
        try {
            initFirebaseRomote();
            if (activity != null)
                fetchConfig(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getInteger(String key, int defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            if (mFirebaseRemoteConfig != null) {
                try {
                    // The value is read as a string and parsed; an empty or non-numeric value such
                    // as "abc" throws, and the exception is swallowed so defaultValue is returned.
                    return Integer.valueOf(mFirebaseRemoteConfig.getString(key));

                } catch (Exception e) {

                }
            }
        }
        return defaultValue;
    }

    public String getString(String key) {
        // Stays "" for an empty key, before init, or on error; AdConstant treats that as "not
        // configured" and uses its defaults.
        String result = "";
        if (!TextUtils.isEmpty(key)) {
            if (mFirebaseRemoteConfig != null) {
                try {
                    result = mFirebaseRemoteConfig.getString(key);
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

}
