/*
 * Redraws the home-screen widget on each update. When the timer service is already bound, it asks
 * the service to redraw from its own state; otherwise it draws the idle widget through the static
 * updateWidget.
 */
package mix.spacetimer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Handle the App Widget
 */
public class SpaceTimerWidget extends AppWidgetProvider {
    Context mContext;

    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // peekService neither starts nor binds the service; it returns null unless the service is
        // already bound.
        final IBinder binder = peekService(context, new Intent(context, SpaceTimerService.class));
        if (binder == null) {
        	Log.d("#ET#", "AppWidget Service is down");
        	SpaceTimerService.updateWidget(context, "", "");
        } else {
        	Log.d("#ET#", "AppWidget Service is up");
        	// Casts to the service's local binder to reach the instance directly, which requires
        	// the provider and the service to share a process.
        	SpaceTimerService timer = ((SpaceTimerService.LocalBinder)binder).getService();
        	timer.updateWidget();
        }
    }

    // --------------------
    // Called when the first AppWidget instance will be created (= the user dropped the Widget on the homescreen)
    // --------------------
    public void onEnabled(final Context context) {
        mContext = context;
        TimerTask start = new TimerTask() {
            public void run() {
            }
        };
        new Timer().schedule(start, 0);
    }
}
