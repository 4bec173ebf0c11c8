/*
 * Keeps the countdown going apart from the activity. It holds the selected preset name and
 * remaining seconds and moves them through the State machine in setState, which mirrors each state
 * to a status-bar notification, the home-screen widget and, when an activity is bound, that
 * activity's UI on its UI thread. Entering RUNNING creates a Timer whose task decrements the time
 * each second and calls setState(COMPLETED) at zero; setState and the tick share the service's
 * lock. Sound settings are read at creation and re-read on every preference change. updateWidget
 * and its drawing state are static, so the widget provider can redraw with no service instance.
 */
package mix.spacetimer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;

import mix.spacetimer.pro.R;

public class SpaceTimerService extends Service {
    /**
     * Enum of timer state
     *
     */
    public enum State {    // timer state
        STATE_INITIAL,             
        STATE_READY,
        STATE_PAUSED,
        STATE_RUNNING,
        STATE_COMPLETED
    }    

    /**
     * Remaining time in seconds. The tick decrements it in place, so after a run it holds what is
     * left rather than the preset's original value.
     */
    public  int     mSelectedTime  = 0;
    /**
     * Empty means no preset is chosen; notification and widget texts then fall back to generic
     * strings.
     */
    public  String  mPresetName    = "";
	private Timer   mTimer;
	private TimerTask mTimerTask;

    private State   mState;
    private Notification mNotification;
    private NotificationManager mNotifManager;
    private boolean mNotificationIsOn  = false;

    /**
     * Widget drawing objects shared by all updateWidget calls and built lazily on the first call;
     * onCreate resets the flag so the next call rebuilds them.
     */
    private static boolean mIsWidgetFieldsInitialized = false;
    private static PendingIntent mIntent;
    private static AppWidgetManager mWidgetManager;
    private static RemoteViews mRemoteViews;
    private static Canvas mCanvas;
    private static Paint  mPaint;
    private static int    mAppWidgetId;
    private static CharSequence mWidgetLine2Last = "";
    private static Integer      mWidgetLine2Size;

    // sound control
    private MediaPlayer mPlayer;
    private boolean mSoundTickOn;
    private boolean mSoundFinalOn;

    private CharSequence mAppName;
    /**
     * Bound activity, or null. It is set by bindActivity and cleared on unbind, and it is checked
     * again inside posted Runnables because it can be cleared before they run.
     */
    private SpaceTimerActivity mActivity;
    
    private final IBinder mBinder = new LocalBinder();
    
    
    /**
     * Lets clients in the same process get the service instance directly.
     */
    public class LocalBinder extends Binder {
        SpaceTimerService getService() {
            return SpaceTimerService.this;
        }
    }

