// Stands in for the support library's FragmentActivity; only named by Glide 3.7.0's API and instanceof checks.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
