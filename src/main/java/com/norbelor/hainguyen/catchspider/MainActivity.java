/*
 * Shows a start screen where a frog and a spider play frame animations, with a button that opens
 * GameCatchSpider. The animations are attached and started in onStart, stopped in onStop and
 * started again in onResume, so the two AnimationDrawable fields exist only once onStart has run.
 */
package com.norbelor.hainguyen.catchspider;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity {

    Button start_game; // button to start game
    ImageView frog;
    ImageView spider;

    AnimationDrawable anime_frog;
    AnimationDrawable anime_spider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // starting the game
        start_game = (Button) findViewById(R.id.start_game);

        // the frog and the spiders
        frog = (ImageView) findViewById(R.id.frog);
        spider = (ImageView) findViewById(R.id.spider);

        start_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, GameCatchSpider.class);
                startActivity(intent);
                // Closing this screen keeps it off the back stack, so Back from the game does not
                // return here.
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // animate the frog
        frog.setBackgroundResource(R.drawable.frog_result);
        // The cast holds only if frog_result is a frame-animation resource.
        anime_frog = (AnimationDrawable) frog.getBackground();
        anime_frog.start();
        // make the spiders move up and down
        spider.setBackgroundResource(R.drawable.spider_up_down);
        anime_spider = (AnimationDrawable) spider.getBackground();
        anime_spider.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStart always runs before onStop, so both fields are set here.
        anime_frog.stop();
        anime_spider.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the animations after a pause that had no stop.
        anime_frog.start();
        anime_spider.start();
    }
}
