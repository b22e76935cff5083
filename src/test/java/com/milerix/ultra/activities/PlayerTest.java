/*
 * Tests the player screen: arrow-key seeking on the bar, retries and messages on playback errors,
 * stream re-opens on stalls, the status overlay, and slow-buffering reports to the panel. Most
 * tests call the activity's Events listener directly or wrap its player in a ForwardingPlayer, so
 * no real media is needed. The tests that touch the network use Panel's routing and an empty data
 * file, so the stream is never served. The clock is moved with ShadowLooper, and key times come
 * from SystemClock, so held durations follow the simulated clock.
 */
package com.milerix.ultra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calderex.net.Wd;
import com.calderex.notice.Notice;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.marvel4k.app.R;
import com.marvel4k.app.Panel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * A portal host, so Panel's routing sends it to the panel server.
     */
    static final String STREAM = "https://portal.streamhub.example/live/7";

    static PlayerActivity screen(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        // A null url leaves out the "url" extra entirely.
        return Robolectric.buildActivity(PlayerActivity.class, url == null ? i : i.putExtra("url", url)).setup().get();
    }

    static KeyEvent key(int action, int code, int repeat) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time both come from the simulated clock. The repeat count marks a
        // held key.
        return new KeyEvent(now, now, action, code, repeat);
    }

    @Test
    public void heldArrowMovesTheBarByAGrowingStepAndSeeksOnceOnRelease() {
        PlayerActivity a = screen(null);
        final List<Long> seeks = new ArrayList<>();
        // Fixed at 600 s long and 60 s in. Seeks are recorded instead of performed.
        a.player = new ForwardingPlayer(a.player) {
            @Override public long getDuration() { return 600000; }
            @Override public long getCurrentPosition() { return 60000; }
            @Override public void seekTo(long ms) { seeks.add(ms); }
        };
        a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        // Without focus on the bar the key is not used, and the label stays at its initial text.
        assertEquals("no focus on the bar: the key passes", "0:00", a.timeLabel.getText().toString());
        a.seekBar.setFocusableInTouchMode(true);
        assertTrue(a.seekBar.requestFocus());
        // Repeats at 0, 1100 and 1200 ms. The press adds 10 s (60 to 70), the repeat held 1.1 s
        // adds 20 (to 90), and the repeat 100 ms later is swallowed. 90 of 600 s is 15 on the bar,
        // shown as "1:30".
        int[] held = {0, 1100, 1200};
        for (int r = 0; r < held.length; r++) {
            // Moves the clock by the gap since the previous repeat.
            ShadowLooper.idleMainLooper(r == 0 ? 0 : held[r] - held[r - 1], TimeUnit.MILLISECONDS);
            assertTrue(a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, r)));
        }
        // 10 s on the press, 20 s once held 1 s, a repeat within 250 ms is swallowed
        assertEquals(15, a.seekBar.getProgress());
        assertEquals("1:30", a.timeLabel.getText().toString());
        // No seek happens while the key is held.
        assertTrue(seeks.isEmpty());
        // The key has now been held 2.4 s, past the 2.2 s step: 90 − 40 = 50 s.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 3));
        assertEquals("40 s back once held 2.2 s", "0:50", a.timeLabel.getText().toString());
        // Two releases give one seek to 50000 ms, so the second release does not seek again.
        a.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        a.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertEquals(List.of(50000L), seeks);
    }

    @Test
    public void errorsRetryFourTimesThenShowTheMessageForTheCode() {
        PlayerActivity a = screen(null);
        // The listener is called directly, so no real failure is needed.
        PlayerActivity.Events events = a.new Events();
        // The first four errors with code 2001 each show a retry toast numbered i/4, and the fifth
        // gives up with the connection message.
        for (int i = 1; i <= 4; i++) {
            events.onPlayerError(new PlaybackException("net", null, 2001));
            assertEquals("↻ Playback problem – retrying " + i + "/4…", ShadowToast.getTextOfLatestToast());
        }
        events.onPlayerError(new PlaybackException("net", null, 2001));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("📶 Connection problem"));
        // Once retries are spent, each code gets its own message.
        events.onPlayerError(new PlaybackException("decoder", null, 4003));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("⚠ This device can't decode"));
        events.onPlayerError(new PlaybackException("other", null, 1000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Playback failed."));
        int shown = ShadowToast.shownToastCount();
        // The same message twice adds no toast.
        events.onPlayerError(new PlaybackException("other", null, 1000));
        assertEquals("a repeated message is shown once", shown, ShadowToast.shownToastCount());
    }

    @Test
    public void aStreamThePanelDoesNotServeEndsInTheMessageAfterTheRetries() throws Exception {
        Panel.route();
        Panel.data("{}");
        screen(STREAM);
        // Up to 200 steps of 500 ms, or 100 s on the app clock. The short real sleeps let the
        // network threads get the panel's answers.
        for (int i = 0; i < 200 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Playback failed."); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(15);
        }
        assertEquals("Playback failed. The provider may be busy – please try again in a moment.", ShadowToast.getTextOfLatestToast());
        // The retry toasts all came before the final message.
        assertTrue(ShadowToast.showedToast("↻ Playback problem – retrying 4/4…"));
    }

    @Test
    public void aStallReopensTheStreamAtMostThreeTimesAndReadyCancels() {
        PlayerActivity a = screen(null);
        a.content_url = STREAM;
        // READY after a stall cancels the re-open, so 8 s later nothing has started.
        a.new Events().onPlaybackStateChanged(Player.STATE_READY);
        a.new Events().onPlaybackStateChanged(Player.STATE_BUFFERING);
        a.new Events().onPlaybackStateChanged(Player.STATE_READY);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull("READY cancelled the re-open", shadowOf(a).getNextStartedActivity());
        // BUFFERING then IDLE is a stall, and 8 s later the screen restarts itself with the same
        // URL. Each round uses a new screen, so the count of re-opens outlives the activity, and
        // the fourth stall starts nothing.
        for (int i = 1; i <= 4; i++) {
            a.new Events().onPlaybackStateChanged(Player.STATE_BUFFERING);
            a.new Events().onPlaybackStateChanged(Player.STATE_IDLE);
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            Intent again = shadowOf(a).getNextStartedActivity();
            if (i == 4) { assertNull(again); break; }
            assertEquals(STREAM, again.getStringExtra("url"));
            assertTrue(a.isFinishing());
            assertNull("one re-open per stall", shadowOf(a).getNextStartedActivity());
            a = screen(null);
            a.content_url = STREAM;
        }
        // The overlay shows once the player stops, with the count left at 3 of 3.
        TextView overlay = (TextView) a.getWindow().getDecorView().findViewWithTag("mv_netspeed");
        a.player.stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("STREAMBOX\nConnecting to server… · retry 3 of 3", overlay.getText().toString());
        ((StyledPlayerView) a.findViewById(R.id.player_view)).setPlayer(new ForwardingPlayer(a.player) {
            @Override public int getPlaybackState() { return Player.STATE_ENDED; }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("a stream that has ended hides it", View.GONE, overlay.getVisibility());
    }

    @Test
    public void aPlayerScreenUnderAnotherFinishesAndItsOverlayStopsTicking() {
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class).setup();
        TextView overlay = (TextView) c.get().getWindow().getDecorView().findViewWithTag("mv_netspeed");
        // Stopping a player screen finishes it.
        c.pause().stop();
        assertTrue(c.get().isFinishing());
        c.destroy();
        // After destroy, 2 s of ticks leave the cleared text alone, so nothing updates it any
        // more.
        overlay.setText("");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("", overlay.getText().toString());
    }

    @Test
    public void playLinkOpensThePlayerAndSlowBufferingSendsOneReportForItsOwnScreen() throws Exception {
        Panel.route();
        Panel.data("{}");
        // The report sends this MAC.
        RuntimeEnvironment.getApplication().getSharedPreferences("marvel_prefs", 0).edit().putString("mac_address", "00:1A:79:00:00:01").apply();
        // A play link starts the player from the application context, with the portal stream URL.
        new Notice.Open(RuntimeEnvironment.getApplication(), "mv://play/live/7").onClick(null, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        PlayerActivity a = c.get();
        assertEquals(STREAM, a.content_url);
        assertTrue(a.getWindow().getDecorView().findViewWithTag("mv_netspeed") != null);
        // The stopped player stays idle, so 4.5 s of ticks count as slow buffering and send a
        // report.
        a.player.stop();
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        Panel.until(() -> {
            try { return Panel.reports().contains("live/7"); } catch (Exception e) { return false; }
        });
        // The short wait would let a second report arrive, and the exact match proves only one was
        // sent.
        Thread.sleep(200);
        assertEquals("{\"mac\": \"00:1A:79:00:00:01\", \"url\": \"" + STREAM + "\"}\n", Panel.reports());
        // stalled three more ticks, then closed: the next screen starts its own streak
        a.player.stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        c.pause().stop().destroy();
        PlayerActivity next = screen(STREAM + "8");
        next.player.stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A new screen for another URL starts its own streak, so its first ticks leave it idle
        // instead of preparing it again.
        assertEquals("not re-prepared in its first ticks", Player.STATE_IDLE, next.player.getPlaybackState());
    }
}
