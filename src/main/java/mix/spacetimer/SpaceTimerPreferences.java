/*
 * Shows the app's settings screen, inflated from the spacetimer_preferences XML resource, with
 * values stored by the framework.
 */
package mix.spacetimer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import mix.spacetimer.pro.R;

/*
 * Displays, and allows modification, of application preferences.
 */
public class SpaceTimerPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.spacetimer_preferences);
    }
}
