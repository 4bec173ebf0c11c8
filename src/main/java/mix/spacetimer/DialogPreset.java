/*
 * Collects a preset name and an hours/minutes/seconds time from three wheels, checks them against
 * the activity's list, and writes or removes the entry in the presets SharedPreferences, keyed by
 * name with the time in seconds as the value. onCreate looks up the views once. Before each
 * showing, onPrepareDialog fills the name field and the wheels from the service's current preset
 * and time. The OK listener then runs editPreset or deletePreset, reports the mode and name back
 * to the activity, and dismisses. When a check fails, a self-closing message box appears and this
 * dialog stays open.
 */
package mix.spacetimer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Timer;
import java.util.TimerTask;

import mix.spacetimer.pro.R;

/**
 * Dialog for adding, editing or deleting a preset; mode 0 adds, 1 edits, 2 deletes. The activity
 * keeps one instance per mode and prepares it through onPrepareDialog at each showing.
 */
public class DialogPreset extends Dialog implements OnPrepareDialog {

    /**
     * Callback taking the dialog mode and the resulting preset name; it matches the activity call
     * made by the OK handler.
     */
    public interface OnDismissDialog {
        public void onDismissDialog(int id, String name);
    }

    private ImageButton    mBtnOk;
    /**
     * Taken by casting the constructor's context, so the dialog can only be built from a
     * SpaceTimerActivity.
     */
    final SpaceTimerActivity mActivity;
    /**
     * Captured once at construction from the activity. Its mPresetName and mSelectedTime supply
     * the values shown, and its mPresetName is the key removed on edit or delete.
     */
    final SpaceTimerService  mService;
    private final InputMethodManager mInputMgr;
    /**
     * Fixed at construction. It decides whether OK validates and saves or deletes, and which
     * duplicate rule applies.
     */
    private int            mMode;
    private EditText       mPresetNameEdit;
    private ImageWheelView mWheelHours;
    private ImageWheelView mWheelMinutes;
    private ImageWheelView mWheelSeconds;
    
    /**
     * For add and edit, a failed check returns early and leaves the dialog open; delete needs no
     * check. The name is read after editPreset, so the activity receives exactly what was stored.
     * After a delete it receives an empty string.
     */
    private View.OnClickListener mListenerOk = new View.OnClickListener() {
        public void onClick(View v) {
            String strPresetName = "";
            if (mMode != SpaceTimerActivity.DIALOG_DELETE_PRESET_ID) {
                if (editPreset() == false)
                    return;
                strPresetName = mPresetNameEdit.getText().toString();
            } else {
                // Delete an existing list item
                deletePreset();
            }
            mActivity.onDismissDialog(mMode, strPresetName);
            dismiss();
        }
    };

    /**
     * Inflates the layout at construction, so the view lookups in onCreate find the widgets.
     */
    public DialogPreset(Context context, int mode) {
        super(context, R.style.MixDialog);
        mMode = mode;
        mActivity = (SpaceTimerActivity) context;
        mService = mActivity.mService;
        
        setContentView(R.layout.dialog_preset);
    	mInputMgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((EditText)findViewById(R.id.preset_name_edit)).requestFocus();
        mBtnOk = (ImageButton) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(mListenerOk);

        mWheelHours   = (ImageWheelView) findViewById(R.id.wheel_hour);
        mWheelMinutes = (ImageWheelView) findViewById(R.id.wheel_min);
        mWheelSeconds = (ImageWheelView) findViewById(R.id.wheel_sec);
        mPresetNameEdit = (EditText) findViewById(R.id.preset_name_edit);
    }
    
    /**
     * Runs before each showing. The id argument, not mMode, selects the branch. Add clears the
     * name field and edit loads the current preset name; both enable the field and focus it.
     */
    public void onPrepareDialog(int id) {
        switch (id) {
        case SpaceTimerActivity.DIALOG_ADD_PRESET_ID:
        case SpaceTimerActivity.DIALOG_EDIT_PRESET_ID:
            mPresetNameEdit.setText((id == SpaceTimerActivity.DIALOG_ADD_PRESET_ID ? "" : mService.mPresetName));
            mPresetNameEdit.setEnabled(true);
            mPresetNameEdit.requestFocus();
            // Forces the soft keyboard open so the name can be typed straight away.
            mInputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            break;
        case SpaceTimerActivity.DIALOG_DELETE_PRESET_ID:
            // In delete mode the text field doubles as the confirmation line formatted with the
            // preset name. It is disabled so it cannot be edited, and editPreset never runs in
            // this mode, so the message is never saved as a name.
            mPresetNameEdit.setText(String.format(getContext().getResources().getString(R.string.confirm_delete), mService.mPresetName));
            mPresetNameEdit.setEnabled(false);
            break;
        }
       
        // Init the wheel display
        int seconds = mService.mSelectedTime;
        // Splits the service's time in seconds into wheel positions; for example, 3725 gives hr 1,
        // min 2, sec 5.
        int hr = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;
        mWheelHours.setCurrentItemWithCheck(hr);
        mWheelMinutes.setCurrentItemWithCheck(min);
        mWheelSeconds.setCurrentItemWithCheck(sec);
        mPresetNameEdit.setTypeface(mActivity.mUseCrystalFont ? mActivity.mTypefaceCrystal : mActivity.mTypefaceDefault);
    }
    
