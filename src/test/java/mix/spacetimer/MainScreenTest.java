/*
 * Drives the main timer screen with finger events and timed waits from SpaceTimerLauncher, then
 * checks what the screen shows and the bound service's state, selected time and preset name.
 * start() launches a fresh app and fills controller, activity and service, so it must run before
 * the view helpers, which all read activity. shownResId compares images by their source resource.
 * row and pick locate a preset among the list's created rows. drawFrames advances the animated
 * container scroll, which moves on as the window is drawn.
 */
package mix.spacetimer;

import static mix.spacetimer.SpaceTimerLauncher.launch;
import static mix.spacetimer.SpaceTimerLauncher.listed;
import static mix.spacetimer.SpaceTimerLauncher.recordSounds;
import static mix.spacetimer.SpaceTimerLauncher.tap;
import static mix.spacetimer.SpaceTimerLauncher.touch;
import static mix.spacetimer.SpaceTimerLauncher.turn;
import static mix.spacetimer.SpaceTimerLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import mix.spacetimer.SpaceTimerService.State;
import mix.spacetimer.pro.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so a test can drive the activity's lifecycle, such as pause, stop and destroy, after
     * launching.
     */
    private ActivityController<SpaceTimerActivity> controller;
    private SpaceTimerActivity activity;
    /**
     * Read from the activity's mService after launch, so assertions see the same service instance
     * that the screen's taps and wheel turns act on.
     */
    private SpaceTimerService service;

    private void start() throws Exception {
        controller = launch();
        activity = controller.get();
        service = activity.mService;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Draws the screen frame by frame for half a second, which moves the container's scroll on. */
    private void drawFrames() {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty steps of 17 ms give about 510 ms of main-looper time, and each is followed by a
        // full draw so a scroll that advances while drawing gets a frame.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            screen.draw(canvas);
        }
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so tests compare against
     * R.drawable constants rather than drawable objects.
     */
    private int shownResId(int imageViewId) {
        return shadowOf(((ImageView) view(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private int wheel(int id) {
        return ((ImageWheelView) view(id)).getCurrentItem();
    }

    /**
     * Searches only the rows the ListView has created as children, so a preset outside the visible
     * rows fails here with an AssertionError naming it.
     */
    private View row(String presetName) {
        ListView list = (ListView) view(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(presetName))
                return list.getChildAt(i);
        throw new AssertionError(presetName + " is not listed");
    }

    private void pick(String presetName) {
        ListView list = (ListView) view(R.id.list);
        View row = row(presetName);
        // Clicks at the row's own adapter position so the activity's item-click listener runs as
        // for a finger; 0 is passed as the row id.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void startShowsTheInitialStateAndTheDefaultPresetsSorted() throws Exception {
        start();
        assertEquals(State.STATE_INITIAL, service.getState());
        assertEquals(activity.getString(R.string.select_preset),
                ((TextView) view(R.id.preset_name)).getText().toString());
        assertEquals(R.drawable.btn_play, shownResId(R.id.btn_action));
        assertEquals(R.drawable.indicator_off, shownResId(R.id.imgIndicator));
        // With nothing stored, the default presets are listed in alphabetical order.
        assertEquals("Coffee Egg Nap Pasta Pizza Rice Tea", listed(activity));
    }

    @Test
    public void wheelsSetTheTimeAndLeaveTheRun() throws Exception {
        start();
        // mSelectedTime counts seconds: one minute step gives 60, and the two-item seconds drag
        // below brings it to 62.
        turn(view(R.id.wheel_min), 1);
        assertEquals(60, service.mSelectedTime);
        assertEquals(State.STATE_INITIAL, service.getState());

        // A drag up by two items moves the wheel two items on.
        View seconds = view(R.id.wheel_sec);
        touch(seconds, MotionEvent.ACTION_DOWN, 10, 60);
        touch(seconds, MotionEvent.ACTION_UP, 10, 60 - 2 * seconds.getHeight());
        assertEquals(62, service.mSelectedTime);

        // The tap starts a run at 62 s. Turning a wheel mid-run drops the service back to INITIAL
        // with the new time, 62 − 1 = 61.
        tap(view(R.id.btn_action));
        turn(seconds, -1);
        assertEquals(61, service.mSelectedTime);
        assertEquals(State.STATE_INITIAL, service.getState());

        // Egg holds 420 s, as the reset test shows, so one minute step gives 480. With a preset
        // loaded, the turn pauses rather than returning to INITIAL and keeps the preset's name.
        pick("Egg");
        turn(view(R.id.wheel_min), 1);
        assertEquals(480, service.mSelectedTime);
        assertEquals(State.STATE_PAUSED, service.getState());
        assertEquals("Egg", service.mPresetName);
    }

    @Test
    public void actionStartsCountsDownAndPauses() throws Exception {
        start();
        // With zero seconds selected, the action tap does nothing and the state stays INITIAL.
        tap(view(R.id.btn_action));
        assertEquals(State.STATE_INITIAL, service.getState());

        turn(view(R.id.wheel_sec), 3);
        tap(view(R.id.btn_action));
        assertEquals(State.STATE_RUNNING, service.getState());
        assertFalse(view(R.id.btn_reset).isEnabled());
        assertEquals(R.drawable.btn_pause, shownResId(R.id.btn_action));
        assertEquals(R.drawable.indicator_on, shownResId(R.id.imgIndicator));

        // After 1.5 s of real time one whole second has elapsed, so the seconds wheel has counted
        // 3 down to 2.
        waitFor(1500);
        assertEquals(2, wheel(R.id.wheel_sec));

        // A D-pad centre key release on the button toggles it like a tap and pauses the run. Reset
        // is disabled while running and enabled once paused.
        view(R.id.btn_action).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(State.STATE_PAUSED, service.getState());
        assertTrue(view(R.id.btn_reset).isEnabled());
    }

    @Test
    public void completionShowsBlinksSoundsAndReArms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A 2-second preset named Quick and the tick sound are stored before launch, so the
        // activity and service read them when they start.
        app.getSharedPreferences(SpaceTimerActivity.PREFS_PRESETS, 0).edit().putInt("Quick", 2).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefkey_soundtick), true).commit();
        // Recording begins before start so the first player, made by the service, lands at index
        // 0.
        List<ShadowMediaPlayer> sounds = recordSounds();
        start();
        pick("Quick");
        tap(view(R.id.btn_action));

        // 3000 ms covers the whole 2-second run, so the completion has been posted and run.
        waitFor(3000);
        assertEquals(State.STATE_COMPLETED, service.getState());
        assertEquals(activity.getString(R.string.state_completed),
                ((TextView) view(R.id.preset_name)).getText().toString());
        assertFalse(view(R.id.btn_action).isEnabled());
        // The service's first player, one tick, the final sound; each is released when the next comes.
        assertEquals(3, sounds.size());
        assertEquals(R.raw.sound_tick2, sounds.get(1).getSourceResId());
        assertEquals(R.raw.sound_final, sounds.get(2).getSourceResId());
        // Only the last player, the final sound, is left unreleased.
        sounds.subList(0, 2).forEach(player -> assertEquals(ShadowMediaPlayer.State.END, player.getState()));
        Set<Integer> lamps = new HashSet<>();
        // Twelve samples 100 ms apart see exactly two indicator images, so the lamp alternates
        // after completion.
        for (int i = 0; i < 12; i++) {
            waitFor(100);
            lamps.add(shownResId(R.id.imgIndicator));
        }
        assertEquals(2, lamps.size());

        // After completion the selected time is 0, so one seconds step gives 1. The state becomes
        // READY and Quick stays the preset.
        turn(view(R.id.wheel_sec), 1);
        assertEquals(State.STATE_READY, service.getState());
        assertEquals("Quick", service.mPresetName);
        assertEquals(1, service.mSelectedTime);

        // Closing the screen ends the blink.
        tap(view(R.id.btn_action));
        // The tap starts the 1-second run, and 1500 ms lets it complete so the lamp is blinking
        // before the activity is destroyed.
        waitFor(1500);
        controller.pause().stop().destroy();
        int lamp = shownResId(R.id.imgIndicator);
        // An unchanged image after 600 ms shows that no blink step ran once the screen was gone.
        waitFor(600);
        assertEquals(lamp, shownResId(R.id.imgIndicator));
    }

    @Test
    public void resetReloadsThePresetOrTheLastStartedTime() throws Exception {
        start();
        // Starting at 3 s records 3 as the last started time. The turn mid-run makes 4, and reset
        // goes back to 3 in INITIAL.
        turn(view(R.id.wheel_sec), 3);
        tap(view(R.id.btn_action));
        turn(view(R.id.wheel_sec), 1);
        assertEquals(4, service.mSelectedTime);
        tap(view(R.id.btn_reset));
        assertEquals(3, service.mSelectedTime);
        assertEquals(State.STATE_INITIAL, service.getState());

        pick("Egg");
        // With Egg loaded, reset returns to the preset's 420 s rather than the edited 480, and
        // leaves the state READY.
        turn(view(R.id.wheel_min), 1);
        tap(view(R.id.btn_reset));
        assertEquals(420, service.mSelectedTime);
        assertEquals(State.STATE_READY, service.getState());
    }

    @Test
    public void listLoadsAPresetAndBackAndDragsMoveTheContainer() throws Exception {
        start();
        View container = view(R.id.scroll_container);
        // The list button scrolls the container sideways, and the scroll reaches 480 only once
        // frames are drawn.
        tap(view(R.id.btn_list));
        drawFrames();
        assertEquals(480, container.getScrollX());

        pick("Tea");
        drawFrames();
        assertEquals("Tea", ((TextView) view(R.id.preset_name)).getText().toString());
        // Tea holds 180 s, so loading it sets the minute wheel to 3 and the state to READY.
        assertEquals(3, wheel(R.id.wheel_min));
        assertEquals(State.STATE_READY, service.getState());
        ListView list = (ListView) view(R.id.list);
        // Only the loaded preset's row gets a background, which marks it as the current one.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(list.getChildAt(i) == row("Tea"), list.getChildAt(i).getBackground() != null);

        tap(view(R.id.btn_list));
        drawFrames();
        // Back while the list is shown scrolls the container back to 0 instead of closing the
        // activity.
        activity.onBackPressed();
        drawFrames();
        assertEquals(0, container.getScrollX());
        assertFalse(activity.isFinishing());

        View action = view(R.id.btn_action);
        // A horizontal drag that starts on the action button scrolls the container by the finger's
        // travel: 60 − 10 = 50 px.
        touch(action, MotionEvent.ACTION_DOWN, 60, 10);
        touch(action, MotionEvent.ACTION_MOVE, 10, 10);
        assertEquals(50, container.getScrollX());
        // Releasing after that drag does not count as a tap, so no run starts and the state stays
        // READY.
        touch(action, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(State.STATE_READY, service.getState());
        // A touch that the system cancels is no tap.
        touch(action, MotionEvent.ACTION_DOWN, 60, 10);
        touch(action, MotionEvent.ACTION_CANCEL, 60, 10);
        assertEquals(State.STATE_READY, service.getState());

        // The first back returns from the list to the timer, and a back on the timer itself
        // finishes the activity.
        activity.onBackPressed();
        drawFrames();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
