/*
 * Covers IptvActivity, the player built on VideoView, in four cases. The intent from
 * MovieUtilities.playVideo must resolve to it and start the given stream, and pausing must finish
 * the screen. Destroying it must abandon audio focus. A free movie tile's buy button must open it
 * with the tile's rtsp path. An intent without data must show an error dialog whose button closes
 * the screen. The start helper points any intent at IptvActivity and takes it through create,
 * start and resume.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Movie;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The legacy IPTV screen plays the stream the program's play intent (MovieUtilities.playVideo) names, also a free movie tile's rtsp stream. */
@RunWith(RobolectricTestRunner.class)
public class IptvActivityTest {
    @Rule public GridScreenRule screens = new GridScreenRule();
    /**
     * ShadowVideoView only records this path and does not open it.
     */
    private static final String STREAM = "http://127.0.0.1:8080/live/news.m3u8";

    private ActivityController<IptvActivity> start(Intent intent) {
        // setClass replaces the intent's component, so both a play intent and a bare data intent
        // open IptvActivity.
        return Robolectric.buildActivity(IptvActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), IptvActivity.class)).setup();
    }

    @Test
    public void playsTheIntentsStreamUntilTheScreenIsLeft() {
        MovieUtilities.playVideo(RuntimeEnvironment.getApplication(), STREAM);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // resolveActivity checks that the manifest maps the play intent to IptvActivity, not only
        // that some intent was sent.
        assertEquals(IptvActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(play, 0).activityInfo.name);
        ActivityController<IptvActivity> controller = start(play);
        IptvActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.videoScreen);
        assertEquals(STREAM, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertFalse(activity.isFinishing());

        // A pause alone finishes the screen.
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenGivesTheAudioFocusBack() {
        ActivityController<IptvActivity> controller = start(new Intent().setData(Uri.parse(STREAM)));
        controller.pause().stop().destroy();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The activity registered itself as the focus listener, so after destroy it must be the
        // last listener abandoned.
        assertEquals(controller.get(), shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void freeMovieTilePlaysItsRtspStream() throws Exception {
        // Movie 700 of the loaded configuration is given an rtsp path and no price before the grid
        // builds tile 96 from it, so its button plays instead of charging.
        Movie movie = DataManager.INSTANCE.getConfig().getValue().getMovies().get(700);
        movie.setFilePath("rtsp://cam.hotel.example/lobby");
        movie.setPrice(null);
        LauncherPanel panel = screens.startGrid("10").findViewById(R.id.lpDashboard);
        GridScreenRule.await(() -> panel.findViewWithTag(96) != null);
        // Earlier starts are cleared, so the next queued intent is the one the buy click produced.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        panel.findViewWithTag(96).findViewById(R.id.btnBuy).performClick();

        VideoView video = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get().findViewById(R.id.videoScreen);
        assertEquals("rtsp://cam.hotel.example/lobby", shadowOf(video).getVideoPath());
    }

    @Test
    public void withoutAStreamItShowsTheErrorWhoseButtonCloses() {
        IptvActivity activity = start(new Intent()).get();
        // With no data in the intent, the activity shows an AlertDialog titled "Error" at startup.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog dispatches the button's handler through the main looper, so the looper is
        // idled before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
