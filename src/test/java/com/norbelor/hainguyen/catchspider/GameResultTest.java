/*
 * Exercises the result screen: each test opens it with "hits" and "spiders" int extras, as a
 * finished round does, and checks the formatted counts and accuracy, the spider animation cycle,
 * the top-five table, and the replay and exit buttons. Time moves only through idleFor on the main
 * looper. The top-five tests depend on scores stored by one opened screen still being there when
 * the next screen opens within the same test, so the order of the opens matters.
 */
package com.norbelor.hainguyen.catchspider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameResultTest {

    /** Starts the result screen as the round does, with its counts as int extras. */
    private static ActivityController<GameResult> start(int hits, int spiders) {
        // Both counts travel as int extras, matching what the round puts on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameResult.class)
                .putExtra("hits", hits)
                .putExtra("spiders", spiders);
        // setup() brings the screen to resumed, so the counts are already shown and the animations
        // started when a test reads them.
        return Robolectric.buildActivity(GameResult.class, intent).setup();
    }

    private static GameResult open(int hits, int spiders) {
        return start(hits, spiders).get();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds each row through the adapter's getView with no recycled view and reads the text the
     * table would display; the cast requires every row to be a TextView.
     */
    private static List<String> rows(GameResult result) {
        ListAdapter adapter = result.listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, result.listView)).getText().toString());
        }
        return rows;
    }

    @Test
    public void showsCountsAndAccuracyWithAtMostOneDecimalAndNoneWithoutHits() {
        // Accuracy is spiders over hits as a percentage: 3 of 4 gives 75, shown without a decimal
        // because it is whole, and 2 of 3 gives 66.666…, rounded to 66.7; every value starts with
        // a space.
        GameResult result = open(4, 3);
        assertEquals(" 4", result.show_hits.getText().toString());
        assertEquals(" 3", result.show_spider.getText().toString());
        assertEquals(" 75%", result.show_accur.getText().toString());
        assertEquals(" 66.7%", open(3, 2).show_accur.getText().toString());

        // With zero hits the accuracy field is left empty.
        result = open(0, 0);
        assertEquals(" 0", result.show_hits.getText().toString());
        assertEquals("", result.show_accur.getText().toString());
    }

    @Test
    public void spiderCyclesThroughItsFiveAnimationsWhileTheFrogAnimates() {
        GameResult result = open(1, 1);
        assertTrue(result.anime_frog.isRunning());
        List<Integer> shown = new ArrayList<>();
        // Records each change of selection_spider, sampled every 30 ms, until five changes are
        // seen; the index must go 1, 2, 3, 4 and wrap to 0, and each new animation must be
        // running.
        while (shown.size() < result.spider_up_down.length) {
            int before = result.selection_spider;
            advance(30);
            if (result.selection_spider != before) {
                shown.add(result.selection_spider);
                assertTrue(result.anime_spider.isRunning());
            }
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 0), shown);
    }

    @Test
    public void topFiveSortsBySpidersThenAccuracyAndKeepsOnlyFiveAcrossScreens() {
        // Each pair is {hits, spiders}; every round opens a fresh screen and presses top5, which
        // stores that round. Six rounds leave five rows, and {1, 0}, with the fewest spiders,
        // drops out.
        int[][] rounds = {{4, 3}, {1, 0}, {2, 2}, {5, 3}, {3, 2}, {6, 4}};
        GameResult result = null;
        for (int[] round : rounds) {
            result = open(round[0], round[1]);
            result.top5.performClick();
        }
        // Rows are ordered by spiders descending, then by accuracy descending: among three spiders
        // 75.0% comes before 60.0%, and among two, 100.0% comes before 66.7%. In the table
        // accuracy always shows one decimal.
        assertEquals(Arrays.asList(
                " 6      4      66.7%",
                " 4      3      75.0%",
                " 5      3      60.0%",
                " 2      2      100.0%",
                " 3      2      66.7%"), rows(result));

        // A seventh round, 3 of 3, ranks first among three spiders at 100.0% and pushes the last
        // row (3 hits, 2 spiders) out.
        result = open(3, 3);
        result.top5.performClick();
        assertEquals(Arrays.asList(
                " 6      4      66.7%",
                " 3      3      100.0%",
                " 4      3      75.0%",
                " 5      3      60.0%",
                " 2      2      100.0%"), rows(result));
    }

    @Test
    public void top5TogglesTheTableAndStoresTheRoundOnlyOnceWhateverTheDecimalSeparator() {
        // Three presses show, hide and show the table, and the list still holds one row, so
        // pressing again on the same screen does not store the round twice.
        GameResult result = open(4, 3);
        result.top5.performClick();
        assertEquals(View.VISIBLE, result.listFrame.getVisibility());
        result.top5.performClick();
        assertEquals(View.INVISIBLE, result.listFrame.getVisibility());
        result.top5.performClick();
        assertEquals(Arrays.asList(" 4      3      75.0%"), rows(result));

        // Under the German locale the decimal separator is a comma, yet the stored row must still
        // read 66.7% beside the earlier one; restoring the locale in finally keeps other tests on
        // the original locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            result = open(3, 2);
            result.top5.performClick();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(Arrays.asList(" 4      3      75.0%", " 3      2      66.7%"), rows(result));
    }

    @Test
    public void replayStartsANewRoundAndClosesTheResult() {
        GameResult result = open(4, 3);
        // Replay must start a new round and finish this screen.
        result.replay.performClick();
        Intent started = shadowOf(result).getNextStartedActivity();
        assertEquals(GameCatchSpider.class.getName(), started.getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void exitShowsTheLoadedInterstitialAndClosesTheResultWithoutLaterPollsEvenAfterComingBack() {
        ActivityController<GameResult> controller = start(4, 3);
        // Leaving and coming back first checks that resuming does not queue a second repeating
        // task.
        controller.pause().stop().start().resume();
        GameResult result = controller.get();
        boolean[] adShown = {false};
        result.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adShown[0] = true;
            }
        });
        AnimationDrawable spider = result.anime_spider;
        // Steps one millisecond at a time until the spider shows its last frame, so the switch to
        // the next animation is due near the moment exit is pressed; the empty queue checked at
        // the end shows that no poll survives it.
        while (spider.getCurrent() != spider.getFrame(spider.getNumberOfFrames() - 1)) {
            advance(1);
        }
        result.exit.performClick();
        // show() calls onAdClosed at once, so the flag proves that exit called show() on the
        // interstitial.
        assertTrue(adShown[0]);
        assertTrue(result.isFinishing());
        controller.pause().stop().destroy();
        advance(1000);
        // An empty main-looper queue after destroy means no repeating task is left posted.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
