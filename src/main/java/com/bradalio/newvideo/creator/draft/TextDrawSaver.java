/*
 * Saves a text drawer's state into an Android Parcel and rebuilds it from one. writeToParcel
 * writes every field in a fixed order, and the Parcel constructor reads them back in that same
 * order. Bitmaps do not go into the parcel: the shader bitmap and each imager drawable are written
 * as JPEG files in a hidden folder under external storage, only their paths are parcelled, and the
 * reader decodes those files again. Emoji selections come from the shared
 * MvTextEmojiSelectedManager singleton on write and are added back to it on read. Context,
 * background bitmap, typeface and draw handler are not restored by unparcelling;
 * getDraftTextDrawer supplies them once a Context is available.
 */
package com.bradalio.newvideo.creator.draft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.lib.resource.MvTextBgJsonParse;
import com.bradalio.newvideo.creator.lib.resource.MvTextBgRes;
import com.bradalio.newvideo.creator.lib.resource.MvTextEmojiSelectedManager;
import com.bradalio.newvideo.creator.lib.text.MvDrawTextHandler;
import com.bradalio.newvideo.creator.lib.text.MvImager;
import com.bradalio.newvideo.creator.lib.text.MvTextDrawer;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Wraps one MvTextDrawer so it can travel through a Parcel, for example for saving a draft.
 */
public class TextDrawSaver implements Parcelable {

    /**
     * The drawer being saved, or the one rebuilt by the Parcel constructor. It may be null when
     * the public constructor is given null, in which case writeToParcel writes default values for
     * every field.
     */
    private MvTextDrawer textDrawer;

    public TextDrawSaver(MvTextDrawer textDrawer) {
        this.textDrawer = textDrawer;
    }

