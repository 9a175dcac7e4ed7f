/*
 * Holds how one text sticker looks and turns that into a bitmap. layoutText splits text into lines
 * according to multiLine and ignoreLine, measures them with paint, and fills textlines, rect,
 * drawTextRects and boundsTextRects. createBitmap runs layoutText and then draw. draw paints the
 * optional background drawable, scales the text block into the background's text area, strokes the
 * border, draws an outline pass under each line, and lets imager draw on top. layoutText copies
 * text size, typeface, letter spacing and stroke width from paint onto sideTracesPaint, so changes
 * made to paint reach the outline at the next layout.
 */
package com.bradalio.newvideo.creator.lib.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bradalio.newvideo.creator.lib.resource.MvFontManager;
import com.bradalio.newvideo.creator.lib.resource.MvFontRes;
import com.bradalio.newvideo.creator.lib.resource.MvTextBgRes;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a text sticker and how it looks: lines, alignment, font, colour, outline
 * ("side traces"), spacing, border and an optional background image. It lays the text out
 * (rect, textlines, drawTextRects, boundsTextRects) and draws it.
 */
public class MvTextDrawer {

    /* font locations for fontFileName */
    public static final int FONT_LOCATION_ASSETS = 0;

    /**
     * Parcelled as the ordinal and read back by index, so reordering the constants changes what
     * stored parcels decode to, and an int outside the range throws.
     */
    public enum TEXTALIGN implements Parcelable {
        CENTER;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<TEXTALIGN> CREATOR = new Creator<TEXTALIGN>() {
            @Override
            public TEXTALIGN createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            @Override
            public TEXTALIGN[] newArray(int size) {
                return new TEXTALIGN[size];
            }
        };
    }

    /**
     * Direction the shadow falls in.
     */
    public enum SHADOWALIGN implements Parcelable {
        /**
         * Parcelled by ordinal, like TEXTALIGN.
         */
        NONE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<SHADOWALIGN> CREATOR = new Creator<SHADOWALIGN>() {
            @Override
            public SHADOWALIGN createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            @Override
            public SHADOWALIGN[] newArray(int size) {
                return new SHADOWALIGN[size];
            }
        };
    }

    /**
     * Parcelled by ordinal, like TEXTALIGN.
     */
    public enum UNDERLINES_STYLE implements Parcelable {
        NONE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<UNDERLINES_STYLE> CREATOR = new Creator<UNDERLINES_STYLE>() {
            @Override
            public UNDERLINES_STYLE createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            @Override
            public UNDERLINES_STYLE[] newArray(int size) {
                return new UNDERLINES_STYLE[size];
            }
        };
    }

    /**
     * Null after the no-arg constructor; createTypeface then cannot load from assets or through
     * MvFontManager.
     */
    public Context context;
    public TEXTALIGN textAlign = TEXTALIGN.CENTER;
    public SHADOWALIGN shadowAlign = SHADOWALIGN.NONE;
    public UNDERLINES_STYLE underlinesStyle = UNDERLINES_STYLE.NONE;

    public String text = "";
    public int color = Color.WHITE;
    /**
     * The fill paint. Its text size and typeface are what layoutText copies to sideTracesPaint.
     */
    public Paint paint;
    public Bitmap shaderBMP;

    /**
     * Size of the laid-out text block, padding included; it is replaced on each layoutText and is
     * empty until the first layout.
     */
    public Rect rect = new Rect();
    /**
     * After layoutText these arrays have the same length as textlines; drawText still checks both
     * lengths.
     */
    public Rect[] drawTextRects = new Rect[0];
    public Rect[] boundsTextRects = new Rect[0];
    public String[] textlines = new String[0];

    /* ignoreLine: empty lines are dropped; multiLine: line breaks are kept */
    public boolean ignoreLine = false;
    public boolean multiLine = true;
    public boolean isShowSideTraces = false;

    public int radiusShadow = 0;
    public int dxShadow = 0;
    public int dyShadow = 0;
    /**
     * Stroke width of the outline in px. Half of it goes into padding, because a stroke reaches
     * half its width outside the glyph.
     */
    public int sideTracesWidthPX = 6;
    public Paint sideTracesPaint;

