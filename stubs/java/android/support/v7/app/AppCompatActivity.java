// Stand-in for the Android support library's AppCompatActivity (obfuscated names as the game
// calls them): a plain Activity whose support action bar hides the platform one.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /** getSupportActionBar */
    public ActionBar g() {
        return new ActionBar(this);
    }
}