    /**
     * Registers the preference listener and reads the sound flags first. It then sets up the
     * notification, pending intent and player before entering STATE_INITIAL, because setState uses
     * all of them.
     */
    @Override
    public void onCreate() {
        Log.d("MIX", "Service onCreate");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        readPreferences(sharedPreferences);

        mIsWidgetFieldsInitialized = false;
        mAppName = getString(R.string.app_name);
        mNotification = new Notification(R.drawable.icon_status_bar, "", System.currentTimeMillis());
        mNotifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mIntent = PendingIntent.getActivity(this, 0, 
                new Intent(this, SpaceTimerActivity.class), 
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayer = new MediaPlayer();
        setState(State.STATE_INITIAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MIX", "Service onStartCommand");
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

	@Override
	public void onDestroy() {
		Log.d("MIX", "Service onDestroy");
		// Resets the widget to its idle look; an empty line1 selects the initial text.
		updateWidget(this, "", "");
		mPlayer.release();		
	}
	
    @Override
    public IBinder onBind(Intent intent) {  // Called when a client (Activity) binds to the service 
        Log.d("MIX", "Service onBind");
        return mBinder;
    }
    
    @Override
    public void onRebind(Intent intent) { // Called when the service is already running, and an activity is rebound
        Log.d("MIX", "Service onRebind");
    }
    
    @Override  
    public boolean onUnbind(Intent intent) {  // Called when an activity unbinds the service
        Log.d("MIX", "Service onUnbind");
        // Unbinding stops the service unless a countdown is running, in which case the countdown
        // continues alone. Returning true asks for onRebind on the next bind.
        mActivity = null;
        if (mState != State.STATE_RUNNING) {
            Log.d("MIX", "Service self-stopped");
        	stopSelf();
        }
        
        return true;
    }
    
    public void bindActivity(Activity activity) {
        mActivity = (SpaceTimerActivity) activity;
    }

    /**
     * Applies a state change and then refreshes the notification, widget and bound UI. It is
     * synchronized so it cannot interleave with a timer tick.
     */
    public synchronized void setState(State eState) {
        CharSequence notifText = "";
        CharSequence widgetLine1 = "";
        CharSequence widgetLine2 = "";
        
        switch (eState) {
        case STATE_INITIAL:
        case STATE_READY:
        case STATE_PAUSED:
           	// Only INITIAL forgets the preset name; READY and PAUSED keep it for the widget.
           	if (eState == State.STATE_INITIAL)
        		mPresetName = "";
        	// mState still holds the previous state here because it is assigned at the end, so the
        	// timer and sound stop only when leaving RUNNING.
        	if (mState == State.STATE_RUNNING) {
        		mTimer.cancel();
                if (mPlayer.isPlaying())
                	mPlayer.stop();
        	}
            widgetLine1 = mPresetName;
            widgetLine2 = getString(R.string.state_not_running);
            break;
        case STATE_RUNNING:
       		// Starts a fresh Timer whose first tick comes one second later.
       		startTimer ();
       		notifText = (mPresetName.length() == 0 ? getString(R.string.state_running) : mPresetName);
        	widgetLine1 = (mPresetName.length() == 0 ? getString(R.string.state_initial)  : mPresetName);
            widgetLine2 = getWidgetTime(mSelectedTime);
            break;
        case STATE_COMPLETED:
       		// Reached from the tick while the timer is still set; cancelling it stops further
       		// ticks.
       		mTimer.cancel();
            if (mPlayer.isPlaying())
            	mPlayer.stop();
           	if (mSoundFinalOn) {
                // The finished player is released and replaced with a new one for the final sound.
                mPlayer.release();
                mPlayer = MediaPlayer.create(this, R.raw.sound_final);
           		mPlayer.start();
           	}
            final String stringCompleted = getString(R.string.state_completed);
            notifText = String.format(stringCompleted, mPresetName);
        	widgetLine1 = (mPresetName.length() == 0 ? getString(R.string.state_initial)  : mPresetName); 
            widgetLine2 = String.format(stringCompleted, "");
            break;
        }

		// The notification and widget are refreshed before mState changes. The posted UI update
		// reads mState when it runs, not the value at this point.
		setNotification(notifText);
        updateWidget(this, widgetLine1, widgetLine2);
        
        Log.d("MIX", String.format("setState: %s > %s", mState, eState));
        mState = eState;
        if (mActivity != null) {
	        mActivity.runOnUiThread(new Runnable() {
	            public void run() {
	            	if (mActivity != null)
	            		mActivity.setStateUI(mState);
	            }
	        });
        }
    }

    public State getState() {
        return mState;
    }    
    
    /**
     * An empty name resets to INITIAL, which clears mPresetName again. Any other name makes the
     * timer READY with tmTime seconds.
     */
    public void setPreset(String strName, int tmTime)
    {
        mSelectedTime  = tmTime;
        mPresetName    = strName;
        setState((strName.length() == 0) ? State.STATE_INITIAL : State.STATE_READY);
    }
    
    /**
     * Timer implementation to count down
     */
    private void startTimer () {
        mTimerTask = new TimerTask() {
            public void run() {
              // Runs each second on the Timer thread, one at a time with setState; a tick that
              // comes after a pause or reset is dropped. Reaching zero triggers completion.
              synchronized (SpaceTimerService.this) {
                if (mState != State.STATE_RUNNING)
                    return;
                // Starting from 3, the ticks give 2, then 1, then 0, which completes, so
                // completion comes 3 seconds after the start.
                mSelectedTime--;
                if (mSelectedTime > 0)  {
                	updateWidget(SpaceTimerService.this, null, getWidgetTime(mSelectedTime));
                	// With the tick sound on, the player is rebuilt every second with the tick
                	// clip, and the previous player is released first.
                	if (mSoundTickOn) {
                        if (mPlayer.isPlaying())
                        	mPlayer.stop();
                        mPlayer.release();
                		mPlayer = MediaPlayer.create(SpaceTimerService.this, R.raw.sound_tick2);
                		mPlayer.start();
                	}
                } else
                    setState(State.STATE_COMPLETED);
                // Also posted after completion, so the UI shows the final time.
                if (mActivity != null) {
	                mActivity.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	if (mActivity != null)
	                    		mActivity.setTimerUI();
	                    }
	                });
                }
              }
            }
        };
    
        mTimer = new Timer ();
        // First run after 1000 ms, then every 1000 ms at a fixed rate.
        mTimer.scheduleAtFixedRate(mTimerTask, 1000, 1000);
    }

