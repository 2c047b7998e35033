// Stands in for the Android support library's AppCompatActivity (plain platform Activity here).
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
