/*
 * Runs one timed round in which tapping the frog launches a strike at the spider. Each animation
 * step is followed by a 40 ms poll that reposts itself and compares the current frame with a
 * target frame. The strike poll either starts the eating poll, which then starts the reset poll,
 * or ends at the strike's last frame; a separate poll steps the forest background. onStart must
 * assign the handlers and AnimationDrawables before any poll runs, and a once-a-second countdown
 * ends the round by passing hits and spiders to GameResult and finishing.
 */
package com.norbelor.hainguyen.catchspider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

public class GameCatchSpider extends AppCompatActivity {

    FrameLayout main_bg;
    ImageView frog_only, spider_only, frog_eating, spider_bg_01, spider_bg_02,spider_reset;


    /**
     * selection_main indexes bg_Resource. count_hits counts every finished strike, caught or not,
     * while count_spider counts only catches. countdown starts at 61 because the first tick
     * subtracts one before anything is shown, so the clock first reads 1 : 0.
     */
    int selection_main = 0, count_spider = 0, count_hits = 0,countdown = 61;

    TextView show_count_spider, show_count_hits,run_time;

    LinearLayout layer1;

    Handler handler;
    Handler h1,h2,h3,h4;
    /**
     * Each animeCheck field keeps the runnable last posted by its poll, and countdownRunnable
     * keeps the clock tick, so that onStop and onDestroy can remove them from their handlers.
     */
    Runnable animeCheck1,animeCheck2,animeCheck3,animeCheck4,countdownRunnable;
    AnimationDrawable anime_main,anime_frog_only,  anime_spider_only, anime_eating, anime_spider_bg_01,anime_spider_bg_02,anime_spider_reset;

    InterstitialAd mInterstitialAd;

