// Stands in for the design support library's Snackbar; shows its message as a Toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_SHORT = -1;

    private final View view;
    private final int resId;

    private Snackbar(View view, int resId) {
        this.view = view;
        this.resId = resId;
    }

    /**
     * Ignores the duration, unlike the real Snackbar.
     */
    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, resId);
    }

    public void show() {
        Toast.makeText(view.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
