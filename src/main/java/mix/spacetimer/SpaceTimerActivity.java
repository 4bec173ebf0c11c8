/*
 * Drives the timer's main screen: it starts and binds SpaceTimerService, then mirrors the
 * service's state and selected time onto the three wheels, the action, reset and add buttons, the
 * preset name and a blinking indicator. Taps, D-pad presses, wheel clicks and list picks all end
 * in calls on the service (setState, setPreset, mSelectedTime), and the service calls back into
 * setStateUI to redraw. Presets are name-to-seconds pairs in a private shared-preferences file,
 * listed sorted in a ListView that sits beside the main screen inside one horizontal scroll
 * container. The container is moved between two anchor positions by buttons, drags and flings.
 * Most handlers read mService directly, so they rely on the service connection having been made
 * first.
 */
package mix.spacetimer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import mix.spacetimer.SpaceTimerService.State;
import mix.spacetimer.pro.R;

/**
 * Registers itself as the ServiceConnection and as the listener that DialogPreset calls when a
 * preset dialog closes.
 */
public class SpaceTimerActivity extends Activity implements ServiceConnection, DialogPreset.OnDismissDialog {

    
    
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onResume and onPause check
     * it for null, while the other handlers use it unchecked.
     */
    public SpaceTimerService mService;
    
    /**
     * onCreateDialog and onPrepareDialog handle only the first three ids, building a DialogPreset
     * for each.
     */
    static final int DIALOG_ADD_PRESET_ID      = 0;
    static final int DIALOG_EDIT_PRESET_ID     = 1;
    static final int DIALOG_DELETE_PRESET_ID  = 2;
    static final int DIALOG_COMPLETED_ID       = 3;
    
    public static final String PREFS_PRESETS = "presets";

    private TextView mPresetName;
    private ImageButton mBtnList;
    private ImageButton mBtnAction;
    private ImageButton mBtnReset;
    private ImageButton mBtnAdd;
    private Indicator mIndicator;
    private ImageWheelView mWheelHours;
    private ImageWheelView mWheelMinutes;
    private ImageWheelView mWheelSeconds;
    private ListView mList;
    
    /**
     * Index of the current preset's row, or -1 when the current preset is not in the list.
     */
    private int mListPosition       = -1;
    /**
     * Pixel offset of the tapped row from the list's top, kept so btn_list can scroll back to the
     * same spot.
     */
    private int mListPositionY     = 0;
    /**
     * Seconds that were selected when the timer was last started; reset restores it when there is
     * no preset name.
     */
    private int mLastSelectedTime;
    
    int mPresetDialogID = -1;
    
    /**
     * Integer.MIN_VALUE marks that no press is pending; it is set once a drag has started.
     */
    int mFirstTouchX     = Integer.MIN_VALUE;
    int mLastTouchX     = Integer.MIN_VALUE;
    
    public SpaceTimerAdapter mAdapter;
    
    public Typeface mTypefaceCrystal;
    public Typeface mTypefaceDefault;
    public boolean mUseCrystalFont     = true;
    
    private HorizontalScrollView mScrollContainer;
    /**
     * Scroll-x targets for the container: one shows the preset list, the other shows the main
     * screen.
     */
    private int mAnchorList;
    private int mAnchorMain;
    
    View mFocusedView;
    
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    
    private final boolean mIsLite             = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        mScrollContainer = (HorizontalScrollView) findViewById( R.id.scroll_container );
        
        // Built after setContentView because the Indicator constructor looks up its ImageView in
        // the inflated layout.
        mIndicator = new Indicator();
        mPresetName        = (TextView) findViewById( R.id.preset_name );
        mPresetName.setOnTouchListener(mListenerTouch);
        mPresetName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mTypefaceDefault = mPresetName.getTypeface();
        mTypefaceCrystal = Typeface.createFromAsset(getAssets(),getString(R.string.crystal_font));
        
        mBtnList         = (ImageButton) findViewById( R.id.btn_list );
        mBtnList.setOnTouchListener(mListenerTouch);
        mBtnList.setOnKeyListener(mListenerKey);
        
        mBtnAction       = (ImageButton) findViewById( R.id.btn_action );
        mBtnAction.setOnTouchListener(mListenerTouch);
        mBtnAction.setOnKeyListener(mListenerKey);
        
