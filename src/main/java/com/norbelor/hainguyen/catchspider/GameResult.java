/*
 * Shows the result of one round and keeps a table of the five best scores across rounds. onStart
 * reads hits and spiders from the launching intent and computes accuracy as the share of strikes
 * that caught a spider. It also starts the frog animation and a spider animation that a 30 ms poll
 * cycles through five drawables. The first opening of the table merges this round into three
 * parallel lists stored in private files, sorts them and writes the top five back. Replay starts a
 * new round, exit shows an interstitial when one has loaded, and both finish this activity.
 */
package com.norbelor.hainguyen.catchspider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class GameResult extends AppCompatActivity {
    /**
     * Doubles, so spiders / hits divides without integer truncation: 2 spiders from 3 hits gives
     * 0.666..., not 0.
     */
    double hits, spiders;
    TextView show_hits,show_spider,show_accur;
    ImageView spider, frog;
    Runnable animeCheck1;
    Handler h1;
    AnimationDrawable anime_spider, anime_frog;
    Button top5, replay, exit;
    FrameLayout result_bg,listFrame;
    ListView listView;

    myAdapter adapter;
    /**
     * topList stays null until the first table opening, which limits storeScore to one run per
     * activity and keeps repeated toggles from adding this round twice. hitList, spiderList and
     * accurList are parallel, with entry x of each belonging to the same score. scoreItem holds
     * the rows shown.
     */
    private ArrayList<Score> topList;
    private ArrayList<String> hitList,spiderList,accurList,scoreItem;

    private AdView mAdView;

    InterstitialAd mInterstitialAd;

    /**
     * Spider drawables played in turn by checkIfSpiderAnimationDone, with selection_spider as the
     * index.
     */
    int[] spider_up_down = {R.drawable.spider_up_down_01,R.drawable.spider_up_down_02,R.drawable.spider_up_down_03, R.drawable.spider_up_down_04,R.drawable.spider_up_down_05};
    int selection_spider = 0 ;
    /**
     * Stays 0 when no strikes were made, since onStart divides only when hits is not 0.
     */
    double accur = 0;
    boolean listViewState = false;

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.game_result);

        mAdView = (AdView) findViewById(R.id.adView);
        result_bg = (FrameLayout) findViewById(R.id.result_bg);

        listFrame = (FrameLayout) findViewById(R.id.listFrame);

        listView = (ListView) findViewById(R.id.listView);

        show_hits = (TextView) findViewById(R.id.hits);
        show_spider = (TextView) findViewById(R.id.spiders);
        show_accur = (TextView) findViewById(R.id.accuracy);

        frog = (ImageView) findViewById(R.id.frog);
        spider = (ImageView) findViewById(R.id.spider);

        top5 = (Button) findViewById(R.id.top5);
        replay = (Button) findViewById(R.id.replay);
        exit = (Button) findViewById(R.id.exit);

        top5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the score table. The first opening stores this round and builds the table
                // from the stored files; every opening loads the bottom banner.
                if(listViewState == true){
                    listViewState = false;
                    listFrame.setVisibility(View.INVISIBLE);
                }else {
                    listViewState = true;
                    if(topList == null){
                        storeScore();
                    }
                    AdRequest adRequestBottom = new AdRequest.Builder()
                            .addTestDevice("87785321C1937FFFA2AA97E6AF4F1619")
                            .build();

                    mAdView.loadAd(adRequestBottom);
                    listFrame.setVisibility(View.VISIBLE);

                }
            }
        });

        // Finishing after starting the new round keeps result screens from piling up behind it.
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GameResult.this,GameCatchSpider.class);
                startActivity(i);

                GameResult.this.finish();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown only if loaded, but finish runs either way.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                GameResult.this.finish();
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
     * Reads the stored lists, adds this round, sorts, shows the first five and rewrites the files
     * with those five. A file that cannot be opened or read, as on the first round, leaves its
     * list empty, so the table then starts from this score alone. The building loop walks hitList
     * by index and reads the same index from the other two lists, so the three files must hold
     * equal counts.
     */
    private void storeScore() {

        hitList = new ArrayList<String>();
        spiderList = new ArrayList<String>();
        accurList = new ArrayList<String>();

        // read the saved hitList

        try {
            FileInputStream fis = openFileInput("hit_list.dat");
            ObjectInputStream ois = new ObjectInputStream(fis);
            hitList = (ArrayList<String>) ois.readObject();
            fis.close();
            ois.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // read the saved spiderList
        try {
            FileInputStream fis = openFileInput("spider_list.dat");
            ObjectInputStream ois = new ObjectInputStream(fis);
            spiderList = (ArrayList<String>) ois.readObject();
            fis.close();
            ois.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        // read the saved accurList
        try {
            FileInputStream fis = openFileInput("accur_list.dat");
            ObjectInputStream ois = new ObjectInputStream(fis);
            accurList = (ArrayList<String>) ois.readObject();
            fis.close();
            ois.close();
        }catch(Exception e){
            e.printStackTrace();
        }



        // Hits and spiders are written as whole numbers so that Integer.parseInt can read them
        // back. Accuracy keeps at most one decimal, with a point in any locale so that
        // Double.parseDouble can read it, so 66.666 becomes "66.7" and 75.0 becomes "75".
        DecimalFormat round = new DecimalFormat("0");
        DecimalFormat round_one = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        // add the current score, accuracy rounded to one decimal
        hitList.add(round.format(hits));
        spiderList.add(round.format(spiders));
        accurList.add(round_one.format(accur));

        // build the score Arraylist from the stored lists

        topList = new ArrayList<Score>();
        for(int x = 0;x < hitList.size(); x++){
            Score temp = new Score();
            temp.hits = Integer.parseInt(hitList.get(x));
            temp.spiders = Integer.parseInt(spiderList.get(x));
            temp.accur = Double.parseDouble(accurList.get(x));
            topList.add(temp);
        }

        // sort the score Arraylist

        Collections.sort(topList, new Comparator<Score>() {
            // Orders by spiders, highest first, and breaks ties by accuracy, highest first; hits
            // play no part. For example (4 spiders, 50.0) comes before (4 spiders, 40.0), which
            // comes before (3 spiders, 100.0). Collections.sort is stable, so a new score that
            // ties a stored one stays below it and is dropped if that tie falls sixth.
            @Override
            public int compare(Score t1, Score t2) {
                if(t1.spiders < t2.spiders)
                    return 1;
                if(t1.spiders == t2.spiders){
                    if(t1.accur < t2.accur)
                        return 1;
                    if(t1.accur == t2.accur){
                        return 0;
                    }else{
                        return -1;
                    }
                }else
                    return -1;
            }
        });
        scoreItem = new ArrayList<String>();
        // Only the first five sorted scores become rows. Accuracy prints as a double, so a stored
        // "75" is shown as 75.0%.
        for(int i = 0;i < topList.size(); i++) {
            if(i < 5) {
                scoreItem.add(" " + topList.get(i).hits
                        + "      " + topList.get(i).spiders
                        + "      " + topList.get(i).accur + "%");
            }
        }

        listView.setAdapter(new myAdapter(this));

        // The lists are rebuilt from the sorted top five, so after a write each file holds at most
        // five entries in ranked order.
        hitList = new ArrayList<String>();
        spiderList = new ArrayList<String>();
        accurList = new ArrayList<String>();

        for(int i = 0;i < topList.size(); i++){
            if(i < 5) {
                hitList.add(Integer.toString(topList.get(i).hits));
                spiderList.add(Integer.toString(topList.get(i).spiders));
                // Double.toString writes forms such as 66.7 that parseDouble reads back on the
                // next round.
                accurList.add(Double.toString(topList.get(i).accur));
            }
        }
        // store the top 5 items of topList

        try {
            // Without MODE_APPEND, each write replaces the file's old contents with the new list.
            FileOutputStream fos = openFileOutput("hit_list.dat", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(hitList);
            oos.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            FileOutputStream fos = openFileOutput("spider_list.dat", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(spiderList);
            oos.close();
        }catch(Exception e){
        }
        try {
            FileOutputStream fos = openFileOutput("accur_list.dat", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(accurList);
            oos.close();
        }catch(Exception e){
        }
    }

    /**
     * Each 30 ms poll checks for the last frame. When it is reached, the current spider stops,
     * selection_spider moves forward with 4 wrapping back to 0, and the next drawable is started
     * and polled. A new Handler is made on each call, and animeCheck1 keeps the runnable last
     * posted.
     */
    private void checkIfSpiderAnimationDone(final AnimationDrawable animation) {
        h1 = new Handler();
        h1.postDelayed(animeCheck1 = new Runnable() {
            @Override
            public void run() {
                if(animation.getCurrent() != animation.getFrame(animation.getNumberOfFrames() - 1)){
                    checkIfSpiderAnimationDone(animation);
                }else{
                    if(selection_spider == spider_up_down.length - 1){
                        selection_spider = 0;
                    }else{
                        selection_spider ++;
                    }
                    anime_spider.stop();
                    spider.setBackgroundResource(spider_up_down[selection_spider]);
                    anime_spider = (AnimationDrawable) spider.getBackground();
                    anime_spider.start();
                    checkIfSpiderAnimationDone(anime_spider);
                }
            }
        }, 30);
    }

    @Override
    public void onStart(){
        super.onStart();

        result_bg.setBackgroundResource(R.drawable.bg_warmp);

        frog.setBackgroundResource(R.drawable.frog_result);
        anime_frog = (AnimationDrawable) frog.getBackground();
        anime_frog.start();

        spider.setBackgroundResource(R.drawable.spider_up_down_01);
        anime_spider = (AnimationDrawable) spider.getBackground();
        anime_spider.start();
        checkIfSpiderAnimationDone(anime_spider);

        // Without extras, hits and spiders stay 0 and no text is set; the int extras are widened
        // to double here.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            hits = bundle.getInt("hits");
            spiders = bundle.getInt("spiders");
            if(hits != 0) {
                // Worked example: 3 hits and 2 spiders give 66.666..., which the 0.# pattern shows
                // as 66.7%. With 0 hits, accuracy is neither computed nor shown.
                accur = (spiders / hits) * 100.0;
            }
            DecimalFormat round = new DecimalFormat("0");
            DecimalFormat round_one = new DecimalFormat("0.#");
            show_hits.setText(" " + round.format(hits));
            show_spider.setText(" "+ round.format(spiders));
            if(hits != 0) {
                show_accur.setText(" " + round_one.format(accur) + "%");
            }
        }

        // A new interstitial is built on each onStart and reloaded whenever one is closed, so the
        // exit button may find one ready.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_banner_unit_id));

        requestNewInterstitial();


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
    }

    @Override
    public void onStop(){
        super.onStop();
        // onStart starts the spider poll again, so the running one is removed here.
        h1.removeCallbacks(animeCheck1);
    }

    /**
     * The bottom banner is paused and resumed along with the activity.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy(){
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        // The spider poll reads anime_spider, which is nulled below, so it must not run again.
        h1.removeCallbacks(animeCheck1);
        anime_spider.stop();
        anime_frog.stop();
        anime_spider = null;
        anime_frog = null;
    }

    /**
     * Supplies the score rows to listView. getCount and getView read scoreItem, so it must be
     * filled before setAdapter, as storeScore does.
     */
    class myAdapter extends BaseAdapter{
        private Context context;

        public myAdapter(Context context){
            this.context = context;
        }
        @Override
        public int getCount() {
            return scoreItem.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView txt = new TextView(context);
            txt.setText(scoreItem.get(i));
            txt.setTextColor(Color.parseColor("GREEN"));
            txt.setTextSize(25);
            return txt;
        }
    }
}
