/*
 * Plays the stream named by the url extra in ExoPlayer. Key events go first to Seek.key with the
 * seek bar, player and time label, and playback state changes go to Wd. Errors go to Err with a
 * count kept in attempt: the first four errors re-prepare the same item, and later ones fail the
 * screen when Err.chk accepts the error's code name. The player is built in onCreate and released
 * in onDestroy, and the screen finishes as soon as it stops.
 */
package com.milerix.ultra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calderex.exp.Seek;
import com.calderex.net.Err;
import com.calderex.net.Wd;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.marvel4k.app.R;
import com.milerix.ultra.apps.BaseActivity;

/** The player screen: one stream in ExoPlayer, with the keypad seek bar. */
public class PlayerActivity extends BaseActivity {
    static final int MAX_RETRIES = 4;

    // Wd and Rp read these two fields by name.
    Player player;
    String content_url;
    SeekBar seekBar;
    TextView timeLabel;
    /**
     * Counts errors over the whole life of the screen; nothing here resets it after playback
     * recovers.
     */
    int attempt;

    public static Intent intent(Context c, String url) {
        return new Intent(c, PlayerActivity.class).putExtra("url", url);
    }

    // Wd's launch method: opens the stream again on a new player screen.
    static void open(PlayerActivity a, String url) {
        a.startActivity(intent(a, url));
        a.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        content_url = getIntent().getStringExtra("url");
        seekBar = findViewById(R.id.player_seek);
        timeLabel = findViewById(R.id.player_time);
        player = new ExoPlayer.Builder(this).build();
        ((StyledPlayerView) findViewById(R.id.player_view)).setPlayer(player);
        player.addListener(new Events());
        // Without a url extra no media item is set, and prepare has nothing to load.
        if (content_url != null) player.setMediaItem(MediaItem.fromUri(content_url));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return Seek.key(seekBar, player, timeLabel, e) || super.dispatchKeyEvent(e);
    }

    // A screen opened over the player (a reminder's channel, a quick key, a link) ends this one.
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    class Events implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            Wd.st(this, state, "open");
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Err.code(error.errorCode);
            // Pre-increment means errors one to four retry, so with MAX_RETRIES 4 the fifth error
            // is the first to reach Err.chk. prepare() reloads the same media item after ExoPlayer
            // has gone idle on the error.
            if (++attempt <= MAX_RETRIES) {
                Err.retry(PlayerActivity.this, attempt);
                player.prepare();
            } else if (Err.chk(error.getErrorCodeName())) {
                Err.fail(PlayerActivity.this);
            }
        }
    }
}