    /**
     * Finishes a drawer restored from a parcel by attaching the context and rebuilding the parts
     * that need it. If either the drawer or the context is null, the drawer is returned untouched,
     * which may be null.
     */
    public MvTextDrawer getDraftTextDrawer(Context context) {
        if (textDrawer != null && context != null) {
            textDrawer.context = context;
            // The resource from the parcel holds only a JSON path and an image file name;
            // CreateObjectFromJSON turns it into a loaded resource and may return null, which
            // skips the background step.
            textDrawer.mBackgroundRes = MvTextBgJsonParse.CreateObjectFromJSON(textDrawer.mBackgroundRes,
                    context);
            if (textDrawer.mBackgroundRes != null) {
                textDrawer.mBackgroundRes.setImageType(MvBaseRes.LocationType.ASSERT);
                textDrawer.mBackgroundRes.setContext(context);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), textDrawer.mBackgroundRes.getLocalImageBitmap());
                // The drawable is sized to the saved background image width and height, not to the
                // bitmap's own size.
                bitmapDrawable.setBounds(0, 0, textDrawer.mBgImageWidth, textDrawer.mBgImageHeight);
                textDrawer.setEditTextBackgroundDrawable(bitmapDrawable,textDrawer.mBackgroundRes,
                        textDrawer.mBgImageWidth,textDrawer.mBgImageHeight,textDrawer.mBgX,textDrawer.mBgY,
                        textDrawer.mBgW,textDrawer.mBgH);
            }
            textDrawer.createTypeface();
            // A new handler is bound to this drawer instance, since none is carried through the
            // parcel.
            textDrawer.drawHandler = new MvDrawTextHandler(textDrawer);
        }

        return textDrawer;
    }

    /**
     * Standard Parcelable factory; it delegates to the protected Parcel constructor.
     */
    public static final Creator<TextDrawSaver> CREATOR = new Creator<TextDrawSaver>() {
        @Override
        public TextDrawSaver createFromParcel(Parcel in) {
            return new TextDrawSaver(in);
        }

        @Override
        public TextDrawSaver[] newArray(int size) {
            return new TextDrawSaver[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each read takes the next value,
     * so one missing or extra read shifts every later field.
     */
    protected TextDrawSaver(Parcel in) {
        this.textDrawer = new MvTextDrawer();

        this.textDrawer.textAlign = in.readParcelable(MvTextDrawer.TEXTALIGN.class.getClassLoader());
        this.textDrawer.shadowAlign = in.readParcelable(MvTextDrawer.SHADOWALIGN.class.getClassLoader());
        this.textDrawer.underlinesStyle = in.readParcelable(MvTextDrawer.UNDERLINES_STYLE.class.getClassLoader());
        this.textDrawer.text = in.readString();
        this.textDrawer.color = in.readInt();

        // The saved color goes into the paint as well as the field, and then any shader bitmap is
        // attached to the same paint.
        this.textDrawer.paint.setColor(textDrawer.color);
        String shaderPath = in.readString();
        // The parcel holds a file path; if the file is absent or cannot be decoded, getBitmap
        // gives null and no shader is set.
        this.textDrawer.shaderBMP = getBitmap(shaderPath);
        if (this.textDrawer.shaderBMP != null && !this.textDrawer.shaderBMP.isRecycled()) {
            BitmapShader shader = new BitmapShader(this.textDrawer.shaderBMP, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            this.textDrawer.paint.setShader(shader);
        }

        this.textDrawer.rect = in.readParcelable(Rect.class.getClassLoader());
        // readParcelableArray returns Parcelable[], which cannot be cast to Rect[] as a whole, so
        // elements are copied one by one. A null array leaves the field as it was.
        Parcelable[] parcelables = in.readParcelableArray(Rect.class.getClassLoader());
        if (parcelables != null) {
            this.textDrawer.drawTextRects = new Rect[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                this.textDrawer.drawTextRects[i] = (Rect) parcelables[i];
            }
        }
        parcelables = in.readParcelableArray(Rect.class.getClassLoader());
        if (parcelables != null) {
            this.textDrawer.boundsTextRects = new Rect[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                this.textDrawer.boundsTextRects[i] = (Rect) parcelables[i];
            }
        }

        // The count written just before the array sizes the target, because readStringArray into
        // an existing array needs the lengths to match.
        int length = in.readInt();
        this.textDrawer.textlines = new String[length];
        in.readStringArray(this.textDrawer.textlines);

        // Booleans travel as ints, with 1 meaning true and anything else false.
        this.textDrawer.ignoreLine = in.readInt() == 1;
        this.textDrawer.multiLine = in.readInt() == 1;
        this.textDrawer.isShowSideTraces = in.readInt() == 1;
        this.textDrawer.radiusShadow = in.readInt();

        this.textDrawer.dxShadow = in.readInt();
        this.textDrawer.dyShadow = in.readInt();
        this.textDrawer.setPaintShadowLayer(textDrawer.shadowAlign);

        this.textDrawer.sideTracesWidthPX = in.readInt();
        // The stroke width is applied to the side traces paint here, since only the number is
        // parcelled.
        this.textDrawer.sideTracesPaint.setStrokeWidth(this.textDrawer.sideTracesWidthPX);

        this.textDrawer.lineSpaceOffset = in.readInt();
        this.textDrawer.textSpaceOffset = in.readInt();
        this.textDrawer.mBorderWidth = in.readInt();
        this.textDrawer.mBorderColor = in.readInt();
        this.textDrawer.mTextAddHeight = in.readInt();

        this.textDrawer.sideTracesColorIndex = in.readInt();
        this.textDrawer.paintColorIndex = in.readInt();
        this.textDrawer.shaderColorIndex = in.readInt();
        this.textDrawer.typefaceIndex = in.readInt();

        this.textDrawer.mIsImageBackground = in.readInt() == 1;
        this.textDrawer.mBgImageWidth = in.readInt();
        this.textDrawer.mBgImageHeight = in.readInt();
        this.textDrawer.mBgX = in.readInt();
        this.textDrawer.mBgY = in.readInt();
        this.textDrawer.mBgW = in.readInt();
        this.textDrawer.mBgH = in.readInt();

        // A fresh resource holding just the two saved names; the image itself is loaded later in
        // getDraftTextDrawer.
        this.textDrawer.mBackgroundRes = new MvTextBgRes();
        this.textDrawer.mBackgroundRes.setJsonFilePath(in.readString());
        this.textDrawer.mBackgroundRes.setImageFileName(in.readString());

        this.textDrawer.imager.bitmapRect = in.readParcelable(Rect.class.getClassLoader());
        length = in.readInt();
        // Each entry is a file path followed by an ImagerDrawable. An entry is kept only when the
        // file decodes and the parcelable is non-null; otherwise it is dropped and the list ends
        // up shorter than the count.
        for (int i = 0; i < length; i++) {
            String s = in.readString();
            // Always consume the entry so the following fields stay aligned
            MvImager.ImagerDrawable imagerDrawable = in.readParcelable(MvImager.ImagerDrawable.class.getClassLoader());
            Bitmap bitmap = getBitmap(s);
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                if (imagerDrawable != null) {
                    imagerDrawable.drawable = drawable;
                    this.textDrawer.imager.drawables.add(imagerDrawable);
                }
            }
        }
        this.textDrawer.imager.setAlpha(in.readInt());

        // Pairs are added to the shared singleton, on top of whatever selections it already holds.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int k = in.readInt();
            int v = in.readInt();
            MvTextEmojiSelectedManager.getInstance().addSelectedTextEmoji(k, v);
        }

        // One saved size is applied to both the text paint and the side traces paint.
        float f = in.readFloat();
        this.textDrawer.paint.setTextSize(f);
        this.textDrawer.sideTracesPaint.setTextSize(f);
        this.textDrawer.sideTracesPaint.setColor(in.readInt());

        // Only the font names and location type are restored; createTypeface in getDraftTextDrawer
        // builds the typeface from them.
        this.textDrawer.fontFileName = in.readString();
        this.textDrawer.fontUri = in.readString();
        this.textDrawer.locationType = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Field order must match TextDrawSaver(Parcel)
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every value is written even when the drawer is null, using a default, so the reader's
        // fixed sequence still lines up.
        dest.writeParcelable(textDrawer != null ? textDrawer.getTextAlign() : null, flags);
        dest.writeParcelable(textDrawer != null ? textDrawer.getShadowAlign() : null, flags);
        dest.writeParcelable(textDrawer != null ? textDrawer.getUnderlinesStyle() : null, flags);

        dest.writeString(textDrawer != null ? textDrawer.getTextString() : "");
        dest.writeInt(textDrawer != null ? textDrawer.getTextColor() : Color.WHITE);

        // Each call with a shader bitmap writes a new file named "share_" plus the millisecond
        // clock. Files are never overwritten or removed here.
        String shaderPath = textDrawer != null ? putJPG("share_" + System.currentTimeMillis(),
                textDrawer.getShaderBMP()) : "";
        dest.writeString(shaderPath);

        dest.writeParcelable(textDrawer != null ? textDrawer.getTextContentRect() : null, flags);

        dest.writeParcelableArray(textDrawer != null ? textDrawer.getDrawTextRects() : null, flags);
        dest.writeParcelableArray(textDrawer != null ? textDrawer.getBoundsTextRects() : null, flags);
        // The array length is written separately before the array so the reader can allocate a
        // matching String[].
        dest.writeInt(textDrawer != null && textDrawer.getTextLineArray() != null ? textDrawer.getTextLineArray().length : 0);
        dest.writeStringArray(textDrawer != null && textDrawer.getTextLineArray() != null ? textDrawer.getTextLineArray() : new String[0]);
        dest.writeInt(textDrawer != null && textDrawer.isIgnoreLine() ? 1 : 0);
        dest.writeInt(textDrawer != null && textDrawer.getMultiLine() ? 1 : 0);
        dest.writeInt(textDrawer != null && textDrawer.isShowSideTraces() ? 1 : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getRadiusShadow() : 0);

        dest.writeInt(textDrawer != null ? textDrawer.getDxShadow() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getDyShadow() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getSideTracesWidthPX() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getLineSpaceOffset() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getTextSpaceOffset() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getBorderWidth() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getBorderColor() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getTextAddHeight() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getSideTracesColorIndex() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getPaintColorIndex() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getShaderColorIndex() : 0);
        dest.writeInt(textDrawer != null ? textDrawer.getTypefaceIndex() : 0);

        dest.writeInt(textDrawer != null && textDrawer.isBackgroundImageDrawable() ? 1 : 0);
        dest.writeInt(textDrawer != null ? textDrawer.mBgImageWidth : 0);
        dest.writeInt(textDrawer != null ? textDrawer.mBgImageHeight : 0);
        dest.writeInt(textDrawer != null ? textDrawer.mBgX : 0);
        dest.writeInt(textDrawer != null ? textDrawer.mBgY : 0);
        dest.writeInt(textDrawer != null ? textDrawer.mBgW : 0);
        dest.writeInt(textDrawer != null ? textDrawer.mBgH : 0);

        dest.writeString(textDrawer != null && textDrawer.mBackgroundRes != null ? textDrawer.mBackgroundRes.getJsonFilePath() : "");
        dest.writeString(textDrawer != null && textDrawer.mBackgroundRes != null ? textDrawer.mBackgroundRes.getImageFileName() : "");
        // Imager drawables follow as a count and then path and parcelable pairs, the same shape
        // the reader's loop expects.
        dest.writeParcelable(textDrawer != null && textDrawer.imager != null ? textDrawer.imager.getImageContentRect() : null, flags);
        dest.writeInt(textDrawer != null && textDrawer.imager != null && textDrawer.imager.getDrawables() != null ? textDrawer.imager.getDrawables().size() : 0);
        if (textDrawer != null && textDrawer.imager != null && textDrawer.imager.getDrawables() != null) {
            for (int i = 0; i < textDrawer.imager.getDrawables().size(); i++) {
                // The index keeps file names apart within one call, since the millisecond clock
                // often stays the same across loop passes.
                String imagePath = putJPG("d_" + System.currentTimeMillis() + "_" + i, textDrawer.imager.getDrawables().get(i).drawable);
                dest.writeString(imagePath);
                dest.writeParcelable(textDrawer.imager.getDrawables().get(i), flags);
            }
        }
        // With no imager, 255 is written as the alpha.
        dest.writeInt(textDrawer != null && textDrawer.imager != null ? textDrawer.imager.getAlpha() : 255);

        // The emoji map comes from the singleton rather than the drawer, and pairs are written in
        // the map's iteration order.
        Map<Integer, Integer> emojiTextSelected = MvTextEmojiSelectedManager.getInstance().getTextEmojiSelectedList();
        dest.writeInt(emojiTextSelected != null ? emojiTextSelected.size() : 0);
        if (emojiTextSelected != null) {
            for (Integer integer : emojiTextSelected.keySet()) {
                dest.writeInt(integer);
                dest.writeInt(emojiTextSelected.get(integer));
            }
        }

        // The text size is a float, read back with readFloat and applied to both paints.
        dest.writeFloat(textDrawer != null ? textDrawer.paint.getTextSize() : 0f);
        dest.writeInt(textDrawer != null ? textDrawer.sideTracesPaint.getColor() : Color.WHITE);

        dest.writeString(textDrawer != null ? textDrawer.fontFileName : "");
        dest.writeString(textDrawer != null ? textDrawer.fontUri : "");
        dest.writeInt(textDrawer != null ? textDrawer.locationType : 0);
    }

    /**
     * Renders the drawable at its intrinsic width and height into a new ARGB bitmap and saves it
     * as a JPEG at quality 100. Any exception, such as createBitmap rejecting a zero or negative
     * intrinsic size, is printed and the path is still returned.
     */
    public static String putJPG(String fileName, Drawable drawable) {
        String str = cachDir() + "/" + fileName;
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The caller's bounds are saved and restored, so drawing at full bitmap size leaves
            // the drawable's layout unchanged.
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
            FileOutputStream out = new FileOutputStream(str);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The path is returned even when nothing is written, for example for a null bitmap. Reading it
     * back then gives null, and the entry is skipped.
     */
    public static String putJPG(String fileName, Bitmap bitmap) {
        String pic = cachDir() + "/" + fileName;
        if (bitmap == null) {
            return pic;
        }

        try {
            FileOutputStream out = new FileOutputStream(pic);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pic;
    }

    /**
     * Decodes a file into a bitmap, or returns null when the file is missing, cannot be decoded,
     * or decoding throws.
     */
    public static Bitmap getBitmap(String path) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off scaling keeps the pixel size as stored, with no density adjustment.
            options.inScaled = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * Returns the hidden ".tmpb" folder under the external storage root, creating it on each call
     * if needed. mkdir creates only that last folder, and its result is not checked.
     */
    public static String cachDir() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }
}
