/*
 * Bottom-anchored dialog offering three output heights, 720, 480 and 360, and reporting the chosen
 * value through IQuality. The layout is inflated in onCreate, and show slides the content up from
 * 250dp below.
 */
package com.bradalio.newvideo.creator.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bradalio.newvideo.creator.R;

public class SaveQualityDialog extends Dialog {
    TextView quality_one;
    TextView quality_three;
    TextView quality_two;
    /**
     * Keeps the last chosen value and starts at 720 until an option is tapped.
     */
    int quality = 720;
    private IQuality iQuality;
    private View content;
    private int height;

    public void setIQuality(IQuality iQuality) {
        this.iQuality = iQuality;
    }

    public SaveQualityDialog(Context context, IQuality iQuality) {
        super(context, R.style.DialogTheme);
        // Converted once to pixels and used only as the starting offset of the slide-in animation.
        this.height = (int) ScreenInfoUtil.dp2px(context, 250.0f);
        this.iQuality = iQuality;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        this.content = View.inflate(getContext(), R.layout.v_layout_quality_dialog, null);
        setContentView(this.content);
        this.quality_one = (TextView) findViewById(R.id.quality_one);
        this.quality_one.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SaveQualityDialog.this.quality = 720;
                // The dialog is dismissed before the callback runs, and a null callback only
                // closes the dialog.
                SaveQualityDialog.this.dismiss();
                if (SaveQualityDialog.this.iQuality != null) {
                    SaveQualityDialog.this.iQuality.quality(SaveQualityDialog.this.quality);
                }
            }
        });
        this.quality_two = (TextView) findViewById(R.id.quality_two);
        this.quality_two.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SaveQualityDialog.this.quality = 480;
                SaveQualityDialog.this.dismiss();
                if (SaveQualityDialog.this.iQuality != null) {
                    SaveQualityDialog.this.iQuality.quality(SaveQualityDialog.this.quality);
                }
            }
        });
        this.quality_three = (TextView) findViewById(R.id.quality_three);
        this.quality_three.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SaveQualityDialog.this.quality = 360;
                SaveQualityDialog.this.dismiss();
                if (SaveQualityDialog.this.iQuality != null) {
                    SaveQualityDialog.this.iQuality.quality(SaveQualityDialog.this.quality);
                }
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A width of -1 is MATCH_PARENT and gravity 80 is Gravity.BOTTOM, so the sheet spans the
        // screen width at the bottom and dims the content behind it to 80%.
        params.width = -1;
        params.dimAmount = 0.8f;
        window.setGravity(80);
        window.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    public void show() {
        // On the first show, super.show runs onCreate, so content is set before the check below.
        super.show();
        if (this.content != null) {
            // Moves from y = height down to 0 in 300 ms.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, (float) this.height, 0.0f);
            this.content.setAnimation(animation);
            animation.setDuration(300);
            animation.start();
        }
    }

    public interface IQuality {
        void quality(int i);
    }
}