    /**
     * Returns false after showing a message when the name is empty, the wheel time is zero, or the
     * name clashes with a listed preset. Returns true once the preset is written.
     */
    private boolean editPreset() {
        int  wheelTime;    // preset time getting from wheel
        String presetName;
        String oldPresetName; 
        String msgTitle;   // message title
        String msgText;    // message text
        
        presetName = mPresetNameEdit.getText().toString();
        // Asks the activity to refresh its list before the duplicate scan below reads mAdapter.
        mActivity.updateList();
        
        if (presetName.length() == 0) {
            msgText  = mActivity.getResources().getString(R.string.alert_empty_name);
            msgBox(msgText);
            return false;
        }
        wheelTime = getWheelTime();
        if (wheelTime == 0) {
            msgText  = mActivity.getResources().getString(R.string.alert_empty_time);
            msgBox(msgText);
            return false;
        }

        // Verify the new entry does not already exists
        oldPresetName = mService.mPresetName;
        int nCount = mActivity.mAdapter.getCount();
        // Names compare case-insensitively. Adding fails on any listed match. Editing fails only
        // if the new text also differs exactly from the old name, so saving an unchanged name
        // passes. For example, editing 'Tea' and saving 'tea' matches 'Tea' but differs in text,
        // so it is rejected.
        for (int i = 0; i < nCount; i++) {
            String curName = mActivity.mAdapter.getItem(i);
            if ((mMode == SpaceTimerActivity.DIALOG_ADD_PRESET_ID && presetName.equalsIgnoreCase(curName)) ||
                (mMode == SpaceTimerActivity.DIALOG_EDIT_PRESET_ID &&
                 presetName.equalsIgnoreCase(curName) && (presetName.contentEquals(oldPresetName) == false))) {
                msgTitle = String.format(mActivity.getResources().getString(R.string.alert_already_exists), presetName);
                msgBox(msgTitle);
                return false;
            }
        }                
        
        SharedPreferences settings = mActivity.getSharedPreferences(SpaceTimerActivity.PREFS_PRESETS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // On edit the old key is removed first, so a rename leaves no entry under the old name; an
        // unchanged name is written back by the put below.
        if (mMode == SpaceTimerActivity.DIALOG_EDIT_PRESET_ID) {    // remove old preset
            editor.remove(mService.mPresetName);
            editor.commit();
        }
        // The name is the key and the total seconds are the value; an existing key is overwritten.
        editor.putInt(presetName, wheelTime);  // add new (or existing) preset
        editor.commit();
        return true;
    }
    
    /**
     * Removes the entry keyed by the service's current preset name; a key that is not stored
     * leaves the file unchanged.
     */
    private void deletePreset() {
        SharedPreferences settings = mActivity.getSharedPreferences(SpaceTimerActivity.PREFS_PRESETS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(mService.mPresetName);
        editor.commit();
    }
    
    /**
     * Shows a message dialog on a transparent background whose single button carries the text.
     * Tapping the button dismisses the dialog found in its tag, and a timer dismisses it after
     * 5000 ms if it is still shown.
     */
    public void msgBox(String msg) {
        final Dialog dlg = new Dialog(getContext(), R.style.MixDialog); 
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dlg.setContentView(R.layout.dialog_msg_box);

        Button tv = (Button)dlg.findViewById(R.id.dialog_msg);
        tv.setText(msg);
        tv.setTag(dlg);
        if (mActivity.mUseCrystalFont)
            tv.setTypeface(mActivity.mTypefaceCrystal);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
                ((Dialog)v.getTag()).dismiss(); 
            }
        });

        dlg.show();
        
        TimerTask cancel = new TimerTask() {           
            @Override
            public void run() { dlg.dismiss(); }
        };
        // Each message starts its own Timer, and the dismiss runs on that timer's background
        // thread.
        new Timer().schedule(cancel, 5000);  // auto cancel after 5 seconds
    }

    /**
     * Total seconds from the wheel positions; for example, 1, 2 and 5 give 3600 + 120 + 5 = 3725.
     */
    private int getWheelTime() {
        return   mWheelHours.getCurrentItem()*3600
               + mWheelMinutes.getCurrentItem()*60
               + mWheelSeconds.getCurrentItem();
    }
}
