package mix.spacetimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mix.spacetimer.SpaceTimerService.State;
import mix.spacetimer.pro.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheInitialStateAndTheDefaultPresetsSorted() throws Exception {
        SpaceTimerActivity activity = SpaceTimerLauncher.launch().get();

        assertEquals(State.STATE_INITIAL, activity.mService.getState());
        assertEquals(activity.getString(R.string.select_preset),
                ((TextView) activity.findViewById(R.id.preset_name)).getText().toString());
        assertEquals(R.drawable.btn_play,
                shadowOf(((ImageButton) activity.findViewById(R.id.btn_action)).getDrawable()).getCreatedFromResId());
        String listed = "";
        for (int i = 0; i < activity.mAdapter.getCount(); i++)
            listed += activity.mAdapter.getItem(i) + " ";
        assertEquals("Coffee Egg Nap Pasta Pizza Rice Tea ", listed);
    }
}
