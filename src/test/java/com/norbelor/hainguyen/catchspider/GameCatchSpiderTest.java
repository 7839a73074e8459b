/*
 * Drives one catch-spider round under Robolectric and moves the main looper's virtual clock
 * forward instead of sleeping, so the activity's timers and frame animations run in a fixed order.
 * Each test gets a freshly set-up activity from startRound and reads its public views and counters
 * directly. The tests check the countdown, the hit and catch sequences, background cycling, and
 * the hand-over to the result screen with its int extras "hits" and "spiders". Taps go through
 * tapFrog, and a timed tap first waits until the spider animation shows a chosen frame.
 */
package com.norbelor.hainguyen.catchspider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCatchSpiderTest {

    /**
     * The controller is kept so tests can drive lifecycle steps such as pause, stop and destroy on
     * the same activity held in game.
     */
    private ActivityController<GameCatchSpider> round;
    private GameCatchSpider game;

    @Before
    public void startRound() {
        // setup() runs create, start and resume, so the round's clock and animations are already
        // posted when each test begins.
        round = Robolectric.buildActivity(GameCatchSpider.class).setup();
        game = round.get();
    }

    private static void advance(long millis) {
        // idleFor runs every main-looper task whose time falls within the span and moves the
        // virtual clock forward; anything posted for later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the running spider turns to the given frame, then taps the frog. */
    private void tapFrogWhenSpiderShows(int frame) {
        // The first loop waits out the target frame if the spider is already showing it, so the
        // tap lands at the start of a fresh appearance of that frame and not at its tail; 5 ms
        // steps keep the tap close to the frame change.
        while (game.anime_spider_only.getCurrent() == game.anime_spider_only.getFrame(frame)) {
            advance(5);
        }
        while (game.anime_spider_only.getCurrent() != game.anime_spider_only.getFrame(frame)) {
            advance(5);
        }
        tapFrog();
    }

    private void tapFrog() {
        // Sends a single ACTION_DOWN at 0,0 with no matching up event, which the frog's touch
        // handling receives as a press.
        game.frog_only.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void clockCountsDownAndAtZeroHandsOverToResultWithTheAd() {
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        boolean[] adShown = {false};
        // Replaces the activity's listener; the interstitial's show() calls onAdClosed at once, so
        // the flag turning true shows that show() ran when the round ended.
        game.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adShown[0] = true;
            }
        });
        // After 900 ms the clock still reads "1 : 0"; by 1100 ms it has ticked once.
        advance(900);
        assertEquals("1 : 0", text(game.run_time));
        advance(200);
        List<String> shown = new ArrayList<>();
        shown.add(text(game.run_time));
        // Records each distinct clock text until the activity finishes; polling every 100 ms is
        // finer than the one-second tick, so no value is skipped.
        while (!game.isFinishing()) {
            advance(100);
            if (!text(game.run_time).equals(shown.get(shown.size() - 1))) {
                shown.add(text(game.run_time));
            }
        }
        // The expected sequence runs from "0 : 59" down to "0 : 0": index 59 - second maps 59 to 0
        // and 0 to 59, and a size of 60 rules out repeated or extra values.
        for (int second = 59; second >= 0; second--) {
            assertEquals("0 : " + second, shown.get(59 - second));
        }
        assertEquals(60, shown.size());

        // getNextStartedActivity returns the intent the activity passed to startActivity, which
        // must name the result screen.
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(GameResult.class.getName(), result.getComponent().getClassName());
        assertTrue(adShown[0]);
    }

    @Test
    public void leavingAndComingBackKeepsOneClockAndLeavesNoPollAfterDestroy() {
        // If the clock were restarted on return without being stopped, a second ticker would count
        // two seconds per second; the two readings one second apart would catch that.
        round.pause().stop().start().resume();
        advance(100);
        assertEquals("0 : 59", text(game.run_time));
        advance(1000);
        assertEquals("0 : 58", text(game.run_time));
        round.pause().stop().destroy();
        advance(1000);
        // A Duration.ZERO next-task time means the looper queue is empty, so nothing the activity
        // posted keeps running after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void missCountsAHitOnlyEvenIfTappedAgainAndTheCountsReachTheResult() {
        // A tap on frame 1 must count as a hit but not a catch, and the second tap 100 ms later
        // must not add another hit.
        tapFrogWhenSpiderShows(1);
        advance(100);
        tapFrog();
        advance(700);
        assertEquals(": 1", text(game.show_count_hits));
        assertEquals(": 0", text(game.show_count_spider));
        // After 800 ms the eating image is hidden and the frog accepts taps, so a miss does not
        // start the eating sequence.
        assertEquals(View.INVISIBLE, game.frog_eating.getVisibility());
        assertTrue(game.frog_only.isEnabled());

        // The extra 60 s covers the rest of the countdown; a default of -1 tells a missing extra
        // apart from zero.
        advance(60000);
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(1, result.getIntExtra("hits", -1));
        assertEquals(0, result.getIntExtra("spiders", -1));
    }

    @Test
    public void catchEatsTheSpiderThenResetsTheScene() {
        // A tap on frame 0 is the catch case; 600 ms later the frog is eating, the spider is
        // hidden and taps are disabled, while the spider count still reads 0.
        tapFrogWhenSpiderShows(0);
        advance(600);
        assertEquals(View.VISIBLE, game.frog_eating.getVisibility());
        assertEquals(View.INVISIBLE, game.spider_only.getVisibility());
        assertFalse(game.frog_only.isEnabled());
        assertEquals(": 1", text(game.show_count_hits));
        assertEquals(": 0", text(game.show_count_spider));

        // At 1000 ms the catch is counted and the reset image shows; at 1300 ms the running spider
        // is back and the frog accepts taps again.
        advance(400);
        assertEquals(": 1", text(game.show_count_spider));
        assertEquals(View.VISIBLE, game.spider_reset.getVisibility());

        advance(300);
        assertEquals(View.VISIBLE, game.spider_only.getVisibility());
        assertEquals(View.INVISIBLE, game.spider_reset.getVisibility());
        assertTrue(game.anime_spider_only.isRunning());
        assertTrue(game.frog_only.isEnabled());
    }

    @Test
    public void forestMovesToTheNextBackgroundInOrderAndWraps() {
        // Samples selection_main every 40 ms and records each change until there are as many
        // changes as backgrounds; each change must install anime_main on main_bg and start it.
        List<Integer> shown = new ArrayList<>();
        while (shown.size() < game.bg_Resource.length) {
            int before = game.selection_main;
            advance(40);
            if (game.selection_main != before) {
                shown.add(game.selection_main);
                assertSame(game.anime_main, game.main_bg.getBackground());
                assertTrue(game.anime_main.isRunning());
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            // The expected order is (i + 1) % length, so with three backgrounds it must be 1, 2,
            // 0, wrapping back to the first.
            assertEquals((i + 1) % game.bg_Resource.length, (int) shown.get(i));
        }
        // The two decorative spider animations must still be running after a full cycle.
        assertTrue(game.anime_spider_bg_01.isRunning());
        assertTrue(game.anime_spider_bg_02.isRunning());
    }
}
