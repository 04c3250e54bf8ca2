/*
 * Starts video playback through an ACTION_VIEW intent. For encrypted movies it also starts an
 * external decryption service and plays the decrypted copy, either at once or after a fixed
 * 60-second buffering wait. processMovie chooses between encrypted and plain playback for a Movie,
 * and every playback path first normalises slashes with repairUrl. Other helpers mark content as
 * coming soon or free, fall back to a position-based id, and raise the music volume, guarded by
 * the static isUnmuteRunning flag.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.Encryption;
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.legacy.IO;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.object.Movie;
import com.bradabex.viggoandroidtvlauncher.object.Price;

import java.io.File;

public class MovieUtilities {

    private final static String TAG = MovieUtilities.class.getSimpleName();

    /**
     * Written only by the AsyncTask callbacks and the exception path in setMaxVolumeAndUnmute;
     * while true, later calls still set the volume but skip the mute check.
     */
    private static boolean isUnmuteRunning = false;

    /**
     * These overloads all funnel into the five-argument version; null dec and key mean the file is
     * treated as unencrypted, and looping is off unless requested.
     */
    public static void playVideo(Context context, String uri) {
        playVideo(context, uri, null, null);
    }

    public static void playVideo(Context context, String uri, boolean isLoop) {
        playVideo(context, uri, null, null, isLoop);
    }

    public static void playVideo(Context context, String path, String dec, String key) {
        playVideo(context, path, dec, key, false);
    }

    /**
     * The movie counts as encrypted only when both dec and key are non-empty; with just one of
     * them the path is played as parsed, without the rewrites below. Failures, including a missing
     * player activity, are logged and never rethrown.
     */
    public static void playVideo(Context context, String path, String dec, String key, boolean isLoop) {
        path = repairUrl(path);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(path);

            if (uri == null) {
                Log.e(TAG, "Can't play movie file because the Uri is null or empty!");
                return;
            }

            boolean oldMovie = false;
            Log.d(TAG, "oldMovie = " + String.valueOf(oldMovie));
            if (!oldMovie) {
                // A path without one of these stream schemes is taken as a local file path.
                if (!path.startsWith("udp://") && !path.startsWith("https://") && !path.startsWith("http://") && !path.startsWith("rtmp://") && !path.startsWith("rtmpe://")) {
                    if (!path.startsWith("rtmps://") && !path.startsWith("rtp://") && !path.startsWith("rtsp://") && !path.startsWith("mms://") && !path.startsWith("mmsh://")
                            && !path.startsWith("icyx://") && !path.startsWith("httplive://")) {

                        if (FileSystem.isJellyBean() && StringUtilities.isNullOrEmpty(dec) && StringUtilities.isNullOrEmpty(key)) {
                            uri = Uri.parse("file://" + path);
                        } else if (FileSystem.isJellyBean() && !StringUtilities.isNullOrEmpty(dec) && !StringUtilities.isNullOrEmpty(key)) {
                            uri = Uri.parse(path.replace("//", "/"));
                        }

                    }
                }
            }

            intent.setDataAndType(uri, "video/*");
            // Android rejects startActivity from a non-Activity context unless NEW_TASK is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isLooping", isLoop);

            // The application context must be a TViiiiApplication, or the cast throws and the
            // generic catch logs it without playing; the screen saver is paused before any
            // playback branch.
            TViiiiApplication application = (TViiiiApplication) context.getApplicationContext();
            application.pauseScreenSaverService();

            if (!StringUtilities.isNullOrEmpty(dec) && !StringUtilities.isNullOrEmpty(key)) {
                Log.d(TAG, "Movie Player is encrypted");
                // Explicit service intent carrying the encrypted path and key; in all three
                // branches below the player is pointed at the returnDecMoviePath form of the uri.
                final Intent i = new Intent();
                i.setComponent(new ComponentName("app.bradabex_settings", "app.bradabex_settings.Services.MovieService"));
                i.putExtra(Encryption.MOVIEFILEPATH, path);
                i.putExtra(Encryption.MOVIEKEY, key);

                // f is the decrypted copy and mov the encrypted source; which of them exist picks
                // one of three branches.
                File f = new File(FileSystem.returnDecMoviePath(path));
                File mov = new File(path);
                // When only the decrypted copy exists, decryption is treated as finished and
                // playback starts at once without the service.
                if (f.exists() && !mov.exists()) {
                    Log.d(TAG, "Movie Player is encrypted, no need to wait only dec File exists ");
                    Uri uriItem = Uri.parse(FileSystem.returnDecMoviePath(uri.toString()));
                    intent.setDataAndType(uriItem, "video/*");
                    context.startActivity(intent);
                } else if (f.exists() && mov.exists()) {
                    Log.d(TAG, "Movie Player is encrypted, in the middle of decryption need to call service without wait");
                    Uri uriItem = Uri.parse(FileSystem.returnDecMoviePath(uri.toString()));
                    intent.setDataAndType(uriItem, "video/*");
                    if (context.startService(i) == null) {
                        Log.e(TAG, "failed to start with " + i);
                    }
                    context.startActivity(intent);
                } else {
                    Log.d(TAG, "Movie Player is encrypted, No dec file at all");
                    Uri uriItem = Uri.parse(FileSystem.returnDecMoviePath(uri.toString()));
                    intent.setDataAndType(uriItem, "video/*");

                    if (context.startService(i) == null) {
                        Log.e(TAG, "failed to start with " + i);
                    }
                    // The dialog cannot be cancelled, so the user cannot dismiss it before the
                    // player intent fires; its text starts at 0/60.
                    final ProgressDialog ringProgressDialog = ProgressDialog.show(context, "", "Buffering for the first time 0/" + String.valueOf(60L), true);
                    ringProgressDialog.setCancelable(false);
                    final Context contextForDialog = context;
                    // Wait for the decryption service to buffer the start of the movie before playing it
                    AsyncTask<Object, Integer, Object> t = new AsyncTask<Object, Integer, Object>() {

                        @Override
                        protected Object doInBackground(Object... objects) {
                            Log.d(TAG, "MovieUtilities doInBackground()");
                            // Sleeps one second per step for 60 steps and publishes step i after
                            // its sleep, so the dialog reads 0/60 after one second and 59/60 at
                            // the end; an interrupt only shortens one step.
                            for (int i = 0; i < 60L; i++) {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                publishProgress(i);
                            }
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            ringProgressDialog.setMessage("Buffering for the first time " + values[0] + "/" + String.valueOf(60L));
                            super.onProgressUpdate(values);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            Log.d(TAG, "MovieUtilities onPostExecute()");
                            ringProgressDialog.dismiss();
                            contextForDialog.startActivity(intent);
                            super.onPostExecute(o);
                        }
                    };

                    // THREAD_POOL_EXECUTOR lets this minute-long wait run alongside other
                    // AsyncTasks instead of queueing behind them on the serial default executor.
                    t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Movie Player is not installed.");
        } catch (Exception ex) {
            Log.e(TAG, "Exception occured : ", ex);
        }
    }

    /**
     * A file key that is non-empty and not "Unknown" marks the movie as encrypted. With network
     * access, the movie plays only when the decrypted copy exists and the encrypted file does not,
     * and the decrypted path is passed without a key, so playVideo treats it as plain. In the
     * other networked cases nothing happens, and without network a show-dialog broadcast is sent
     * instead.
     */
    public static void processMovie(Context context, Movie movie) {
        if (!StringUtilities.isNullOrEmpty(movie.getFileKey()) && !movie.getFileKey().equals("Unknown")) {
            if (WebClient.isNetworkConnectionAvailable(context)) {

                File k = new File(FileSystem.returnDecMoviePath(movie.getFilePath()));
                File m = new File(movie.getFilePath());
                if (k.exists() && !m.exists()) {
                    MovieUtilities.playVideo(context, FileSystem.returnDecMoviePath(movie.getFilePath()));
                }
            } else {
                // The extras describe a no-internet dialog with the NO_INTERNET_ACCESS scenario,
                // requesting only the negative button, with both button titles set to OK.
                Intent intent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
                intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.title_wipe_user_data_configrmation_box));
                intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), context.getString(R.string.msg_no_internet_connecton));
                intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), true);
                intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.ok));
                intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.ok));
                intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.NO_INTERNET_ACCESS);
                intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.purchaseicon);
                context.sendBroadcast(intent);
            }
        } else {
            MovieUtilities.playVideo(context, repairUrl(movie.getFilePath()));
        }
    }

    public static String repairUrl(String url) {
        if (url.contains("//")) {
            url = url.replace("//", "/");
            if (url.startsWith("/")) {
                url = "/" + url;
            }

            // Each pattern matches only its own scheme: "http:/" does not occur inside "https:/"
            // or "httplive:/", and "mms:/" not inside "mmsh:/", so the order of these replacements
            // does not matter.
            url = url.replace("http:/", "http://");
            url = url.replace("udp:/", "udp://");
            url = url.replace("rtmp:/", "rtmp://");
            url = url.replace("rtmpe:/", "rtmpe://");
            url = url.replace("rtmps:/", "rtmps://");
            url = url.replace("rtp:/", "rtp://");
            url = url.replace("rtsp:/", "rtsp://");
            url = url.replace("mms:/", "mms://");
            url = url.replace("mmsh:/", "mmsh://");
            url = url.replace("icyx:/", "icyx://");
            url = url.replace("httplive:/", "httplive://");
            url = url.replace("https:/", "https://");
            url = url.replace("sdp:/", "sdp://");
        }

        return url;
    }

    /**
     * A null or empty url counts as coming soon, as does a url IO.isLocalFile accepts when neither
     * the file nor its decrypted copy exists; any other non-empty url, such as a stream, never
     * does.
     */
    public static boolean isComingSoonContent(String url) {
        boolean result = false;

        if (StringUtilities.isNullOrEmpty(url)) {
            result = true;
        } else if (IO.isLocalFile(url)) {
            result = !isMovieFileExists(url);
        }

        return result;
    }

    /**
     * Free when there is no price or its value is not above zero, e.g. 0.0 or a negative value;
     * NaN also counts as free because the comparison is negated.
     */
    public static boolean isMovieFree(Price price) {
        return price == null || !(price.getValue() > 0.0);
    }

    /**
     * Either the encrypted file or its decrypted copy is enough; any exception from the checks
     * yields false.
     */
    private static boolean isMovieFileExists(String movieFilePath) {
        boolean result = false;
        try {
            if (IO.isFileExists(movieFilePath) || IO.isFileExists(FileSystem.returnDecMoviePath(movieFilePath))) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Falls back to the list position as text, so a null id at position 3 gives "3".
     */
    public static String getMovieId(String id, int position) {
        return StringUtilities.isNullOrEmpty(id) ? String.valueOf(position) : id;
    }

    /**
     * STREAM_MUSIC is always set to its maximum, with flags 0 so no volume UI is shown, before the
     * guard below; while a previous task runs, only the mute check is skipped.
     */
    public static void setMaxVolumeAndUnmute() {
        TViiiiApplication.Companion.getAudio().setStreamVolume(AudioManager.STREAM_MUSIC,
                TViiiiApplication.Companion.getAudio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        Log.d(TAG, "setMaxVolumeAndUnmute isUnmuteRunning=" + String.valueOf(isUnmuteRunning));

        if (isUnmuteRunning) {
            return;
        }

        try {
            // isStreamMute is looked up by reflection
            Boolean isMuted = (Boolean) AudioManager.class
                    .getMethod("isStreamMute", int.class)
                    .invoke(TViiiiApplication.Companion.getAudio(), AudioManager.STREAM_MUSIC);
            Log.d(TAG, "setMaxVolumeAndUnmute isMuted=" + String.valueOf(isMuted));
            // A null result unboxes here and throws, and the catch below then clears the flag as
            // it does for a reflection failure.
            if (isMuted) {
                new AsyncTask<Void, Integer, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        Log.d(TAG, "setMaxVolumeAndUnmute onPreExecute()");

                        // Set on the main thread before the background step, so calls made until
                        // onPostExecute skip the mute check.
                        isUnmuteRunning = true;
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        Log.d(TAG, "setMaxVolumeAndUnmute doInBackground()");
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        Log.d(TAG, "setMaxVolumeAndUnmute onPostExecute()");

                        super.onPostExecute(result);

                        isUnmuteRunning = false;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            isUnmuteRunning = false;
            Log.d(TAG, "setMaxVolumeAndUnmute Exception=" + e.getMessage());
        }
    }
}
