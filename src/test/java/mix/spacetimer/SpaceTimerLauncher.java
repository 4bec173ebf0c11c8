package mix.spacetimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import mix.spacetimer.pro.R;

/**
 * Starts the app as the host would: `mvn -q test -Dtest=SpaceTimerLauncher` saves the screen to
 * target/screen.png and prints what it shows. The tests start the app through launch().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceTimerLauncher {

    /**
     * Does the host's part that Robolectric leaves out: it creates SpaceTimerService and hands its
     * binder to bindService, and gives MediaPlayer media info. Then it launches the activity that
     * the manifest names as the launcher, and lets the service connection arrive.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<SpaceTimerActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;

        // Fingers, not a D-pad, drive the screen.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        SpaceTimerService service = Robolectric.buildService(SpaceTimerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SpaceTimerService.class), service.onBind(null));

        ActivityController<SpaceTimerActivity> controller = (ActivityController<SpaceTimerActivity>)
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The presets that the list shows, in its order, separated by spaces. */
    static String listed(SpaceTimerActivity activity) {
        String listed = "";
        for (int i = 0; i < activity.mAdapter.getCount(); i++)
            listed += activity.mAdapter.getItem(i) + " ";
        return listed.trim();
    }

    /** Records each MediaPlayer made from now on, in order. */
    static List<ShadowMediaPlayer> recordSounds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /**
     * A finger's touch event at a point in the view's own coordinates, dispatched from the root of
     * its window as the host does.
     */
    static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
    }

    /** A finger's tap at the view's centre. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the lower half of a wheel (steps = 1) or on its upper half (steps = -1), repeated. */
    static void turn(View wheel, int steps) {
        float y = wheel.getHeight() * (steps > 0 ? 0.75f : 0.25f);
        for (int i = 0; i < Math.abs(steps); i++) {
            touch(wheel, MotionEvent.ACTION_DOWN, 10, y);
            touch(wheel, MotionEvent.ACTION_UP, 10, y);
        }
    }

    /** Runs what the real-time timers posted to the main thread within this many milliseconds. */
    static void waitFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() throws Exception {
        SpaceTimerActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("preset_name: " + ((TextView) activity.findViewById(R.id.preset_name)).getText());
        System.out.println("presets: " + listed(activity));
        System.out.println("screenshot: target/screen.png");
    }
}
