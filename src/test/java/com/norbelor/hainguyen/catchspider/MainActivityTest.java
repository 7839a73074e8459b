/*
 * Checks that the launcher intent resolves to the title screen, that its frog and spider
 * animations advance while it is shown, stop when it is stopped and run again after a restart, and
 * that the start button opens a round and finishes the title screen.
 */
package com.norbelor.hainguyen.catchspider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTitleScreenWhoseAnimationsPauseWhileHiddenAndStartOpensTheRound() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage finds the activity that the manifest declares with the
        // launcher category.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        Drawable spiderFrame = activity.anime_spider.getCurrent();
        // After 250 ms of looper time the spider must be on another frame; assertNotSame compares
        // drawable identity, not content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNotSame(spiderFrame, activity.anime_spider.getCurrent());
        assertTrue(activity.anime_frog.isRunning());

        // Stopping the screen must stop both animations, and restart followed by resume must start
        // them again.
        controller.pause().stop();
        assertFalse(activity.anime_frog.isRunning());
        assertFalse(activity.anime_spider.isRunning());
        controller.restart().resume();
        assertTrue(activity.anime_frog.isRunning());
        assertTrue(activity.anime_spider.isRunning());

        // The click must start GameCatchSpider and finish the title screen, so back does not
        // return to it.
        activity.start_game.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameCatchSpider.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
