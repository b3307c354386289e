// Stand-in for the Android support library's AppCompatActivity: a plain Activity whose support
// action bar hides the platform one.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /**
     * Never null here; AppCompat gives null when the activity has no action bar.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(this);
    }
}
