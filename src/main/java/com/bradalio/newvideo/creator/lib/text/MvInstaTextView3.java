/*
 * Builds the editing panel on the first open and reuses it afterwards. open binds one
 * MvTextDrawer, either new or a sticker's, so the text field, font buttons and colour swatches
 * write straight into it, and the preview redraws through the drawer's onRedraw hook. cancel
 * restores the saved text, colour and font of an edited sticker; done stores the final text and
 * either adds a new sticker through MvShowTextView or updates the edited one, then tells
 * FinishAddTextCall. close unbinds the drawer, so the controls change nothing while the panel is
 * hidden.
 */
package com.bradalio.newvideo.creator.lib.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalio.newvideo.creator.lib.sticker.core.MvSticker;

import java.util.List;

/**
 * Text editor laid over the whole editor screen. While no text is edited it shows nothing and
 * lets every touch through; addText and a double tap on a text sticker open a panel with the
 * text field, a live preview, fonts (from setTfList) and colours.
 */
public class MvInstaTextView3 extends FrameLayout {

    public interface FinishAddTextCall {
        void finishAddText(MvSticker sticker);

        void finishEditText(MvSticker sticker);
    }

    /**
     * A drawer's paintColorIndex is a position in this array, so cancel maps the saved index back
     * to a colour through it.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFFD81B60};

    /**
     * Static, so every instance shares it; a drawer's typefaceIndex is a position in this list.
     */
    private static List<Typeface> tfList;

    private final MvShowTextView showTextView;
    private FinishAddTextCall finishAddTextCall;

    private LinearLayout panel;
    private EditText editText;
    private PreviewView preview;
    private LinearLayout fontRow;

    /* the drawer being edited, and the sticker it belongs to (null for a new text) */
    private MvTextDrawer drawer;
    private MvSmallTextSticker3 editingSticker;
    /**
     * Snapshot taken only by editText and read back by cancel when an existing sticker's edit is
     * dropped.
     */
    private String oldText;
    private int oldColorIndex;
    private int oldTypefaceIndex;

    public MvInstaTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        showTextView = new MvShowTextView(this);
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public MvShowTextView getShowTextView() {
        return showTextView;
    }

    public void setFinishAddTextCall(FinishAddTextCall call) {
        this.finishAddTextCall = call;
    }

    /**
     * Opens the editor for a new text.
     */
    public void addText() {
        MvTextDrawer d = new MvTextDrawer(getContext());
        // The first font is applied only when the list has at least one entry; otherwise the
        // drawer keeps its own typeface.
        applyTypeface(d, 0);
        d.setTextColor(COLORS[0]);
        open(d, null);
    }

    void editText(MvSmallTextSticker3 sticker) {
        MvTextDrawer d = sticker.getTextDrawer();
        // A drawer without a context gets this view's context.
        if (d.context == null) {
            d.context = getContext();
        }
        oldText = d.text;
        oldColorIndex = d.paintColorIndex;
        oldTypefaceIndex = d.typefaceIndex;
        open(d, sticker);
    }

    /**
     * Restores a saved text sticker on the canvas; null without a drawer or a canvas.
     */
    public MvSticker draftEditText(MvTextDrawer textDrawer, float[] trans, float[] rotate, float[] scale) {
        if (textDrawer == null) {
            return null;
        }
        if (textDrawer.context == null) {
            textDrawer.context = getContext();
        }
        return showTextView.addTextSticker(textDrawer, trans, rotate, scale);
    }

    private void open(MvTextDrawer d, MvSmallTextSticker3 sticker) {
        if (panel == null) {
            // The panel must exist before the drawer is bound, because onRedraw refers to its
            // preview.
            buildPanel();
        }
        drawer = d;
        editingSticker = sticker;
        drawer.onRedraw = preview::invalidate;
        // The drawer is laid out first so its rectangle has a size before the preview draws.
        drawer.layoutText();
        fillFontRow();
        editText.setText(drawer.text);
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
        panel.setVisibility(VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        preview.invalidate();
    }

    private void close() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
        panel.setVisibility(GONE);
        // Unhooks the preview so later redraws of this drawer no longer invalidate it.
        drawer.onRedraw = null;
        drawer = null;
        editingSticker = null;
    }

    private void cancel() {
        // A new text has no snapshot; its drawer is simply dropped.
        if (editingSticker != null) {
            drawer.text = oldText;
            // An out-of-range saved index falls back to the first colour.
            drawer.setTextColor(COLORS[clampColor(oldColorIndex)]);
            drawer.paintColorIndex = oldColorIndex;
            applyTypeface(drawer, oldTypefaceIndex);
        }
        close();
    }

