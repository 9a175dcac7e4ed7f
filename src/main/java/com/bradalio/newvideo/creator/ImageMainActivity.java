/*
 * Single-image editor. It loads the image chosen in the media picker and lets the user crop,
 * rotate, draw on it, and add text and sticker layers. On save it flattens everything into a JPEG
 * and opens the share screen. The working image lives in the bitmap field, and crop, rotate and
 * brush each replace it. Text and stickers stay on the sticker canvas as layers registered with
 * the shared sticker manager until save. Crop, brush and sticker tools appear as overlay views.
 * Back first closes an open overlay, and only then asks whether to leave.
 */
package com.bradalio.newvideo.creator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.editor.effect.cut.save.ImageShareActivity;
import com.bradalio.newvideo.creator.ad.AdConstant;
import com.bradalio.newvideo.creator.adapter.ImageMainFuncAdapter;
import com.bradalio.newvideo.creator.brush.ScrawlView;
import com.bradalio.newvideo.creator.crop.CropView;
import com.bradalio.newvideo.creator.crop.ImageCropView;
import com.bradalio.newvideo.creator.draft.ExitDialog;
import com.bradalio.newvideo.creator.element.MvStickerRes;
import com.bradalio.newvideo.creator.element.MvVideoImage;
import com.bradalio.newvideo.creator.element.MvVideoSticker;
import com.bradalio.newvideo.creator.gif.MvGifStickerCanvasView;
import com.bradalio.newvideo.creator.lib.resource.MvFontManager;
import com.bradalio.newvideo.creator.lib.resource.MvFontRes;
import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;
import com.bradalio.newvideo.creator.lib.text.MvAndroidBug5497Workaround;
import com.bradalio.newvideo.creator.lib.text.MvInstaTextView3;
import com.bradalio.newvideo.creator.material.MaterialActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;
import com.bradalio.newvideo.creator.utils.BitmapUtils;
import com.bradalio.newvideo.creator.utils.LogVideo;
import com.bradalio.newvideo.creator.utils.MvStickerControl;
import com.bradalio.newvideo.creator.utils.MvVideoStickerManager;
import com.bradalio.newvideo.creator.utils.PointEventUtil;
import com.bradalio.newvideo.creator.utils.SaveToSDNew;
import com.bradalio.newvideo.creator.utils.ScreenInfoUtil;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;
import com.bradalio.newvideo.creator.view.VideoStickerBar;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageMainActivity extends BaseActivity implements MvInstaTextView3.FinishAddTextCall, CropView.CropListener, VideoStickerBar.StickerBarListener {
    private ConstraintLayout bottomParent;
    private FrameLayout full;
    private MvInstaTextView3 instaTextView3;
    private MvGifStickerCanvasView stickerCanvasView;
    private MvStickerControl stickerControl;
    private MvVideoStickerManager videoStickerManager;
    private ImageCropView cropView;
    private ImageView imageView;
    /**
     * Cumulative rotation in degrees, stepped by 90; it resets to 0 once it reaches 360, before
     * the next step is added, so it runs 90, 180, 270, 360, 90.
     */
    private float rotation;
    private ContentLoadingProgressBar progressBar;
    /**
     * Working image that crop, rotate and brush replace in turn and that save draws first. It
     * stays null until the decode posted by checkMedia runs, and tools that need it return early
     * while it is null.
     */
    private Bitmap bitmap;
    private ScrawlView scrawlView;
    private View save;
    /**
     * Interstitial shown when the user confirms leaving; it stays null unless initBackAd found the
     * remote switch on and a non-empty unit id.
     */
    InterstitialAd backAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_main);
        bottomParent = findViewById(R.id.b_indi);
        progressBar = findViewById(R.id.image_main_progress);
        // The spinner starts hidden and is shown only while a save is running.
        progressBar.hide();
        full = findViewById(R.id.video_full_tool);
        // Setup errors are only logged; if doOnCreate throws, the EventBus registration after it
        // is skipped as well.
        try {
            doOnCreate();
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PointEventUtil.pointItemEvent(ImageMainActivity.this,"CommonRate","Edit2Share","edit");

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Builds the editor in a fixed order: fonts, keyboard workaround, buttons, tool list, sticker
     * canvas, exit ad, and last the image load, which may close the activity when nothing was
     * picked.
     */
    private void doOnCreate() {
        preOnCreate();
        MvAndroidBug5497Workaround.assistActivity(this);
        save=findViewById(R.id.save_btn);
        save.setOnClickListener((v) ->{
            // Disabled before saving so extra taps cannot start a second save; saveMethod turns it
            // back on along each of its exit paths.
            save.setEnabled(false);
            saveMethod();
        });

        findViewById(R.id.back_btn).setOnClickListener((v) -> {
            // backCheck closes an open crop, brush or sticker overlay and reports true; only with
            // no overlay open does the exit dialog appear.
            if(backCheck()){

            }else{
                new ExitDialog(new ExitDialog.IOP() {
                        @Override
                        public void sure() {
                            try{
                                // The ad is shown only if it has already finished loading; the
                                // activity finishes whether or not it was shown.
                                if(backAd!=null &&backAd.isLoaded()){
                                    backAd.show();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            finish();
                        }

                        @Override
                        public void cancel() {
                        }
                    },this).show();
            }
        });

        imageView = findViewById(R.id.image_view);
        RecyclerView recyclerView = findViewById(R.id.home_main_func);
        recyclerView.setLayoutManager(new LinearLayoutManager(ImageMainActivity.this,LinearLayoutManager.HORIZONTAL,false));
        // Each tap runs the matching tool and then records its name as an analytics event; any
        // other value does nothing.
        recyclerView.setAdapter(new ImageMainFuncAdapter((mainfunc -> {
            switch (mainfunc) {
                case CROP:
                    onCrop();
                    mPoint("crop");
                    break;
                case TEXT:
                    onText();
                    mPoint("text");
                    break;
                case BRUSH:
                    onBrush();
                    mPoint("brush");
                    break;
                case STICKER:
                    onSticker();
                    mPoint("sticker");
                    break;
                case ROTATE:
                    onRotate();
                    mPoint("rotate");
                    break;
                default:
                    break;
            }
        })));
        initStickerCanvas();
        initBackAd();
        // checkMedia comes last: its pixel decode is posted to run after layout, and it finishes
        // the activity when no image was picked.
        checkMedia();
    }

    /**
     * Loads the font list before the text tool is used, so that tool can open on its first tap;
     * failures are only logged.
     */
    private void preOnCreate() {
        try{
            tfList();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Preloads the exit interstitial only when the remote switch allows it and a unit id is
     * configured; otherwise backAd stays null and confirming exit just finishes.
     */
    private void initBackAd() {
        String backInterAd= AdConstant.getBackInterAd();
        if(AdConstant.showBackAd()&&!TextUtils.isEmpty(backInterAd)){
            backAd = new InterstitialAd(this);
            backAd.setAdUnitId(backInterAd);
            backAd.loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * Flattens the image and its overlay layers into one bitmap as wide as the screen and saves it
     * as a JPEG, passing the app name to the saver. It then opens the share screen with the saved
     * path. The save button is re-enabled on the null-image return, on success and on error.
     */
    private void saveMethod(){
        if(bitmap==null){
            save.setEnabled(true);
            return;
        }
        progressBar.show();
        float screenW=ScreenInfoUtil.screenWidth(ImageMainActivity.this);
        // Scale maps the image width onto the screen width, and the height follows it: a 540x800
        // image on a 1080-pixel screen gets scale 2 and a 1080x1600 canvas.
        float scale =screenW/bitmap.getWidth();
        Bitmap bitmap2 = Bitmap.createBitmap((int) screenW
                , (int) (bitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap2);

        Matrix matrix = new Matrix();
        matrix.setScale(scale,scale);
        canvas.drawBitmap(bitmap, matrix, new Paint());
        // Text and sticker layers arrive as one bitmap from the canvas view. It gets its own scale
        // to the screen width so it lines up with the image, and it is skipped if missing or
        // recycled.
        Bitmap viewBitmap = stickerCanvasView.getResultBitmap();
        if(viewBitmap != null && !viewBitmap.isRecycled()){
            float scale2 = screenW/viewBitmap.getWidth();

            matrix.setScale(scale2,scale2);
            Paint p=new Paint();
            p.setColor(Color.BLUE);
            canvas.drawBitmap(viewBitmap, matrix, p);
        }
        // Both callbacks hide the spinner and re-enable save; success hands the file path to the
        // share screen under the ShareBmpPath extra.
        SaveToSDNew.saveImage(ImageMainActivity.this, bitmap2, getString(R.string.app_name), Bitmap.CompressFormat.JPEG, new SaveToSDNew.SaveDoneListener() {
            @Override
            public void onSaveDone(String imagePath, Uri imageUri) {
                progressBar.hide();
                Intent intent=new Intent(ImageMainActivity.this,ImageShareActivity.class);
                intent.putExtra("ShareBmpPath",imagePath);
                ImageMainActivity.this.startActivity(intent);
                save.setEnabled(true);
            }

            @Override
            public void onSavingException(Exception e) {
                progressBar.hide();
                ToastUtils.showShort("Save Error");
                LogUtils.e(e.getMessage());
                save.setEnabled(true);
            }
        });
    }


    /**
     * Connects the sticker canvas, its controller and the shared sticker manager. It then points
     * the text editor's preview at the same canvas and registers it for the controller's sticker
     * state callbacks. Finished text is routed back to this activity.
     */
    private void initStickerCanvas(){
        stickerCanvasView = findViewById(R.id.sticker_canvas);
        stickerControl = new MvStickerControl(stickerCanvasView);
        videoStickerManager =  MvVideoStickerManager.getInstance();
        stickerControl.setStickerManager(videoStickerManager );
        instaTextView3 = findViewById(R.id.insta_text_view);
        instaTextView3.getShowTextView().setStickerCanvasView(stickerCanvasView);
        stickerControl.addStickerStateCallSpreader(instaTextView3.getShowTextView());
        instaTextView3.setFinishAddTextCall(this);
    }

    private void checkMedia() {
        // The picked image is read from the picker's static field; without one the activity shows
        // a toast and closes.
        if (MediaPickerActivity.singeMedia != null) {

            String path = MediaPickerActivity.singeMedia.getData();
            BitmapFactory.Options option = new BitmapFactory.Options();
            // The first decode reads only the dimensions, used to set the image view's aspect
            // ratio before any pixels are loaded.
            option.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(path,option);
            option.inJustDecodeBounds=false;
            ConstraintLayout.LayoutParams linearLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // A 4000x3000 photo gives the ratio 4000:3000, so the view takes that shape within its
            // constraints.
            linearLayoutParams.dimensionRatio = option.outWidth + ":" + option.outHeight;
            imageView.requestLayout();
            // Posted so the view has been laid out and its width is known when the sample size is
            // chosen.
            imageView.post(() -> {
                int parentLen = imageView.getWidth();
                int scale;
                // Scale is the whole number of times the image width exceeds the view width, or 1
                // when the image is no wider than the view.
                if (option.outWidth > parentLen) {
                    scale=(int)((option.outWidth*1.f/parentLen));
                } else {
                    scale = 1;
                }
                // Odd scales are raised to the next even value and even ones kept. 3000 pixels
                // wide into a 1080-pixel view gives scale 2 and sample size 2; 3500 gives 3 and
                // sample size 4; an image that fits gives 1 and sample size 2.
                option.inSampleSize = (scale % 2) + scale;
                bitmap = BitmapFactory.decodeFile(path, option);
                imageView.setImageBitmap(bitmap);
            });

        } else {
            Toast.makeText(this, "please select Image", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    @Override
    public void finishAddText(MvSticker sticker) {
        if(sticker!=null){
            textItem(sticker);
        }
    }
    /**
     * Registers new text as a text-type layer with no resource in the sticker manager, selects it,
     * and adds its rendered bitmap to the controller.
     */
    private void textItem(MvSticker sticker){
        MvVideoSticker stickerLayer = new MvVideoSticker();
        stickerLayer.StickerID =  sticker.stickerId;
        stickerLayer.stickerType = MvVideoSticker.Type_Text;
        stickerLayer.stickerRes = null;
            stickerLayer.sticker = sticker;
        videoStickerManager.add(stickerLayer);
        if(stickerControl != null){
            stickerControl.setCurSelSticker(sticker);
            Bitmap bitmap = sticker.getBitmap();
            if(bitmap!=null){
                stickerControl.addStickerBitmap(bitmap);
            }
        }
    }

    @Override
    public void finishEditText(MvSticker sticker) {
        if(videoStickerManager!=null&&sticker!=null){
            MvVideoSticker stickerLayer=videoStickerManager.getStickerById(sticker.stickerId);
            if(stickerLayer!=null){
                stickerLayer.isNeedReCropIcon=true;
            }
            if(stickerControl!=null){
                stickerControl.cleanStickerBitmap();
                Bitmap bitmap = sticker.getBitmap();
                if(bitmap!=null){
                    stickerControl.addStickerBitmap(bitmap);
                }
                stickerControl.setCurSelSticker(sticker);
            }
        }
    }


    /**
     * Collects every non-null typeface from the font manager and hands the list to the text view
     * as a static list. If any font lookup throws, the exception is swallowed and the list is not
     * set.
     */
    private void tfList(){
        List<Typeface> tfList = new LinkedList<>();
        try{
            MvFontManager font=new MvFontManager(this);
            int fontCount = font.getCount();
            for(int i= 0;i<fontCount;i++){
                MvFontRes res = font.getRes(i);
                if(res.getFontTypeface(getApplicationContext())!=null) {
                    tfList.add(res.getFontTypeface(getApplicationContext()));
                }
            }
            MvInstaTextView3.setTfList(tfList);
        }catch (Exception ex){

        }

    }
    /**
     * Analytics failures are logged and never interrupt the tool that was tapped.
     */
    public void mPoint(String type){
        try{
            PointEventUtil.pointItemEvent(ImageMainActivity.this,"MainFunc","MainFunc",type);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    private VideoStickerBar stickerView;
    /**
     * Returns if the bar is already attached, so repeated taps do not stack bars; a null or
     * detached bar is replaced by a new one.
     */
    public void onSticker() {
        if(stickerView!=null&& stickerView.getParent()!=null){
            return ;
        }
        stickerView = new VideoStickerBar(this);
        stickerView.setListener(this);
        // The bar is added first, so the set cloned from the parent holds it and pins it below
        // the function list.
        stickerView.setId(View.generateViewId());
        bottomParent.addView(stickerView,new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintSet.WRAP_CONTENT));
        ConstraintSet constraintSet=new ConstraintSet();
        constraintSet.clone(bottomParent);
        constraintSet.connect(stickerView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM);
        constraintSet.connect(stickerView.getId(),ConstraintSet.TOP,R.id.home_main_func,ConstraintSet.BOTTOM);
        constraintSet.applyTo(bottomParent);
    }

    public void onRotate() {
        if(bitmap==null){
            return;
        }
        // Swaps the aspect ratio's two parts, so 4000:3000 becomes 3000:4000; a ratio that does
        // not split into exactly two parts is left alone.
        ConstraintLayout.LayoutParams linearLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        String dimensionR = linearLayoutParams.dimensionRatio;
        if(dimensionR!=null){
            String[] splitD = dimensionR.split(":");
            if(splitD.length==2){
                linearLayoutParams.dimensionRatio=splitD[1]+":"+splitD[0];
                imageView.requestLayout();
            }
        }
        if(rotation>=360){
            rotation=0;
        }
        rotation+=90.f;
        // The matrix turns the image 90 degrees about its center, and createBitmap sizes the
        // result to the rotated bounds. A 4000x3000 bitmap thus becomes 3000x4000 and replaces the
        // working image.
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
        Matrix m = new Matrix();
        m.postRotate(90, w / 2f, h / 2f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        imageView.setImageBitmap(bitmap);
    }

    public void onCrop() {
        if(bitmap==null){
            return;
        }
        // The crop view is created once and reused until backCheck or cropDispose clears it. Its
        // listener replaces the working image with the crop and resets the view's aspect ratio to
        // the crop's size.
        if(cropView==null){
            cropView = new ImageCropView(this);
            cropView.setListener(new ImageCropView.CropListener() {
                @Override
                public void onCrop(Bitmap bitmap1) {
                    bitmap=bitmap1;
                    ConstraintLayout.LayoutParams linearLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    linearLayoutParams.dimensionRatio=bitmap1.getWidth()+":"+bitmap1.getHeight();
                    imageView.requestLayout();
                    imageView.setImageBitmap(bitmap1);
                }
                @Override
                public void cropDispose() {
                }
            });
        }
        // Loads the current image into the crop view, then attaches it over the editor after the
        // next layout pass; if the overlay container has no height by then, nothing is attached.
        cropView.play(bitmap);
        if(full!=null) {
            full.post(() -> {
                if (full.getHeight() > 0) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.BOTTOM;
                    full.addView(cropView, layoutParams);
                }
            });
        }
    }

    public void onText() {
        // Opens the text editor only when fonts are loaded; otherwise this tap just loads them,
        // and a later tap opens the editor.
        if(instaTextView3!=null&&MvInstaTextView3.getTfList()!=null&&MvInstaTextView3.getTfList().size()>0){
            instaTextView3.addText();
        }else {
            tfList();
        }
    }

    public void onBrush() {
        if(bitmap==null){
            return;
        }
        // A new brush view is built whenever the previous one was closed or applied, since both
        // callbacks clear the field; applying replaces the working image with the drawn result.
        if(scrawlView==null){
            scrawlView=new ScrawlView(this);
            scrawlView.setListener(new ScrawlView.ScrawlOnClickListener() {
                @Override
                public void onClose() {
                    scrawlView=null;
                }

                @Override
                public void onEntry(Bitmap bitmap1) {
                    bitmap=bitmap1;
                    imageView.setImageBitmap(bitmap);
                    scrawlView=null;
                }
            });
        }

        scrawlView.setBitmap(bitmap);
        if(full!=null) {
            full.post(() -> {
                if (full.getHeight() > 0) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.BOTTOM;
                    full.addView(scrawlView, layoutParams);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
        LogVideo.logE("onDestroy","Main onDestroy");
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as the back button: close an open overlay first, else
        // ask before leaving. Returning true stops the system from finishing the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(backCheck()){

            }else {
                new ExitDialog(new ExitDialog.IOP() {
                    @Override
                    public void sure() {
                        try{
                            if(backAd!=null &&backAd.isLoaded()){
                                backAd.show();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void cancel() {

                    }
                },this).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes at most one overlay per call, checking crop first, then brush, then the sticker bar.
     * Each one is disposed and its field cleared, so the next use builds a new view.
     */
    private boolean backCheck(){
        if(cropView!=null&&cropView.getParent()!=null){
            cropView.dispose();
            cropView=null;
            return true;
        }
        if(scrawlView!=null&&scrawlView.getParent()!=null){
            scrawlView.dispose();
            scrawlView=null;
            return true;
        }
        if(stickerView!=null&&stickerView.getParent()!=null){
            stickerView.dispose();
            stickerView=null;
            return true;
        }
        return false;
    }

    @Override
    public void cropDispose() {
        cropView=null;
    }

    @Override
    public void onStickerSoreClick() {

    }

    @Override
    public void onStickerStore() {
        // Opens the material screen on its first page.
        startActivity(new Intent(this, MaterialActivity.class).putExtra("material_page",0));
    }

    @Override
    public void onStickerGone() {
        // Clears the bar reference when it hides, so onSticker builds a new one next time.
        stickerView=null;
    }

    @Override
    public void onStickerItemClicked(MvBaseRes res, int itemPos, MvVideoImage videoImage) {
        // Only sticker resources are handled. The image comes from the app assets or from storage
        // depending on the resource's location type, and a missing or recycled bitmap ends the
        // call.
        if(!(res instanceof MvStickerRes)){
            return;
        }
        MvStickerRes stickerRes = (MvStickerRes)res;
        Bitmap bitmap;
        if(stickerRes.getImageType()== MvBaseRes.LocationType.ASSERT){
            bitmap = BitmapUtils.getImageFromAssetsFile(getResources(), stickerRes.getImageFileName());
        }else{
            bitmap = BitmapUtils.getImageFromSDFile(this,stickerRes.getImageFileName());
        }
        if(bitmap == null || bitmap.isRecycled())
            return;
        if(stickerControl != null&&videoStickerManager!=null) {
            MvSticker sticker=null;
            // With a stored video image, the sticker is placed using its saved surface size and
            // the resource's translation, rotation and scale; otherwise it is fitted to the
            // current image view size.
            if(videoImage!=null){
                sticker = stickerControl.addSticker(bitmap, (int) videoImage.storeSurfaceW, (int) videoImage.storeSurfaceH
                        ,stickerRes.trans,stickerRes.rotate,stickerRes.scale);
            }else{
                sticker = stickerControl.addSticker(bitmap,imageView.getWidth(),imageView.getHeight());
            }
            // Only stickers given a positive id are registered as layers and selected.
            if(sticker != null&&videoStickerManager!=null && sticker.stickerId > 0) {
                MvVideoSticker videoSticker=new MvVideoSticker();
                videoSticker.StickerID=sticker.stickerId;
                videoSticker.stickerRes=stickerRes;
                videoSticker.sticker=sticker;
                videoStickerManager.add(videoSticker);
                stickerControl.setCurSelSticker(sticker);
            }
            // An item position of -1 skips the analytics event for the sticker's group.
            if(itemPos != -1) {
                // 统计 point 事件
                try{
                    PointEventUtil.pointItemEvent(ImageMainActivity.this,"MainFunc","STICKER",stickerRes.getGroup_name());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