    /**
     * Extra pixels added to each line's height.
     */
    public int lineSpaceOffset = 0;
    /**
     * Extra pixels between letters, turned into em-based letter spacing in layoutText.
     */
    public int textSpaceOffset = 0;
    public int mBorderWidth = 0;
    public int mBorderColor = Color.WHITE;
    /**
     * Extra block height; half of it goes above the first line and the rest below the last.
     */
    public int mTextAddHeight = 0;

    public int sideTracesColorIndex = 0;
    public int paintColorIndex = 0;
    public int shaderColorIndex = 0;
    public int typefaceIndex = 0;

    /* background image: the bitmap is mBgImageWidth x mBgImageHeight, the text goes into
       the area mBgX, mBgY, mBgW, mBgH of it */
    public boolean mIsImageBackground = false;
    public int mBgImageWidth, mBgImageHeight, mBgX, mBgY, mBgW, mBgH;
    public MvTextBgRes mBackgroundRes;

    public MvImager imager;
    public MvDrawTextHandler drawHandler;

    /* fontFileName is loaded from assets or a file (locationType) when set; otherwise the font
       is the typefaceIndex-th font of MvFontManager */
    public String fontFileName;
    public String fontUri;
    public int locationType = FONT_LOCATION_ASSETS;

    /* run after the handler has laid the text out again */
    Runnable onRedraw;
    /**
     * Drawn only while mIsImageBackground is true.
     */
    private Drawable backgroundDrawable;