    /**
     * An empty new text adds nothing; an edit emptied out keeps the old text.
     */
    private void done() {
        String text = editText.getText().toString();
        // Kept in locals because close clears both fields.
        MvTextDrawer d = drawer;
        MvSmallTextSticker3 sticker = editingSticker;
        // Example: a text of only spaces counts as empty; for an edit, cancel then puts the old
        // text back.
        if (text.trim().length() == 0) {
            cancel();
            return;
        }
        d.text = text;
        // Closes first to hide the keyboard and unbind the drawer; the locals still hold the
        // drawer and sticker.
        close();
        if (sticker == null) {
            // A null result means no sticker was added, so no callback is made.
            MvSmallTextSticker3 added = showTextView.addTextSticker(d);
            if (added != null && finishAddTextCall != null) {
                finishAddTextCall.finishAddText(added);
            }
        } else {
            showTextView.updateTextSticker(sticker);
            if (finishAddTextCall != null) {
                finishAddTextCall.finishEditText(sticker);
            }
        }
    }

    private static int clampColor(int index) {
        // Example: -1 or 10 both give 0.
        return index >= 0 && index < COLORS.length ? index : 0;
    }

    private static void applyTypeface(MvTextDrawer d, int index) {
        // Without a list, or with an index outside it, the drawer's font is left unchanged.
        if (tfList != null && index >= 0 && index < tfList.size()) {
            d.typefaceIndex = index;
            d.fontFileName = null;
            d.setTypeface(tfList.get(index));
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void buildPanel() {
        Context context = getContext();
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xCC000000);
        // takes every touch while editing
        panel.setClickable(true);
        // Hidden until the first call to open.
        panel.setVisibility(GONE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = barButton(android.R.string.cancel);
        cancel.setOnClickListener(v -> cancel());
        TextView ok = barButton(android.R.string.ok);
        ok.setOnClickListener(v -> done());
        bar.addView(cancel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A zero-width spacer with weight 1 pushes the OK button to the right edge.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(ok, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        panel.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        preview = new PreviewView(context);
        // The preview takes all the height the other rows leave.
        panel.addView(preview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        editText = new EditText(context);
        editText.setTextColor(Color.WHITE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setMaxLines(4);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing after close reaches no drawer; while editing, each change goes live to
                // the preview.
                if (drawer != null) {
                    drawer.text = s.toString();
                    drawer.requestRedraw();
                }
            }
        });
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editParams.setMargins(dp(12), 0, dp(12), 0);
        panel.addView(editText, editParams);

        fontRow = new LinearLayout(context);
        fontRow.setOrientation(LinearLayout.HORIZONTAL);
        panel.addView(scroller(fontRow), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        LinearLayout colorRow = new LinearLayout(context);
        colorRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLORS.length; i++) {
            // Final copy of the index for the click lambda.
            final int index = i;
            View swatch = new View(context);
            swatch.setBackgroundColor(COLORS[i]);
            swatch.setOnClickListener(v -> {
                if (drawer != null) {
                    drawer.paintColorIndex = index;
                    drawer.setTextColor(COLORS[index]);
                    drawer.requestRedraw();
                }
            });
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dp(32), dp(32));
            p.setMargins(dp(6), dp(8), dp(6), dp(8));
            colorRow.addView(swatch, p);
        }
        panel.addView(scroller(colorRow), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView barButton(int textRes) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        return button;
    }

    private HorizontalScrollView scroller(View content) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(content);
        return scroll;
    }

    private void fillFontRow() {
        // Rebuilt on every open, so a font list changed since the last open shows up.
        fontRow.removeAllViews();
        if (tfList == null) {
            return;
        }
        for (int i = 0; i < tfList.size(); i++) {
            final int index = i;
            TextView font = new TextView(getContext());
            font.setText("Aa");
            font.setTypeface(tfList.get(i));
            font.setTextColor(Color.WHITE);
            font.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            font.setGravity(Gravity.CENTER);
            font.setPadding(dp(12), 0, dp(12), 0);
            font.setOnClickListener(v -> {
                if (drawer != null) {
                    applyTypeface(drawer, index);
                    drawer.requestRedraw();
                }
            });
            fontRow.addView(font, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Draws the edited text as the sticker will show it, fitted into the view.
     */
    private class PreviewView extends View {

        PreviewView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn until the drawer has been laid out with a positive size.
            if (drawer == null || drawer.rect.width() <= 0 || drawer.rect.height() <= 0) {
                return;
            }
            float w = drawer.getOutputWidth();
            float h = drawer.getOutputHeight();
            // Fits the text into 90% of the view and never enlarges it. Example: a 1200x300 text
            // in a 1000x500 view gives min(0.75, 1.5, 1) = 0.75.
            float s = Math.min(1f, Math.min(getWidth() * 0.9f / w, getHeight() * 0.9f / h));
            canvas.save();
            // Centres the scaled text in the view.
            canvas.translate((getWidth() - w * s) / 2f, (getHeight() - h * s) / 2f);
            canvas.scale(s, s);
            drawer.draw(canvas);
            canvas.restore();
        }
    }
}