        mBtnReset        = (ImageButton) findViewById( R.id.btn_reset );
        mBtnReset.setOnTouchListener(mListenerTouch);
        mBtnReset.setOnKeyListener(mListenerKey);
        
        mBtnAdd          = (ImageButton) findViewById( R.id.btn_add );
        mBtnAdd.setOnTouchListener(mListenerTouch);
        mBtnAdd.setOnKeyListener(mListenerKey);
        
        mWheelHours      = (ImageWheelView)findViewById( R.id.wheel_hour );
        mWheelHours.addChangingListener(mListenerWheelChanged);
        mWheelHours.setItemsCount(6);
        
        mWheelMinutes    = (ImageWheelView)findViewById( R.id.wheel_min );
        mWheelMinutes.addChangingListener(mListenerWheelChanged);
        
        mWheelSeconds    = (ImageWheelView)findViewById( R.id.wheel_sec );
        mWheelSeconds.addChangingListener(mListenerWheelChanged);
        
        mLastSelectedTime = 0;
        
        mList = (ListView)findViewById( R.id.list );
        mList.setOnItemClickListener(mListenerListClick);
        
        final ViewConfiguration configuration = ViewConfiguration.get(this);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        Log.d("MIX","Activity onCreate");
        
        // Must run after mPresetName and both typefaces are assigned, since it applies one of them
        // to that view.
        readUIPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy, so a running countdown does not end with the activity.
        startService(new Intent(this, SpaceTimerService.class) );
        bindService( new Intent(this, SpaceTimerService.class) , this, BIND_AUTO_CREATE);
        
