/*
 * Start screen. On creation it sets the old-user flag and initializes remote config, then wires
 * two buttons. The start button asks for storage read and write permission under request code 18.
 * It opens the media picker at once when the permission is already held, or later through
 * permissionGranted once it is granted. The drafts button opens the draft list.
 */
package com.bradalio.newvideo.creator;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bradalio.newvideo.creator.ad.FirebaseConfig;
import com.bradalio.newvideo.creator.draft.DraftActivity;
import com.bradalio.newvideo.creator.permission.PermissionsDispatcher;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.rate.RateUtils2;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;

public class HomeActivity extends BaseActivity implements PermissionsDispatcher.PermissionRquestListener {
    private PermissionsDispatcher mPermissionsDispatcher;
    private ImageView mainBg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        RateUtils2.setOldUserFlag(this);
        FirebaseConfig.getInstance().init(this);
        mainBg = findViewById(R.id.main_bg_home);
        mPermissionsDispatcher = new PermissionsDispatcher(HomeActivity.this);
        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener and permission list are set again on every tap, before the check,
                // so a grant reported back arrives with code 18.
                mPermissionsDispatcher.setPermissionRquestListener(HomeActivity.this);
                mPermissionsDispatcher.setPermissionStringArray(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , 18);
                // Without the permission, the prompt is shown and the picker waits for the
                // permissionGranted callback.
                if (!mPermissionsDispatcher.hasSelfPermissionsWithCheck()) {
                    mPermissionsDispatcher.showPermissionPrompt();
                    return;
                } else{
                    startActivity(new Intent(HomeActivity.this, MediaPickerActivity.class));
                }
            }
        });
        findViewById(R.id.draft_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this,DraftActivity.class));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The background image is loaded on resume and cleared in onStop, so its drawable is let
        // go while the screen is hidden.
        if(mainBg!=null)
            mainBg.setImageResource(R.mipmap.icon_main_app_bg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mainBg!=null)
            mainBg.setImageDrawable(null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogVideo.logE("onDestroy","onDestroy");
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Only code 18, the storage request from the start button, opens the picker; other codes
        // are ignored.
        if( requestCode==18){
            startActivity(new Intent(HomeActivity.this, MediaPickerActivity.class));
        }
    }
}
