/*
 * Builds a dialog whose vertical layout holds a preview swatch above four 0 to 255 sliders for
 * alpha, red, green and blue, each seeded from the initial colour. Every slider reports changes to
 * the dialog itself, and each change rebuilds the colour from all four sliders and repaints the
 * swatch. As a result, getColor matches what the preview shows.
 */
package com.alledor.masjidi;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Lets the user mix a colour from alpha, red, green and blue sliders over a preview swatch.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final View preview;
    /**
     * Slider order is alpha, red, green, blue, the same order Color.argb takes in getColor, so
     * index 0 is always the alpha slider.
     */
    private final SeekBar[] argb = new SeekBar[4];

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        setTitle("Widget colour");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 density-independent pixels converted to pixels, for example 32 px at density 2.0. The
        // swatch height reuses this as three times the padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        int[] start = {Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < 4; i++) {
            argb[i] = new SeekBar(context);
            argb[i].setMax(255);
            argb[i].setProgress(start[i]);
            argb[i].setOnSeekBarChangeListener(this);
            layout.addView(argb[i]);
        }
        // The alpha slider starts hidden and at 255, so an initial colour with partial alpha comes
        // back opaque unless setAlphaSliderVisible(true) is called afterwards.
        setAlphaSliderVisible(false);
        // Paints the swatch for the starting values in case no change callback has already done
        // so.
        preview.setBackgroundColor(getColor());
        setView(layout);
    }

    /** Without the alpha slider the colour is opaque. */
    public void setAlphaSliderVisible(boolean visible) {
        argb[0].setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            // Forcing full alpha when hiding keeps getColor opaque. Showing the slider again
            // leaves it at 255 until the user moves it.
            argb[0].setProgress(255);
        }
    }

    public int getColor() {
        return Color.argb(argb[0].getProgress(), argb[1].getProgress(), argb[2].getProgress(), argb[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads all four sliders rather than only the one that moved, so the preview shows the
        // combined colour.
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
