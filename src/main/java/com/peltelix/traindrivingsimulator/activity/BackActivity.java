package com.peltelix.traindrivingsimulator.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by Back on the main menu, which then finishes Start; this is the app's exit step, so it
 * finishes too.
 */
public class BackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes in onCreate, so no content is ever shown.
        finish();
    }
}
