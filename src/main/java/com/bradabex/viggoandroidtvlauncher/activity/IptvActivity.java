/*
 * Plays a video from the launching intent's data URI full screen in a VideoView. onCreate requests
 * music audio focus, switches DTV to full-screen mode, reads the "isLooping" (default false) and
 * "isMediaControllerNeeded" (default true) extras, and starts playback. onPrepared applies
 * looping, and onCompletion finishes the activity unless looping. Setup exceptions and MediaPlayer
 * errors both show a dialog whose button finishes the activity. onResume acquires a Wi-Fi
 * multicast lock and onPause releases it and finishes, so playback ends when the activity leaves
 * the foreground.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.utilities.DTVControl;
import com.bradabex.viggoandroidtvlauncher.utilities.TViiiiMediaController;

public class IptvActivity extends Activity
	implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	/**
	 * Held only between onResume and onPause so the Wi-Fi interface passes multicast packets
	 * through to the player.
	 */
	private WifiManager.MulticastLock multicastLock;

	private VideoView mVideoView;
	private TViiiiMediaController mediaControl;
	private boolean isLooping;

	private static final String TAG = IptvActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle icicl)
	{
		super.onCreate(icicl);

		setContentView(R.layout.iptvmain);

		Log.e(TAG, "onCreate ");

		try{
			AudioManager manager = ((AudioManager)getSystemService(AUDIO_SERVICE));
			int result = manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			// Playback goes ahead without focus; the refusal is only logged.
			if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
				// could not get audio focus.
				Log.e(TAG, "Can't get AudioFocus " + result);
			}

			Intent i = getIntent();
			// A missing data URI makes toString below throw, which the catch turns into the error
			// dialog.
			Uri videoFileUrl = i.getData();

			DTVControl.setScreenMode(DTVControl.DTV_MODE.FULL_SCREEN);

			isLooping = i.getBooleanExtra("isLooping", false);

			mVideoView = (VideoView)findViewById(R.id.videoScreen);
				Log.e(TAG, "onCreate NO Use the libmedia ");
				mVideoView.setOnCompletionListener(this);
				mVideoView.setOnPreparedListener(this);
				mVideoView.setVideoPath(videoFileUrl.toString());
				// The controller is created either way but attached only when the extra allows it.
				mediaControl = new TViiiiMediaController(this);

				// set the media controller buttons
				if (i.getBooleanExtra("isMediaControllerNeeded", true)) {
					mVideoView.setMediaController(mediaControl);
					Log.e(TAG, "onCreate isMediaControllerNeeded = True ");
				} else {
					Log.e(TAG, "onCreate isMediaControllerNeeded = false ");
				}
				mVideoView.setOnErrorListener(this);

				mVideoView.start();
				mVideoView.requestFocus();
				Log.e(TAG, "Playing file  " +videoFileUrl.toString());
		} catch (Exception e) {
		    Log.e(TAG, "Exception : " + e);
			showError("Can't play this video ", e.getMessage());

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!isLooping){
			finish();
		}
	}

	/**
	 * Focus changes are ignored, so playback continues after focus is lost.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
	}

	@Override
	protected void onDestroy() {
		AudioManager manager = ((AudioManager)getSystemService(AUDIO_SERVICE));
		if (manager != null) {
			// Balances the focus request made in onCreate.
			manager.abandonAudioFocus(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		if (wifi != null) {
			// A new lock is created on each resume because onPause releases it and clears the
			// field.
			multicastLock = wifi.createMulticastLock("bradabex_multicast_lock");
			multicastLock.acquire();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}

		super.onPause();
		// Finishing here means pausing never leaves a stopped player to resume later.
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Looping is applied here because VideoView exposes its MediaPlayer only through these
		// callbacks.
		mp.setLooping(isLooping);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showError("MediaPlayer error", String.valueOf( what) + " " + String.valueOf( extra));
		// Returning true marks the error handled, so the player does not also call onCompletion;
		// the activity stays until the dialog button is pressed.
		return true;
	}

	private void showError(String title, String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.error_title));
		String format = getString(R.string.error_message);
		// The error_message format takes two string arguments, title first and then message.
		ad.setMessage(String.format(format, title, message));
		ad.setPositiveButton(getString(R.string.error_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                finish();
			}
		});
        ad.create();
        ad.show();
	}
}