        // mContext is a field initializer, so it already holds this activity when onCreate runs.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.activity_init);
        findViewById(R.id.screen_main).startAnimation(animation);
    }
    
    /**
     * Shows the state lamp; in blink mode a java.util.Timer flips the image between on and off
     * every 500 ms until setImageResource is called.
     */
    private final class Indicator {
        private final ImageView    mImage;
        private boolean mIsBlinking;
        private int     mResId;
        private TimerTask mTimerTask;
        private Timer      mTimer;
        
        public Indicator() {
            mImage = (ImageView)findViewById(R.id.imgIndicator);
            setImageResource(R.drawable.indicator_off);
            mIsBlinking = false;
        }
        
        /**
         * Setting any image ends blinking: the flag is cleared and the timer cancelled before the
         * new image is shown.
         */
        public void setImageResource(int resId) {
            mResId = resId;
            if (mIsBlinking) {
                mIsBlinking = false;
                mTimer.cancel();
            }
            mImage.setImageResource(mResId);
        }
        
        /**
         * A new Timer is created on each call; the toggle is posted to the UI thread because Timer
         * tasks run on their own thread. The mIsBlinking check drops a toggle that was queued
         * after setImageResource stopped the blink.
         */
        public void startBlink() {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (mIsBlinking) {
                                mResId = (mResId == R.drawable.indicator_on) ? 
                                        R.drawable.indicator_off : R.drawable.indicator_on;
                                mImage.setImageResource(mResId);
                            }
                        }
                    });
                }
                
            };
           
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(mTimerTask, 500, 500);
            mIsBlinking = true;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MIX","Activity onDestroy");
        unbindService(this);
        // Ends a blink, whose timer would otherwise keep running and holding this activity.
        mIndicator.setImageResource(R.drawable.indicator_off);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(mService != null)
            mService.onChangeActivityState(true);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Remembers the focused view so onWindowFocusChanged can give it focus back on return.
        mFocusedView = getCurrentFocus();
        if(mService != null)
            mService.onChangeActivityState(false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // With no saved focus the container snaps to the main screen instead.
        if(hasWindowFocus) {
            if(mFocusedView != null) {
                mFocusedView.requestFocusFromTouch();
            }
            else {
                mScrollContainer.scrollTo(mAnchorMain, 0);
            }
        }
    }
    
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d("MIX","Connection onServiceConnected");
        // The binder is only cast, which holds because the service runs in this process.
        mService = ((SpaceTimerService.LocalBinder)service).getService();
        mService.bindActivity(this);
        
        // The main anchor is the main screen's left edge inside the scroll container; the list
        // anchor is a fixed value.
        mAnchorMain = findViewById(R.id.screen_main).getLeft();
        mAnchorList = 480;
        
        // The adapter and list are created here, not in onCreate, because both read
        // mService.mPresetName to highlight and locate the current preset.
        mAdapter = new SpaceTimerAdapter(this, R.layout.list_item);
        updateList();

        // Brings the UI in line with whatever state the service already holds, then reports the
        // activity as visible, since onResume may have run while mService was still null.
        setStateUI(mService.getState());
        mService.onChangeActivityState(true);
    }

    public void onServiceDisconnected(ComponentName className) {
        Log.d("MIX","Connection onServiceDisconnected");
        mService = null;
    }

    /**
     * Every branch ends in setTimerUI, so the wheels are always redrawn from the service's
     * selected time. Only the completed state starts blinking; the others set a fixed image, which
     * also stops any blink.
     */
    public void setStateUI(SpaceTimerService.State eState) {
        Log.d("MIX",String.format("setStateUI eState:%s", eState ));
        switch( eState ) {
            case STATE_INITIAL:
                mScrollContainer.smoothScrollTo(mAnchorMain, 0);
                
                mBtnList.requestFocus();
                mBtnAction.setImageResource(R.drawable.btn_play);
                mPresetName.setText(R.string.select_preset);
                mBtnAction.setEnabled(true);
                mBtnAction.setFocusable(true);
                mBtnReset.setEnabled(true);
                mBtnReset.setFocusable(true);
                mIndicator.setImageResource(R.drawable.indicator_off);
                break;
                
            case STATE_READY: // same as STATE_PAUSED
            case STATE_PAUSED:
                mScrollContainer.smoothScrollTo(mAnchorMain, 0);
                
                mPresetName.setText(mService.mPresetName);
                mBtnAction.setImageResource(R.drawable.btn_play);
                mBtnAction.setEnabled(true);
                mBtnAction.setFocusable(true);
                mBtnAction.requestFocus();
                mBtnReset.setEnabled(true);
                mBtnReset.setFocusable(true);
                mIndicator.setImageResource(R.drawable.indicator_off);
                break;
                
            case STATE_RUNNING:
                // While running, reset is disabled and action shows pause; the container is not
                // scrolled in this state.
                mBtnReset.setEnabled(false);
                mBtnReset.setFocusable(false);
                mBtnAction.requestFocus();
                
                mPresetName.setText(mService.mPresetName);
                mBtnAction.setImageResource(R.drawable.btn_pause);
                mIndicator.setImageResource(R.drawable.indicator_on);
                break;
                
            case STATE_COMPLETED:
                mPresetName.setText(R.string.state_completed);
                mBtnAction.setImageResource(R.drawable.btn_pause);
                mBtnAction.setEnabled(false);
                mBtnAction.setFocusable(false);
                mBtnReset.setEnabled(true);
                mBtnReset.setFocusable(true);
                mIndicator.startBlink();
                break;
        }
        setTimerUI();
    }
    
    /**
     * Splits the seconds into wheel positions, e.g. 3725 s gives 3725/3600 = 1 hour,
     * (3725%3600)/60 = 2 minutes and 3725%60 = 5 seconds.
     */
    public void setTimerUI() {
        int nSelTime = mService.mSelectedTime;
        int nHours    = nSelTime / 3600;
        int nMinutes  = (nSelTime % 3600) / 60;
        int nSeconds  = nSelTime % 60;
        
        Log.d("MIX",String.format("setTimerUI hours:%d minutes:%d seconds:%d",
                nHours,nMinutes,nSeconds));
        mWheelHours.setCurrentItemWithCheck(nHours);
        mWheelMinutes.setCurrentItemWithCheck(nMinutes);
        mWheelSeconds.setCurrentItemWithCheck(nSeconds);
    }
    
    /**
     * The platform's managed dialogs call this once per id and then reuse the dialog, so
     * per-showing setup goes in onPrepareDialog.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
        case DIALOG_ADD_PRESET_ID:
        case DIALOG_EDIT_PRESET_ID:
        case DIALOG_DELETE_PRESET_ID:
            dialog = new DialogPreset(this,id);
            break;
        }
        
        return dialog;
    }
    
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
        case DIALOG_ADD_PRESET_ID:
        case DIALOG_EDIT_PRESET_ID:
        case DIALOG_DELETE_PRESET_ID:
            ((DialogPreset)dialog).onPrepareDialog(id);
            break;
        }

    }
    
    /**
     * The dialog id is ignored; the time is read back from preferences by name (0 if the name is
     * no longer stored) and the list is rebuilt so added, renamed or deleted presets show up.
     */
    public void onDismissDialog(int nDialogID, String strPresetName) {
        mService.setPreset(strPresetName,getPresetTimer(strPresetName));
        updateList();
    }
    
    /**
     * Shared by taps and D-pad center presses. Every button except btn_list first snaps the
     * container to the main screen.
     */
    private void onClickHandler(int nViewID) {
        SpaceTimerService.State eState = mService.getState();
        switch(nViewID) {
        case R.id.preset_name:
            mScrollContainer.scrollTo(mAnchorMain, 0);
            switch(eState) {
            case STATE_INITIAL:
            case STATE_READY:
            case STATE_PAUSED:
                showPresetDialog(DIALOG_EDIT_PRESET_ID);
                break;
            }
            break;
            
        case R.id.btn_list:
            mList.setSelectionFromTop(mListPosition, mListPositionY);
            mScrollContainer.smoothScrollTo(mAnchorList, 0);
            mList.requestFocus();
            break;
            
        case R.id.btn_action:
            mScrollContainer.scrollTo(mAnchorMain, 0);
            switch(eState) {
            case STATE_INITIAL:
            case STATE_READY:
            case STATE_PAUSED:
                // A zero time cannot be started; the start time is saved for the reset button.
                if( mService.mSelectedTime > 0 ) {
                    mLastSelectedTime = mService.mSelectedTime;
                    mService.setState(State.STATE_RUNNING);
                }
                break;
                
            case STATE_RUNNING:
                mService.setState(State.STATE_PAUSED);
            }
            break;
            
        case R.id.btn_reset:
            mScrollContainer.scrollTo(mAnchorMain, 0);
            // An empty preset name means the time came from the wheels alone, so reset goes back
            // to the last started time; otherwise the stored preset value is reloaded.
            String strPreset = mService.mPresetName;
            mService.setPreset(strPreset, 
                    (strPreset.length() == 0 ? mLastSelectedTime : getPresetTimer(strPreset)) );
            break;

        case R.id.btn_add:
            mScrollContainer.scrollTo(mAnchorMain, 0);
            showPresetDialog(DIALOG_ADD_PRESET_ID);
            break;
        }
    }

    /**
     * Fires the click handler when D-pad center is released, and returns false so the key's
     * default handling still runs.
     */
    private View.OnKeyListener mListenerKey = new View.OnKeyListener() {
        
        public boolean onKey(View view, int nKeyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
                switch(nKeyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    onClickHandler(view.getId());
                    break;
                }
            }
            return false;
        }
    };
    
    @Override
    public void onBackPressed() {
        // Back first returns from the list to the main screen; only when already there does it
        // leave the activity.
        if(mScrollContainer.getScrollX() != mAnchorMain)
            mScrollContainer.smoothScrollTo(mAnchorMain, 0);
        else
            super.onBackPressed();
    }
    
    /**
     * Attached to the buttons and the preset name so a horizontal drag that starts on them scrolls
     * the container. The view's pressed state tells a tap from a drag, and returning true consumes
     * every event.
     */
    private View.OnTouchListener mListenerTouch = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            Log.d("MIX",String.format("OnTouchListener event:%d mLastTouchX:%d X:%d",
                    event.getAction(), mLastTouchX, (int) event.getRawX()));
            
            if(mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            
            switch(event.getAction()) {
            case  MotionEvent.ACTION_DOWN:
                mFirstTouchX = (int) event.getRawX();
                mLastTouchX = (int) event.getRawX();
                v.setPressed(true);
                break;
                
            case MotionEvent.ACTION_MOVE: 
                // A move more than 20 px from the first touch turns the press into a drag; setting
                // mFirstTouchX to Integer.MIN_VALUE makes the test pass on later moves (for a
                // positive raw X the wrapped difference is huge), so each move scrolls by its own
                // delta.
                if(Math.abs(mFirstTouchX - (int) event.getRawX()) > 20) {
                    v.setPressed(false);
                    mFirstTouchX = Integer.MIN_VALUE;
                    mScrollContainer.scrollBy(mLastTouchX - (int) event.getRawX(), 0);
                }
                
                mLastTouchX = (int) event.getRawX();
                break;
                
            case MotionEvent.ACTION_UP:
            // Up and cancel end the gesture: a view still pressed counts as a click on up (a cancel
            // only releases it), any other ends a drag.
            case MotionEvent.ACTION_CANCEL:
                if(v.isPressed()) {
                    v.setPressed(false);
                    if(event.getAction() == MotionEvent.ACTION_UP)
                        onClickHandler(v.getId());
                }
                else {
                    // Released after dragging: fling the container with the gesture's speed
                    // Velocity is in pixels per second, capped at the platform maximum; it is
                    // negated because the content scrolls against the finger's direction.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) mVelocityTracker.getXVelocity();
                    
                    if(Math.abs(initialVelocity) > mMinimumVelocity) {
                        mScrollContainer.fling(-initialVelocity);
                    }
                    
                    if(mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
            }
            return true; 
        }
    };
    
    private AdapterView.OnItemClickListener mListenerListClick = 
                                new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row's text is the preset name, which is also its key in the presets file.
            String strPresetName = (String) ((TextView) view).getText();
            mService.setPreset(strPresetName, getPresetTimer(strPresetName));
            // Redraws the rows so the highlight moves to the newly chosen preset.
            mAdapter.notifyDataSetChanged();
            mListPosition  = position;
            mListPositionY = view.getTop();
        }        
    };
    
    private OnWheelChangedListener mListenerWheelChanged =  new OnWheelChangedListener() {
        
        // Only changes made by a click are acted on, so setCurrentItemWithCheck calls from
        // setTimerUI do not feed back into the service.
        public void onChanged(WheelView wheel, int oldValue, int newValue, boolean isChangedByClick) {
            State state = mService.getState();
            
            if (isChangedByClick) {
                mService.mSelectedTime = getWheelTime();
                
                switch(state) {
                
                case STATE_RUNNING:
                case STATE_PAUSED:
                case STATE_READY:
                    // Editing the time leaves the run: with no preset name it goes back to the
                    // initial state, otherwise to paused. In the initial state only mSelectedTime
                    // changes.
                    mService.setState((mService.mPresetName.length() == 0 ? 
                            State.STATE_INITIAL : State.STATE_PAUSED) );
                    break;
                    
                case STATE_COMPLETED:
                    // A completed timer is re-armed with the same name and the newly picked time.
                    mService.setPreset(mService.mPresetName, mService.mSelectedTime);
                    break;
                }
                
                mScrollContainer.smoothScrollTo(mAnchorMain, 0);
            }
        }
    };
    
    /**
     * Returns 0 when no preset has this name.
     */
    public int getPresetTimer(String strPresetName) {
        SharedPreferences settings = 
                getSharedPreferences(PREFS_PRESETS, Context.MODE_PRIVATE);
        return settings.getInt(strPresetName, 0);
    }
    
    /**
     * Inverse of setTimerUI, e.g. wheels 1, 2, 5 give 1*3600 + 2*60 + 5 = 3725 s.
     */
    private int getWheelTime() {
        return mWheelHours.getCurrentItem() * 3600 + 
               mWheelMinutes.getCurrentItem() * 60  + 
               mWheelSeconds.getCurrentItem();
    }
    
    /**
     * Rebuilds the adapter from the presets file and returns the current preset's row, or -1 if it
     * is not listed.
     */
    public int updateList() {

        SharedPreferences settings = 
                getSharedPreferences(PREFS_PRESETS, Context.MODE_PRIVATE);
        Resources res = getResources();
        
        // An empty file is seeded with seven presets from resources, so after a user deletes every
        // preset the defaults return on the next rebuild.
        if (settings.getAll().size() == 0) // Just for Default case
        {   
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(getString(R.string.deftimer_1_name),
                        res.getInteger(R.integer.deftimer_1_value));
            editor.putInt(getString(R.string.deftimer_2_name), 
                        res.getInteger(R.integer.deftimer_2_value));
            editor.putInt(getString(R.string.deftimer_3_name), 
                        res.getInteger(R.integer.deftimer_3_value));
            editor.putInt(getString(R.string.deftimer_4_name), 
                        res.getInteger(R.integer.deftimer_4_value));
            editor.putInt(getString(R.string.deftimer_5_name), 
                        res.getInteger(R.integer.deftimer_5_value));
            editor.putInt(getString(R.string.deftimer_6_name), 
                        res.getInteger(R.integer.deftimer_6_value));
            editor.putInt(getString(R.string.deftimer_7_name), 
                        res.getInteger(R.integer.deftimer_7_value));
            
            editor.commit();
        }
        
        Object[] arrObjects = settings.getAll().keySet().toArray();
        // Keys are Strings, so they sort in case-sensitive natural order, while the current preset
        // is matched ignoring case; with several case variants the last match wins.
        Arrays.sort(arrObjects);
        mListPosition = -1;
        mAdapter.clear();
        for (int i = 0; i < arrObjects.length; i++) {
            
            mAdapter.add((String)arrObjects[i]);
            if( ((String)arrObjects[i]).equalsIgnoreCase(mService.mPresetName) )
            {
                mListPosition = i;
            }
        }
        
        mList.setFocusable(false);
        mList.setAdapter(mAdapter);
        mList.setFocusable(true);
        mList.setSelection(mListPosition);
        
        return mListPosition;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }
    
    /**
     * Edit and delete are enabled only while a named preset is loaded. Both items are assumed to
     * be in the inflated menu, since the lookup returns null when an id is absent.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemEdit = getMenuItemByResId(menu,R.id.edit_preset);
        MenuItem itemDelete = getMenuItemByResId(menu,R.id.delete_preset);
        if(mService.mPresetName.length() == 0) {
            itemEdit.setEnabled(false);
            itemDelete.setEnabled(false);
        }
        else {
            itemEdit.setEnabled(true);
            itemDelete.setEnabled(true);
        }
        
        return true;
    }
    
    private MenuItem getMenuItemByResId(Menu menu,int nResId) {
        final int nMenuSize   = menu.size();
        MenuItem ret = null;

        for (int i = 0; i < nMenuSize; i++)
        {
            MenuItem item = menu.getItem(i);
            
            if (item.getItemId() == nResId)
            {
                ret = item;
                break;
            }
        }
        
        return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() ) {
        case R.id.add_preset:
            showPresetDialog(DIALOG_ADD_PRESET_ID);
            break;
            
        case R.id.edit_preset:
           showPresetDialog(DIALOG_EDIT_PRESET_ID);
           break;
           
        case R.id.delete_preset:
            showPresetDialog(DIALOG_DELETE_PRESET_ID);
            break;
            
        case R.id.preferences:
            startActivity(new Intent(this, SpaceTimerPreferences.class));
            break;
        }
        // Returns false for every item, including those it handled.
        return false;
    }
    
    public void readUIPreferences(SharedPreferences prefs) {
        
        // The crystal font is used unless the preference has been turned off.
        mUseCrystalFont         = prefs.getBoolean(
                  getString(R.string.prefkey_crystalfont), true);
        
        mPresetName.setTypeface(mUseCrystalFont ? mTypefaceCrystal : mTypefaceDefault);
        
    }
    
    public final void showPresetDialog(int nDialogID) {
        showDialog(nDialogID);
    }
    
    public void versionDialog() {
        
        // The transparent window background leaves only the layout's own drawing visible.
        final Dialog dialog = new Dialog(this,R.style.MixDialog);
        // remove bg shader.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_msg_version);
        
        Button btnLink = (Button)dialog.findViewById(R.id.dialog_msg);
        btnLink.setText(R.string.go_market);
        btnLink.setTag(dialog);
        
        if(mUseCrystalFont)
            btnLink.setTypeface(mTypefaceCrystal);
        
        btnLink.setOnClickListener( new View.OnClickListener() {
            
            public void onClick(View view) {
                dialog.dismiss();
                
                Uri marketUri = Uri.parse("market://details?id=mix.spacetimer");
                Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                // If no app can open the link, the exception is caught and nothing else happens;
                // the dialog is already dismissed.
                try {
                    startActivity(myIntent);
                }
                catch (ActivityNotFoundException e) {
                }
            }
        });
        
        dialog.show();
    }
    
    /**
     * Plain string adapter that also highlights the row whose text matches the current preset,
     * ignoring case.
     */
    public class SpaceTimerAdapter extends ArrayAdapter<String> {

        public SpaceTimerAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View view = super.getView(position, convertView, parent);
            String strList = (String) ((TextView) view).getText();
            if(strList.equalsIgnoreCase(mService.mPresetName)) {
                view.setBackgroundResource(R.drawable.selector_list);
            }
            else {
                // Other rows get their background cleared explicitly because convertView may be a
                // recycled row that was highlighted before.
                view.setBackgroundResource(0);
            }
            
            return view;
        }
        
    }
    
    Context mContext = this;
}
