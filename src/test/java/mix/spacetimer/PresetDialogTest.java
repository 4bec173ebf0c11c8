/*
 * Exercises the preset dialog for adding, editing and deleting presets, its refusal messages, and
 * the options menu that opens it. Stored presets are read straight from the PREFS_PRESETS
 * preferences, where each name maps to a time in seconds. ShadowManagedDialogs makes showDialog
 * run the framework's real method, so a managed dialog is prepared at each showing and a reopened
 * dialog reflects the current preset. The helpers wait for the dialog, read its name field, and
 * press OK while reporting any message box that comes up.
 */
package mix.spacetimer;

import static mix.spacetimer.SpaceTimerLauncher.launch;
import static mix.spacetimer.SpaceTimerLauncher.listed;
import static mix.spacetimer.SpaceTimerLauncher.tap;
import static mix.spacetimer.SpaceTimerLauncher.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import mix.spacetimer.SpaceTimerService.State;
import mix.spacetimer.pro.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PresetDialogTest.ShadowManagedDialogs.class)
public class PresetDialogTest {

    /**
     * The host's managed dialogs as the framework has them: created once, then prepared at each
     * showing (Robolectric's own showDialog prepares a dialog only once, before its onCreate).
     */
    @Implements(Activity.class)
    public static class ShadowManagedDialogs extends ShadowActivity {
        /**
         * Replaces ShadowActivity's showDialog with a call through the reflector to Activity's own
         * method.
         */
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Framework.class, realActivity).showDialog(id, args);
        }

        @ForType(Activity.class)
        interface Framework {
            @Direct
            boolean showDialog(int id, Bundle args);
        }
    }

    private SpaceTimerActivity activity;
    private SpaceTimerService service;
    /**
     * Set up at construction, before start, so a test can store presets that the activity finds at
     * launch.
     */
    private final SharedPreferences presets = RuntimeEnvironment.getApplication()
            .getSharedPreferences(SpaceTimerActivity.PREFS_PRESETS, 0);

    private void start() throws Exception {
        activity = launch().get();
        service = activity.mService;
    }

    private DialogPreset shownDialog() {
        // Pending main-thread work runs first so the dialog has been shown. The cast fails if the
        // newest dialog is a message box or any other dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogPreset dialog = (DialogPreset) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private EditText nameField(Dialog dialog) {
        return (EditText) dialog.findViewById(R.id.preset_name_edit);
    }

    /** Taps OK and returns the message box's text, or null when no message box came up. */
    private String ok(Dialog dialog) {
        // Comparing the newest dialog's identity before and after the click tells whether OK
        // raised a message box.
        Dialog before = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest == before)
            return null;
        // The message box shows its text on a Button. Tapping it closes the box and leaves the
        // preset dialog open for another try.
        Button message = (Button) latest.findViewById(R.id.dialog_msg);
        tap(message);
        assertFalse(latest.isShowing());
        assertTrue(dialog.isShowing());
        return message.getText().toString();
    }

    @Test
    public void addStoresLoadsAndListsAPreset() throws Exception {
        start();
        // Five seconds picked on the main screen carry into the new dialog's seconds wheel, and
        // the name starts empty.
        turn(activity.findViewById(R.id.wheel_sec), 5);
        tap(activity.findViewById(R.id.btn_add));
        DialogPreset dialog = shownDialog();
        assertEquals("", nameField(dialog).getText().toString());
        assertEquals(5, ((ImageWheelView) dialog.findViewById(R.id.wheel_sec)).getCurrentItem());

        nameField(dialog).setText("Soup");
        // Two minutes plus the carried five seconds store 125 s under Soup, which becomes the
        // loaded preset in READY.
        turn(dialog.findViewById(R.id.wheel_min), 2);
        assertEquals(null, ok(dialog));
        assertFalse(dialog.isShowing());
        assertEquals(125, presets.getInt("Soup", 0));
        assertEquals("Soup", service.mPresetName);
        assertEquals(State.STATE_READY, service.getState());
        // Soup joins the list in alphabetical order.
        assertEquals("Coffee Egg Nap Pasta Pizza Rice Soup Tea", listed(activity));
    }

    @Test
    public void okRefusesAnEmptyNameAZeroTimeAndADuplicate() throws Exception {
        start();
        // The add item of the options menu opens the same dialog as the add button.
        shadowOf(activity).clickMenuItem(R.id.add_preset);
        DialogPreset dialog = shownDialog();
        // The checks run in order: empty name first, then zero time, then a name already taken.
        assertEquals(activity.getString(R.string.alert_empty_name), ok(dialog));

        nameField(dialog).setText("Soup");
        assertEquals(activity.getString(R.string.alert_empty_time), ok(dialog));

        // tEA clashes with the stored Tea, so the duplicate check ignores case. The message quotes
        // the name as typed, and nothing is stored under it.
        nameField(dialog).setText("tEA");
        turn(dialog.findViewById(R.id.wheel_sec), 1);
        assertEquals("tEA already exists", ok(dialog));
        assertEquals(0, presets.getInt("tEA", 0));
    }

    @Test
    public void editRenamesAndRetimesAPreset() throws Exception {
        start();
        // Loads Tea as the current preset without going through the list, which the edit item
        // needs.
        activity.onDismissDialog(0, "Tea");
        shadowOf(activity).clickMenuItem(R.id.edit_preset);
        DialogPreset dialog = shownDialog();
        assertEquals("Tea", nameField(dialog).getText().toString());
        assertEquals(3, ((ImageWheelView) dialog.findViewById(R.id.wheel_min)).getCurrentItem());

        // Renaming to egg is refused as a duplicate. A fresh name then moves the 180 s to Green
        // tea and removes the Tea key.
        nameField(dialog).setText("egg");
        assertEquals("egg already exists", ok(dialog));
        nameField(dialog).setText("Green tea");
        assertEquals(null, ok(dialog));
        assertFalse(presets.contains("Tea"));
        assertEquals(180, presets.getInt("Green tea", 0));
        assertEquals("Green tea", service.mPresetName);

        // A tap on the preset name opens it too; the preset may keep its own name.
        tap(activity.findViewById(R.id.preset_name));
        dialog = shownDialog();
        assertEquals("Green tea", nameField(dialog).getText().toString());
        // The preset being edited may keep its own name, and one more second stores 181.
        turn(dialog.findViewById(R.id.wheel_sec), 1);
        assertEquals(null, ok(dialog));
        assertEquals(181, presets.getInt("Green tea", 0));
        // The renamed preset sorts into its new place, and Tea is gone from the list.
        assertEquals("Coffee Egg Green tea Nap Pasta Pizza Rice", listed(activity));
    }

    @Test
    public void deleteRemovesThePresetAndTheDefaultsComeBackWhenNoneIsLeft() throws Exception {
        // Solo is the only stored preset, so deleting it empties the store and the default set is
        // listed again.
        presets.edit().putInt("Solo", 5).commit();
        start();
        activity.onDismissDialog(0, "Solo");
        shadowOf(activity).clickMenuItem(R.id.delete_preset);
        DialogPreset dialog = shownDialog();
        // In delete mode the name field holds the question and cannot be edited.
        assertEquals("Delete Solo?", nameField(dialog).getText().toString());
        assertFalse(nameField(dialog).isEnabled());

        assertEquals(null, ok(dialog));
        assertFalse(presets.contains("Solo"));
        // Deleting the loaded preset returns the service to INITIAL.
        assertEquals(State.STATE_INITIAL, service.getState());
        assertEquals("Coffee Egg Nap Pasta Pizza Rice Tea", listed(activity));
    }

    @Test
    public void menuEnablesEditAndDeleteOnlyWithAPresetAndOpensThePreferences() throws Exception {
        start();
        Menu menu = new RoboMenu(activity);
        // The menu is built and prepared through the panel callbacks the framework uses, so the
        // activity's enable rules run.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertEquals(4, menu.size());
        // Edit and delete stay disabled until a preset is loaded.
        assertFalse(menu.findItem(R.id.edit_preset).isEnabled());
        assertFalse(menu.findItem(R.id.delete_preset).isEnabled());

        activity.onDismissDialog(0, "Tea");
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.edit_preset).isEnabled());
        assertTrue(menu.findItem(R.id.delete_preset).isEnabled());

        // With activity checking on, starting an undeclared activity throws, so the recorded start
        // also shows that the preferences screen resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.preferences);
        assertEquals(SpaceTimerPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
