/*
 * Covers what the service and its companions do beyond the main screen: preferences that act on a
 * running app, the status-bar notification, the home-screen widget, the service's lifetime around
 * unbinding and destruction, and the version dialog's market link. start() launches a fresh app
 * whose newly built service is bound to the activity, and fills controller, activity and service.
 * The countdown runs on real-time timers, so tests pass real time with waitFor or Thread.sleep
 * before the main looper runs what those timers posted.
 */
package mix.spacetimer;

import static mix.spacetimer.SpaceTimerLauncher.launch;
import static mix.spacetimer.SpaceTimerLauncher.recordSounds;
import static mix.spacetimer.SpaceTimerLauncher.tap;
import static mix.spacetimer.SpaceTimerLauncher.turn;
import static mix.spacetimer.SpaceTimerLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import mix.spacetimer.SpaceTimerService.State;
import mix.spacetimer.pro.R;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * The Robolectric application, shared by the notification, widget and activity-start checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SpaceTimerActivity> controller;
    private SpaceTimerActivity activity;
    private SpaceTimerService service;

    private void start() throws Exception {
        controller = launch();
        activity = controller.get();
        service = activity.mService;
    }

    /**
     * Gives the ticker text of the first posted notification, or null when none is showing.
     */
    private CharSequence notificationText() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0).tickerText;
    }

    @Test
    public void preferencesShowTheirDefaultsAndAChangeTakesEffectAtOnce() throws Exception {
        // Recording begins before start so the service's own first player is at index 0.
        List<ShadowMediaPlayer> sounds = recordSounds();
        start();
        SpaceTimerPreferences preferences = Robolectric.buildActivity(SpaceTimerPreferences.class).setup().get();
        // The preferences screen is built and idled beside the timer activity, which stays
        // running.
        shadowOf(Looper.getMainLooper()).idle();
        String[] keys = { activity.getString(R.string.prefkey_soundtick),
                activity.getString(R.string.prefkey_soundfinal), activity.getString(R.string.prefkey_crystalfont) };
        // Expected defaults, in the order of keys: tick off, final sound on, crystal font on.
        boolean[] defaults = { false, true, true };
        for (int i = 0; i < keys.length; i++)
            assertEquals(defaults[i], ((CheckBoxPreference) preferences.findPreference(keys[i])).isChecked());
        TextView presetName = (TextView) activity.findViewById(R.id.preset_name);
        assertEquals(activity.mTypefaceCrystal, presetName.getTypeface());

        ListView rows = preferences.getListView();
        // Clicking each row toggles its checkbox, which gives tick on, final sound off and crystal
        // font off, while the timer activity stays up.
        for (int i = 0; i < keys.length; i++)
            rows.performItemClick(rows.getChildAt(i), i, 0);
        // The font change reaches the shown preset name without the activity being restarted.
        assertEquals(activity.mTypefaceDefault, presetName.getTypeface());

        turn(activity.findViewById(R.id.wheel_sec), 2);
        tap(activity.findViewById(R.id.btn_action));
        waitFor(3000);
        assertEquals(State.STATE_COMPLETED, service.getState());
        // A 2-second run with tick on and final off makes two players: the service's first one and
        // one tick, with no final sound.
        assertEquals(2, sounds.size());
        assertEquals(R.raw.sound_tick2, sounds.get(1).getSourceResId());
    }

    @Test
    public void notificationShowsWhileHiddenAndRunningAndGoesWhenShown() throws Exception {
        app.getSharedPreferences(SpaceTimerActivity.PREFS_PRESETS, 0).edit().putInt("Quick", 2).commit();
        start();
        // Loads Quick, stored as 2 s before launch, without using the list.
        activity.onDismissDialog(0, "Quick");
        tap(activity.findViewById(R.id.btn_action));
        // No notification is shown while the activity is in front, even with the timer running.
        assertEquals(null, notificationText());

        controller.pause();
        // Pausing the activity shows the running preset's name as the ticker, and resuming removes
        // it.
        assertEquals("Quick", notificationText());
        controller.resume();
        assertEquals(null, notificationText());

        controller.pause();
        // The run completes while the activity is hidden, so the ticker switches to the completed
        // text.
        waitFor(3000);
        assertEquals(activity.getString(R.string.state_completed), notificationText());
        controller.resume();
        assertEquals(null, notificationText());
    }

    @Test
    public void widgetShowsTheInitialTextOrTheServiceStateAndOpensTheActivity() throws Exception {
        start();
        activity.onDismissDialog(0, "Tea");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget's first update shows the initial image and hides the data view.
        int id = widgets.createWidget(SpaceTimerWidget.class, R.layout.widget);
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_init).getVisibility());
        assertTrue(((ImageView) widget.findViewById(R.id.widget_init)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_data).getVisibility());

        // The host's peekService answers with the service's binder while it is up.
        IBinder binder = service.onBind(null);
        // Overriding peekService lets onUpdate reach the live service. The widget then swaps to
        // its data view, with the preset name drawn as a bitmap.
        new SpaceTimerWidget() {
            @Override
            public IBinder peekService(Context context, Intent intent) {
                return binder;
            }
        }.onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
        widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_init).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_data).getVisibility());
        assertTrue(((ImageView) widget.findViewById(R.id.widget_name)).getDrawable() instanceof BitmapDrawable);

        tap(activity.findViewById(R.id.btn_action));
        // While the timer runs, the widget's time image is replaced by a new drawable within 1.5
        // s.
        Object time = ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_time)).getDrawable();
        waitFor(1500);
        assertNotSame(time, ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_time)).getDrawable());

        tap(activity.findViewById(R.id.btn_action));
        // After the pause, a click on the widget's root starts SpaceTimerActivity, and the start
        // is recorded on the application.
        widgets.getViewFor(id).findViewById(R.id.widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SpaceTimerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceStopsAfterUnbindUnlessRunningAndResetsTheWidgetOnDestroy() throws Exception {
        start();
        turn(activity.findViewById(R.id.wheel_sec), 3);
        // A 3-second run is left going when the activity is destroyed.
        tap(activity.findViewById(R.id.btn_action));
        controller.pause().stop().destroy();
        // The activity was the service connection, and it has been unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activity));
        // onUnbind is called directly, as the host would after the last client leaves. A running
        // timer keeps the service alive and counting down.
        service.onUnbind(null);
        assertFalse(shadowOf(service).isStoppedBySelf());
        waitFor(1500);
        assertTrue(service.mSelectedTime < 3);
        // Pausing the first service halts its countdown before launch builds a new service for the
        // next part.
        service.setState(State.STATE_PAUSED);

        start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(SpaceTimerWidget.class, R.layout.widget);
        activity.onDismissDialog(0, "Tea");
        // With Tea loaded the widget shows data. Unbinding with no run going then makes the
        // service stop itself.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_data).getVisibility());
        controller.pause().stop().destroy();
        service.onUnbind(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // onDestroy returns the widget to its initial view.
        service.onDestroy();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_init).getVisibility());

        // The activity unbinds before the completion that the timer posted reaches the main thread.
        start();
        turn(activity.findViewById(R.id.wheel_sec), 1);
        tap(activity.findViewById(R.id.btn_action));
        // Thread.sleep passes real time without idling the looper, so the posted completion is
        // still queued when onUnbind runs.
        Thread.sleep(1500);
        service.onUnbind(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Running the queued completion afterwards still moves the service to COMPLETED.
        assertEquals(State.STATE_COMPLETED, service.getState());
    }

    @Test
    public void versionDialogOpensTheMarketLinkAndSurvivesWhenNothingCanOpenIt() throws Exception {
        start();
        activity.versionDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message is a Button labelled with the market text in the crystal font, and
        // clicking it dismisses the dialog.
        Button link = (Button) dialog.findViewById(R.id.dialog_msg);
        assertEquals(activity.getString(R.string.go_market), link.getText().toString());
        assertEquals(activity.mTypefaceCrystal, link.getTypeface());
        link.performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The click asks the system to view the app's market page.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=mix.spacetimer", market.getDataString());

        // With activity checking on, nothing resolves the market intent, and the click must still
        // dismiss the dialog without failing the test.
        shadowOf(app).checkActivities(true);
        activity.versionDialog();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_msg).performClick();
        assertFalse(dialog.isShowing());
    }
}
