/*
 * The host's part: starts the app the way Android's launcher does (the manifest's MAIN/LAUNCHER
 * activity, found by getLaunchIntentForPackage), starts each activity the app then asks for
 * (pausing and stopping the screen below, which resumes when the one on top closes), prints what
 * the screen on top shows and saves it as target/start.png.
 */
package com.obtetec.gettaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.obtetec.gettaxi.login.PickTeam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class StartApp {

    /** The screens started here, bottom first, as the task's back stack holds them. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The one screen of them that is resumed (the top one), or null. */
    private static ActivityController<? extends Activity> resumed;

    @Test
    public void start() throws Exception {
        Activity shown = launch();
        System.out.println("Screen: " + shown.getClass().getName());
        System.out.println(screenText(shown.getWindow().getDecorView()));
        save(shown, "target/start.png");
    }

    /** Draws the screen into a PNG file. */
    public static void save(Activity shown, String path) throws IOException {
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The intents the followed app left to other apps (browser, dialer), latest last. */
    public static final List<Intent> toOtherApps = new ArrayList<>();

    /**
     * Launches the launcher activity and follows the app to the screen it settles on (the
     * launcher waits for the login server's answer, at most 10 s).
     */
    public static Activity launch() throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity shown = follow(null, intent);
        for (long until = System.currentTimeMillis() + 10000; shown instanceof PickTeam && !shown.isFinishing()
                && System.currentTimeMillis() < until; ) {
            shown = follow(shown, null);
        }
        return shown;
    }

    /**
     * Starts the intent's activity (if any), then runs the main looper, and starts every activity
     * the app asks for, until it asks for none for two seconds (failing if it still asks after two minutes); returns
     * the last one started.
     * Screens that finish are closed, and the one then on top resumes unless another comes.
     */
    public static Activity follow(Activity current, Intent intent) throws InterruptedException {
        if (!screens.isEmpty() && screens.get(0).get().getApplication() != RuntimeEnvironment.getApplication()) {
            screens.clear(); // a former test's screens
            resumed = null;
        }
        long quietUntil = System.currentTimeMillis() + 2000, giveUp = System.currentTimeMillis() + 120_000;
        while (intent != null || System.currentTimeMillis() < quietUntil) {
            if (System.currentTimeMillis() > giveUp) throw new AssertionError("screens kept opening for two minutes, last " + current);
            if (intent != null) {
                current = start(intent);
                quietUntil = System.currentTimeMillis() + 2000;
            }
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // an intent for another app (browser, dialer) is left to that app; one that the app's
            // manifest takes (its web links) goes to its activity, as the system resolves it
            if (intent != null && intent.getComponent() == null) {
                Intent own = ownActivity(intent);
                if (own == null) toOtherApps.add(intent);
                intent = own;
            }
            closeFinished(intent == null);
            if (intent == null) Thread.sleep(50);
        }
        return current;
    }

    /** The intent addressed to the app's own activity that takes it, or null when another app's does. */
    private static Intent ownActivity(Intent intent) {
        Context context = ApplicationProvider.getApplicationContext();
        ResolveInfo taker = context.getPackageManager().resolveActivity(intent, 0);
        if (taker == null || !context.getPackageName().equals(taker.activityInfo.packageName)) return null;
        return intent.setClassName(context, taker.activityInfo.name);
    }

    /** Opens a link of the app's web host the way the system hands it to the launcher activity, and follows the app. */
    public static Activity openLink(Activity current, String query) throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://taxi.example/app?" + query));
        link.setClass(ApplicationProvider.getApplicationContext(), PickTeam.class);
        return follow(current, link);
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> below = resumed;
            if (below != null) below.pause();
            resumed = Robolectric.buildActivity(type, intent).setup();
            if (below != null) below.stop();
            screens.add(resumed);
            return resumed.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent, e);
        }
    }

    /** Closes the screens that finished; if the top one did, the one below resumes unless another comes. */
    private static void closeFinished(boolean resumeBelow) {
        List<ActivityController<? extends Activity>> closing = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing()) closing.add(screen);
        }
        screens.removeAll(closing);
        ActivityController<? extends Activity> top = resumed;
        if (closing.contains(top)) {
            top.pause();
            resumed = resumeBelow && !screens.isEmpty() ? screens.get(screens.size() - 1).restart().resume() : null;
        }
        for (ActivityController<? extends Activity> screen : closing) {
            if (screen == top) screen.stop();
            screen.destroy();
        }
    }

    /** The texts the screen shows, one a line. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
