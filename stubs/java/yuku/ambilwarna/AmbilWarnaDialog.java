// Stands in for the AmbilWarna colour picker library: a small colour dialog with one bar per channel.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private final AlertDialog dialog;
    private final View preview;
    private final SeekBar alphaBar;
    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;

    /**
     * Builds one 0–255 bar per colour channel, with alpha only when supportsAlpha is set, under a
     * plain preview view; the library instead picks colour through a hue bar and a
     * saturation-value square.
     */
    public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha, final OnAmbilWarnaListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        alphaBar = supportsAlpha ? addBar(context, layout, Color.alpha(color)) : null;
        redBar = addBar(context, layout, Color.red(color));
        greenBar = addBar(context, layout, Color.green(color));
        blueBar = addBar(context, layout, Color.blue(color));
        updatePreview();

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onOk(AmbilWarnaDialog.this, getColor()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel(AmbilWarnaDialog.this))
                .setOnCancelListener(d -> listener.onCancel(AmbilWarnaDialog.this))
                .create();
    }

    private SeekBar addBar(Context context, LinearLayout layout, int value) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
        return bar;
    }

    private int getColor() {
        int alpha = alphaBar == null ? 255 : alphaBar.getProgress();
        return Color.argb(alpha, redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    private void updatePreview() {
        // The bars call this while they are being built, before all of them exist.
        if (blueBar != null) {
            preview.setBackgroundColor(getColor());
        }
    }

    public void show() {
        dialog.show();
    }
}