    /**
     * Both paints start at text size 80. The outline paint strokes in black with round joins.
     * Without the Context constructor, drawHandler stays null until requestRedraw creates one.
     */
    public MvTextDrawer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(color);
        paint.setTextSize(80f);
        sideTracesPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        sideTracesPaint.setStyle(Paint.Style.STROKE);
        sideTracesPaint.setStrokeJoin(Paint.Join.ROUND);
        sideTracesPaint.setColor(Color.BLACK);
        sideTracesPaint.setTextSize(80f);
        sideTracesPaint.setStrokeWidth(sideTracesWidthPX);
        imager = new MvImager();
    }

    public MvTextDrawer(Context context) {
        this();
        this.context = context;
        drawHandler = new MvDrawTextHandler(this);
    }

    public TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public UNDERLINES_STYLE getUnderlinesStyle() {
        return underlinesStyle;
    }

    public String getTextString() {
        return text;
    }

    public int getTextColor() {
        return color;
    }

    public Bitmap getShaderBMP() {
        return shaderBMP;
    }

    public Rect getTextContentRect() {
        return rect;
    }

    public Rect[] getDrawTextRects() {
        return drawTextRects;
    }

    public Rect[] getBoundsTextRects() {
        return boundsTextRects;
    }

    public String[] getTextLineArray() {
        return textlines;
    }

    public boolean isIgnoreLine() {
        return ignoreLine;
    }

    public boolean getMultiLine() {
        return multiLine;
    }

    public boolean isShowSideTraces() {
        return isShowSideTraces;
    }

    public boolean isBackgroundImageDrawable() {
        return mIsImageBackground;
    }

    public int getRadiusShadow() {
        return radiusShadow;
    }

    public int getDxShadow() {
        return dxShadow;
    }

    public int getDyShadow() {
        return dyShadow;
    }

    public int getSideTracesWidthPX() {
        return sideTracesWidthPX;
    }

    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }

    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public int getTextAddHeight() {
        return mTextAddHeight;
    }

    public int getSideTracesColorIndex() {
        return sideTracesColorIndex;
    }

    public int getPaintColorIndex() {
        return paintColorIndex;
    }

    public int getShaderColorIndex() {
        return shaderColorIndex;
    }

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    /**
     * Keeps align (NONE when null); NONE is the only direction, so the text has no shadow.
     */
    public void setPaintShadowLayer(SHADOWALIGN align) {
        shadowAlign = align != null ? align : SHADOWALIGN.NONE;
        paint.clearShadowLayer();
    }

    public void setEditTextBackgroundDrawable(Drawable drawable, MvTextBgRes res, int imageWidth, int imageHeight,
                                              int x, int y, int w, int h) {
        backgroundDrawable = drawable;
        mBackgroundRes = res;
        mBgImageWidth = imageWidth;
        mBgImageHeight = imageHeight;
        mBgX = x;
        mBgY = y;
        mBgW = w;
        mBgH = h;
        // The image background counts only with a drawable and positive image sizes. Otherwise
        // getOutputWidth and getOutputHeight fall back to the text rect.
        mIsImageBackground = drawable != null && imageWidth > 0 && imageHeight > 0;
    }

    /**
     * Sets the paints' typeface from fontFileName (assets or file, by locationType), else from
     * the typefaceIndex-th font of MvFontManager. The default typeface is kept when neither loads.
     */
    public void createTypeface() {
        Typeface typeface = null;
        // A RuntimeException from a missing or unreadable font file is swallowed, so the
        // index-based fallback below is tried instead.
        try {
            if (!TextUtils.isEmpty(fontFileName)) {
                if (locationType == FONT_LOCATION_ASSETS && context != null) {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
                } else {
                    // This branch also runs for the assets location when context is null. fontUri,
                    // when set, is used as the path in place of fontFileName.
                    typeface = Typeface.createFromFile(TextUtils.isEmpty(fontUri) ? fontFileName : fontUri);
                }
            }
        } catch (RuntimeException e) {
            typeface = null;
        }
        if (typeface == null) {
            // The static list is tried first. MvFontManager is used only when that list is null or
            // the index falls outside it, and a context exists.
            List<Typeface> tfList = MvInstaTextView3.getTfList();
            if (tfList != null && typefaceIndex >= 0 && typefaceIndex < tfList.size()) {
                typeface = tfList.get(typefaceIndex);
            } else if (context != null) {
                MvFontManager fontManager = new MvFontManager(context);
                if (typefaceIndex >= 0 && typefaceIndex < fontManager.getCount()) {
                    MvFontRes res = fontManager.getRes(typefaceIndex);
                    typeface = res.getFontTypeface(context);
                }
            }
        }
        if (typeface != null) {
            // Sets both the fill and outline paints, so the outline matches the text.
            setTypeface(typeface);
        }
    }

    void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        sideTracesPaint.setTypeface(typeface);
    }

    void setTextColor(int color) {
        // Keeps the field and the paint colour the same.
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Lays the text out again on the main thread, then runs the redraw listener.
     */
    void requestRedraw() {
        // Created here for drawers built without a Context.
        if (drawHandler == null) {
            drawHandler = new MvDrawTextHandler(this);
        }
        drawHandler.requestRedraw();
    }

    /**
     * Splits the text into lines and places each one: rect is the size of the text block,
     * drawTextRects the box of each line (top = line top) and boundsTextRects its ink bounds.
     */
    void layoutText() {
        String str = text != null ? text : "";
        // The -1 limit keeps trailing empty strings, so "a\n" gives ["a", ""] and a trailing
        // newline adds a blank line. In single-line mode, breaks become spaces.
        String[] raw = multiLine ? str.split("\n", -1) : new String[]{str.replace('\n', ' ')};
        List<String> lines = new ArrayList<>();
        for (String line : raw) {
            // With ignoreLine, lines that are empty or hold only whitespace are dropped.
            if (!ignoreLine || line.trim().length() > 0) {
                lines.add(line);
            }
        }
        // At least one line is kept, so the arrays are never empty and rect is always one line
        // tall or more.
        if (lines.isEmpty()) {
            lines.add("");
        }
        textlines = lines.toArray(new String[0]);

        float textSize = paint.getTextSize();
        // Letter spacing is in ems. Example: 8 px at text size 80 gives 0.1. A zero text size
        // gives 0 and avoids dividing by zero.
        float spacing = textSize > 0 ? textSpaceOffset / textSize : 0;
        paint.setLetterSpacing(spacing);
        sideTracesPaint.setTextSize(textSize);
        sideTracesPaint.setTypeface(paint.getTypeface());
        sideTracesPaint.setLetterSpacing(spacing);
        sideTracesPaint.setStrokeWidth(sideTracesWidthPX);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: ascent -74 and descent 20 give a line height of 94 plus lineSpaceOffset.
        int lineHeight = (int) Math.ceil(fm.descent - fm.ascent) + lineSpaceOffset;
        int pad = padding();
        int[] widths = new int[textlines.length];
        // Starts at 1 so that empty text still has a positive width.
        int maxWidth = 1;
        for (int i = 0; i < textlines.length; i++) {
            widths[i] = (int) Math.ceil(paint.measureText(textlines[i]));
            maxWidth = Math.max(maxWidth, widths[i]);
        }
        int blockHeight = Math.max(1, textlines.length * lineHeight);
        // Example: two lines of 94, pad 4 and no add height give a rect of maxWidth + 8 by 196.
        rect = new Rect(0, 0, maxWidth + 2 * pad, blockHeight + 2 * pad + mTextAddHeight);

        drawTextRects = new Rect[textlines.length];
        boundsTextRects = new Rect[textlines.length];
        for (int i = 0; i < textlines.length; i++) {
            int left = pad;
            if (textAlign == TEXTALIGN.CENTER) {
                // Integer division puts an odd spare pixel on the right. Example: maxWidth 300 and
                // a width of 201 move left by 49.
                left += (maxWidth - widths[i]) / 2;
            }
            // Half of mTextAddHeight sits above the first line; the rest lands below the last line
            // through rect's height.
            int top = pad + mTextAddHeight / 2 + i * lineHeight;
            drawTextRects[i] = new Rect(left, top, left + widths[i], top + lineHeight);
            Rect bounds = new Rect();
            paint.getTextBounds(textlines[i], 0, textlines[i].length(), bounds);
            // getTextBounds is measured from the baseline, with negative y above it. Shifting by
            // left and by top + ceil(-ascent) puts the bounds in rect coordinates.
            bounds.offset(left, top + (int) Math.ceil(-fm.ascent));
            boundsTextRects[i] = bounds;
        }
    }

    /**
     * Room around the text for the outline and the border.
     */
    private int padding() {
        // Base padding of 4 px. Example: an outline of 6 and a border of 2 give 4 + 3 + 2 = 9.
        float pad = 4;
        if (isShowSideTraces) {
            pad += sideTracesWidthPX / 2f;
        }
        pad += mBorderWidth;
        return (int) Math.ceil(pad);
    }

    /**
     * Size of the rendered bitmap: the background image, else the text block.
     */
    int getOutputWidth() {
        // Reads rect from the last layoutText, so layoutText has to run first, as createBitmap
        // does.
        return mIsImageBackground ? mBgImageWidth : rect.width();
    }

    int getOutputHeight() {
        return mIsImageBackground ? mBgImageHeight : rect.height();
    }

    /**
     * Lays the text out and draws it into a new bitmap of the output size.
     */
    Bitmap createBitmap() {
        layoutText();
        // Clamped to 1 because Bitmap.createBitmap rejects zero sizes.
        int w = Math.max(1, getOutputWidth());
        int h = Math.max(1, getOutputHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws the laid out text with its top-left corner at 0,0 (in the text area of the background
     * image when there is one).
     */
    void draw(Canvas canvas) {
        if (mIsImageBackground && backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, mBgImageWidth, mBgImageHeight);
            backgroundDrawable.draw(canvas);
            // save and restore keep the fit transform on the text only; imager draws afterwards in
            // the bitmap's own coordinates.
            canvas.save();
            if (mBgW > 0 && mBgH > 0 && rect.width() > 0 && rect.height() > 0) {
                // Uniform fit, centred in the area. Example: a 400x200 text rect in a 200x200 area
                // gives s = min(0.5, 1) = 0.5, so the text is 200x100 and is translated to (mBgX,
                // mBgY + 50).
                float s = Math.min((float) mBgW / rect.width(), (float) mBgH / rect.height());
                canvas.translate(mBgX + (mBgW - rect.width() * s) / 2f, mBgY + (mBgH - rect.height() * s) / 2f);
                canvas.scale(s, s);
            }
            drawText(canvas);
            canvas.restore();
        } else {
            drawText(canvas);
        }
        // Drawn last, over the text and background.
        imager.draw(canvas);
    }

    private void drawText(Canvas canvas) {
        if (mBorderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(mBorderWidth);
            border.setColor(mBorderColor);
            float half = mBorderWidth / 2f;
            // Inset by half the stroke so the whole border lies inside rect; padding reserves
            // mBorderWidth for it.
            canvas.drawRect(half, half, rect.width() - half, rect.height() - half, border);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < textlines.length && i < drawTextRects.length; i++) {
            Rect r = drawTextRects[i];
            // Ascent is negative, so this puts the baseline below the line's top.
            float baseline = r.top - fm.ascent;
            // The outline is drawn first, so the fill covers the inner half of the stroke.
            if (isShowSideTraces && sideTracesWidthPX > 0) {
                canvas.drawText(textlines[i], r.left, baseline, sideTracesPaint);
            }
            canvas.drawText(textlines[i], r.left, baseline, paint);
        }
    }
}