    /**
     * Update notification
     */
    private void setNotification(CharSequence strText)
    {
    	// Every call uses R.layout.main as the notification id, so it replaces or cancels the same
    	// single notification.
    	if (mNotificationIsOn == false) { // remove notification when app in foreground
	        mNotifManager.cancel(R.layout.main);
    	} else if (strText.length() == 0) {  // also remove notification if no text (whatever the app state)
	        mNotifManager.cancel(R.layout.main);
    	} else {
            mNotification.tickerText = strText;
            mNotification.setLatestEventInfo(this, mAppName, strText, mIntent);
            mNotification.ledARGB = 0x00FF00FF;
            mNotifManager.notify(R.layout.main, mNotification);
    	}
    }
    
    /**
     * Notifications appear only while the activity is hidden. On each visibility change the
     * notification is rebuilt, with text only in RUNNING, so showing the activity or being in any
     * other state removes it.
     */
    public void onChangeActivityState(boolean bShown) {
    	String notificationText;
        mNotificationIsOn  = !bShown;
        notificationText = (mPresetName.length() == 0 ? getString(R.string.state_running) : mPresetName);
        notificationText = (mState == State.STATE_RUNNING ?  notificationText : "");
        setNotification(notificationText);
    }
    
    /**
     * Draws each widget line into a bitmap using the bundled crystal font and sets it on an image
     * view; only the first widget id is updated. An empty line1 shows the idle image, and a null
     * line1 keeps the current name image and redraws only the time.
     */
    public static void updateWidget(Context context, CharSequence line1, CharSequence line2) {
        if (mIsWidgetFieldsInitialized == false) {
            mIsWidgetFieldsInitialized = true;
            mWidgetManager = AppWidgetManager.getInstance(context);
            // Built here as well, so the intent exists when this is called without a service
            // instance, for example from the widget provider.
            mIntent = PendingIntent.getActivity(context, 0, 
                    new Intent(context, SpaceTimerActivity.class), 
                    PendingIntent.FLAG_CANCEL_CURRENT);
            mCanvas = new Canvas();
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setSubpixelText(true);
            mPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.crystal_font)));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(20.0f);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(context.getResources().getColor(R.color.preset_name));
            mWidgetLine2Size = context.getResources().getInteger(R.integer.state_completed_widget_size);
        }
    	
        int appIDs[] = mWidgetManager.getAppWidgetIds(new ComponentName(context, SpaceTimerWidget.class));
        // With no widget placed there is nothing to draw, though the static drawing objects above
        // are still built.
        if (appIDs.length == 0) return;  // No Widget
        mAppWidgetId = appIDs[0];
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        mRemoteViews.setOnClickPendingIntent(R.id.widget, mIntent);

        // An empty line1 means idle: the data area is hidden and the initial-state text is drawn
        // instead, leaving mWidgetLine2Last untouched.
        if ((line1 != null) && (line1.length() == 0)) {  // when timer is out of service
            String initText = context.getString(R.string.state_initial);
            mRemoteViews.setViewVisibility(R.id.widget_init, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_data, View.GONE);
            mPaint.setTextSize(18.0f);
            // Bitmap width is the measured text width; the height is fixed at 50 with the text
            // baseline at y = 32.
            int bitmapWidth = (int) mPaint.measureText(initText);
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, 50, Bitmap.Config.ARGB_4444);
            mCanvas.setBitmap(bitmap);
            mCanvas.drawText(initText, 0, 32, mPaint);
            mRemoteViews.setImageViewBitmap(R.id.widget_init, bitmap);
        } else {
            mRemoteViews.setViewVisibility(R.id.widget_init, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_data, View.VISIBLE);
            if (line1 != null) {
                mPaint.setTextSize(18.0f);
                int bitmapWidth = (int) mPaint.measureText(line1.toString());
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, 50, Bitmap.Config.ARGB_4444);
                mCanvas.setBitmap(bitmap);
                mCanvas.drawText(line1.toString(), 0, 32, mPaint);
                mRemoteViews.setImageViewBitmap(R.id.widget_name, bitmap);
            }
            // Each tick passes a newly formatted string, so it always redraws; passing the same
            // object again skips the work.
            if (mWidgetLine2Last != line2) {
                mPaint.setTextSize(mWidgetLine2Size);
                int bitmapWidth = (int) mPaint.measureText(line2.toString());
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, 50, Bitmap.Config.ARGB_4444);
                mCanvas.setBitmap(bitmap);
                mCanvas.drawText(line2.toString(), 0, 32, mPaint);
                mRemoteViews.setImageViewBitmap(R.id.widget_time, bitmap);
                mWidgetLine2Last = line2;
            }
        }
        mWidgetManager.updateAppWidget(mAppWidgetId, mRemoteViews);
    }
        
    /**
     * Redraws the widget by applying the current state again, except while running, when the ticks
     * already update it.
     */
    public void updateWidget() {
    	if (mState != State.STATE_RUNNING)
            setState(mState);
    }
    
    
    // ---------------------------
    // returns an optimized string
    // ---------------------------
    public CharSequence getWidgetTime(int wheelTime)
    {
        // An hour or more shows hours and minutes, so 3725 gives ' 1:02'; less shows minutes and
        // seconds, so 125 gives '02:05'.
        if (mSelectedTime >= 3600) 
            return String.format("%2d:%02d", 
                mSelectedTime / 3600, mSelectedTime % 3600 / 60);
        return String.format("%02d:%02d", 
            mSelectedTime / 60, mSelectedTime % 60);
    }
    
    /**
     * When the keys are unset, the tick sound defaults to off and the final sound to on.
     */
    private void readPreferences(SharedPreferences sharedPreferences) {
        String prefkey_soundtick  = getString(R.string.prefkey_soundtick);
        String prefkey_soundfinal = getString(R.string.prefkey_soundfinal);
        mSoundTickOn  = sharedPreferences.getBoolean(prefkey_soundtick, false);
        mSoundFinalOn = sharedPreferences.getBoolean(prefkey_soundfinal, true);
    }
    
    /**
     * Held in a field because SharedPreferences keeps listeners only weakly. Any change re-reads
     * both sound flags and, if an activity is bound, has it reload its UI settings.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            readPreferences(sharedPreferences);
            if (mActivity != null)
                mActivity.readUIPreferences(sharedPreferences);
        }
    };
}
