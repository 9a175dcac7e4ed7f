/*
 * Sets up Firebase Remote Config behind a lazily created shared instance. Callers get it with
 * getInstance and then call init. init loads in-app defaults from an XML resource, applies the
 * fetch settings and starts an asynchronous fetch-and-activate whose success is only logged.
 */
package com.quanevex.screen.recorder.application;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.quanevex.screen.recorder.R;

public class MyFirebase {

   private static MyFirebase instance = null;
   private Context context;

   /**
    * The context from the first call is kept; later calls return that same instance and ignore
    * their argument.
    */
   public static MyFirebase getInstance(Context context) {
      if (instance == null) {
         instance = new MyFirebase(context);
      }
      return instance;
   }

   public MyFirebase(Context context) {
      this.context = context;
   }

   public void init() {
      final FirebaseRemoteConfig firebaseRemoteConfig =
              FirebaseRemoteConfig.getInstance();
      // Within 3600 seconds of the last fetch, a new fetch returns cached values rather than going
      // to the network.
      FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
              .setDeveloperModeEnabled(false)
              .setMinimumFetchIntervalInSeconds(3600)
              .build();
      firebaseRemoteConfig.setDefaults(R.xml.remote_config);
      firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
      firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
         @Override
         public void onComplete(Task<Boolean> task) {
            if (task.isSuccessful()) {
               Log.d("zlh", "firebase init suc");
            }
         }
      });
   }

}