    /**
     * Forest backgrounds, each an AnimationDrawable, played in order; checkIfBGAnimationDone wraps
     * from the last entry back to index 0.
     */
    int[] bg_Resource = {R.drawable.green_forest_04_02, R.drawable.green_forest_04_03, R.drawable.green_forest_04_04, R.drawable.green_forest_04_05, R.drawable.green_forest_04_06,
            R.drawable.green_forest_04_07, R.drawable.green_forest_04_08, R.drawable.green_forest_04_09, R.drawable.green_forest_04_010, R.drawable.green_forest_04_011,
            R.drawable.green_forest_04_012, R.drawable.green_forest_04_013, R.drawable.green_forest_04_014, R.drawable.green_forest_04_015, R.drawable.green_forest_04_016,
            R.drawable.green_forest_04_017, R.drawable.green_forest_04_018, R.drawable.green_forest_04_019, R.drawable.green_forest_04_020};

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.game_catch_spider);


        // The interstitial is loaded here but shown only when the countdown reaches zero; closing
        // it requests the next one.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_banner_unit_id));

        requestNewInterstitial();


        main_bg = (FrameLayout) findViewById(R.id.main_bg);

        frog_only = (ImageView) findViewById(R.id.frog_only);
        spider_only = (ImageView) findViewById(R.id.spider_only);
        frog_eating = (ImageView) findViewById(R.id.frog_eating);
        spider_bg_01 = (ImageView) findViewById(R.id.spider_bg_01);
        spider_bg_02 = (ImageView) findViewById(R.id.spider_bg_02);
        spider_reset = (ImageView) findViewById(R.id.spider_reset);


        show_count_spider = (TextView) findViewById(R.id.count_spider);
        show_count_hits = (TextView) findViewById(R.id.count_hits);

        run_time = (TextView) findViewById(R.id.time);

        // The listener reads anime_frog_only, which onStart assigns. setEnabled(false) during a
        // catch keeps it from being called until the reset has finished.
        frog_only.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A tap while the frog's strike still runs is ignored, so each strike is polled
                // and counted once.
                if(action == MotionEvent.ACTION_DOWN && !anime_frog_only.isRunning()) {
                    anime_frog_only.start();
                    checkIfFrogOnlyAnimeDone(anime_frog_only);

                }else if(action == MotionEvent.ACTION_UP){

                }
                return false;
            }
        });


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("87785321C1937FFFA2AA97E6AF4F1619")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Polls the strike every 40 ms. A catch needs the strike on frame index 5 while the spider is
     * on frame index 2 at the same poll; the frog is then disabled, the spider hidden and the
     * eating chain begun. Otherwise, reaching the last frame stops the strike, which lets the next
     * tap start it again. Either way the strike adds one to count_hits.
     */
    private void checkIfFrogOnlyAnimeDone(final AnimationDrawable animation) {
        h1.postDelayed(animeCheck1 = new Runnable() {
            @Override
            public void run() {
                if(animation.getCurrent() == animation.getFrame(5) && (anime_spider_only.getCurrent() == anime_spider_only.getFrame(2))){
                    frog_eating.setVisibility(View.VISIBLE);
                    anime_eating.start();
                    frog_only.setEnabled(false);
                    spider_only.setVisibility(View.INVISIBLE);

                    checkIfEatingAnimeDone(anime_eating);
                    count_hits++;
                    show_count_hits.setText(": " + count_hits);

                }else{
                    if(animation.getCurrent() == animation.getFrame(animation.getNumberOfFrames() - 1)){
                        anime_frog_only.stop();
                        count_hits++;
                        show_count_hits.setText(": " + count_hits);
                    }else{
                        checkIfFrogOnlyAnimeDone(animation);
                    }

                }
            }
        },40);

    }
    /**
     * Waits for the eating animation's last frame, then counts the caught spider and starts the
     * reset animation with its own poll.
     */
    private void checkIfEatingAnimeDone(final AnimationDrawable animation) {
        h2 = new Handler();
        h2.postDelayed(animeCheck2 = new Runnable() {
            @Override
            public void run() {
                if(animation.getCurrent() == animation.getFrame(animation.getNumberOfFrames() - 1)){
                    anime_eating.stop();
                    count_spider++;
                    show_count_spider.setText(": " + count_spider );
                    spider_reset.setVisibility(View.VISIBLE);
                    anime_spider_reset.start();
                    checkIfResetAnimeDone(anime_spider_reset);

                }else{
                    checkIfEatingAnimeDone(animation);
                }
            }
        }, 40);
    }
    /**
     * Once the reset reaches its last frame, the round returns to idle: frog and spider are
     * stopped, the spider is shown and started again, and the frog is enabled for the next tap.
     */
    private void checkIfResetAnimeDone(final AnimationDrawable animation){
        h3 = new Handler();
        h3.postDelayed(animeCheck3 = new Runnable() {
            public void run() {
                if(animation.getCurrent() == animation.getFrame(animation.getNumberOfFrames() - 1)){
                    anime_frog_only.stop();
                    anime_spider_only.stop();
                    frog_eating.setVisibility(View.INVISIBLE);
                    spider_only.setVisibility(View.VISIBLE);
                    spider_reset.setVisibility(View.INVISIBLE);
                    anime_spider_only.start();
                    frog_only.setEnabled(true);
                    anime_spider_reset.stop();
                }else{
                    checkIfResetAnimeDone(animation);
                }
            }
        },40);
    }

    /**
     * When the current background reaches its last frame, selection_main advances, wrapping 18
     * back to 0 for the 19 entries. The next drawable is then loaded, started and polled in place
     * of the old one.
     */
    private void checkIfBGAnimationDone(final AnimationDrawable animation) {
        h4.postDelayed(animeCheck4 = new Runnable() {
            @Override
            public void run() {
                if(animation.getCurrent() != animation.getFrame(animation.getNumberOfFrames() - 1)){
                    checkIfBGAnimationDone(animation);
                }else{
                    if(selection_main == bg_Resource.length - 1){
                        selection_main = 0;
                    }else{
                        selection_main ++;
                    }
                    main_bg.setBackgroundResource(0);
                    main_bg.setBackgroundResource(bg_Resource[selection_main]);
                    // The new AnimationDrawable has to be read back from the view, since
                    // setBackgroundResource creates it.
                    anime_main = (AnimationDrawable) main_bg.getBackground();
                    anime_main.start();
                    checkIfBGAnimationDone(anime_main);
                }
            }
        },40);
    }

    /**
     * Posts the first tick at once rather than after a second, so countdown drops from 61 to 60
     * immediately. Later ticks repost themselves every 1000 ms until the value reaches 0. Because
     * countdown is a field, a restart after onStop continues from the seconds left.
     */
    public void timeSettingWithHandler(){
        handler = new Handler();
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdown -= 1;
                timeDisplay();
                // At zero every game animation stops and the result screen receives both counters
                // as int extras. The interstitial shows if one has loaded, and this activity
                // finishes so the ended round is not left behind the result.
                if(countdown == 0){
                    anime_spider_only.stop();
                    anime_frog_only.stop();
                    anime_eating.stop();
                    anime_spider_reset.stop();

                    Intent i = new Intent(GameCatchSpider.this, GameResult.class);
                    i.putExtra("hits",count_hits);
                    i.putExtra("spiders",count_spider);
                    startActivity(i);

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    finish();
                }else{
                    handler.postDelayed(this, 1000);
                }

            }
        };

        handler.post(countdownRunnable);
    }
    /**
     * Splits countdown seconds into minutes and leftover seconds without zero padding: 75 gives 1
     * : 15, 60 gives 1 : 0 and 5 gives 0 : 5.
     */
    @SuppressLint("NewApi")
    public void timeDisplay(){
        run_time.setText(String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes(countdown*1000L),
                TimeUnit.MILLISECONDS.toSeconds(countdown*1000L) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(countdown*1000L))));
    }

    @Override
    public void onStart(){
        super.onStart();

        // Handlers and animations are set up here rather than in onCreate. Each return to the
        // foreground therefore rebuilds them and restarts the background poll and the countdown
        // that onStop removed.
        h1 = new Handler();
        h2 = new Handler();
        h3 = new Handler();
        h4 = new Handler();

        main_bg.setBackgroundResource(bg_Resource[0]);

        anime_main = (AnimationDrawable) main_bg.getBackground();
        anime_main.start();
        checkIfBGAnimationDone(anime_main);


        spider_bg_01.setBackgroundResource(R.drawable.spider_bg_01);
        anime_spider_bg_01 = (AnimationDrawable) spider_bg_01.getBackground();
        anime_spider_bg_01.start();

        spider_bg_02.setBackgroundResource(R.drawable.spider_bg_02);
        anime_spider_bg_02 = (AnimationDrawable) spider_bg_02.getBackground();
        anime_spider_bg_02.start();


        // The frog and eating drawables are only prepared here; the frog starts on a tap and
        // eating starts on a catch.
        frog_only.setBackgroundResource(R.drawable.frog_only_anime);
        anime_frog_only = (AnimationDrawable) frog_only.getBackground();


        spider_only.setBackgroundResource(R.drawable.spider_only_anime);
        anime_spider_only = (AnimationDrawable) spider_only.getBackground();
        anime_spider_only.start();

        frog_eating.setBackgroundResource(R.drawable.eating_anime);
        anime_eating = (AnimationDrawable) frog_eating.getBackground();

        spider_reset.setBackgroundResource(R.drawable.spider_reset);
        anime_spider_reset = (AnimationDrawable) spider_reset.getBackground();


        timeSettingWithHandler();
    }
    /**
     * onStart starts the countdown and the forest poll again, so the running ones are removed here
     * and the clock waits while the round is hidden.
     */
    @Override
    public void onStop(){
        super.onStop();
        h4.removeCallbacks(animeCheck4);
        handler.removeCallbacks(countdownRunnable);
    }
    @Override
    public void onDestroy(){
        // Removes every pending poll and tick so none runs against the views after the activity is
        // gone.
        super.onDestroy();
        anime_spider_only = null;
        anime_frog_only = null;
        anime_eating = null;
        anime_spider_reset = null;
        main_bg.setBackgroundResource(0);
        main_bg.setVisibility(View.INVISIBLE);
        frog_only.setBackgroundResource(0);

        h1.removeCallbacks(animeCheck1);
        h2.removeCallbacks(animeCheck2);
        h3.removeCallbacks(animeCheck3);
        h4.removeCallbacks(animeCheck4);

        handler.removeCallbacks(countdownRunnable);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
