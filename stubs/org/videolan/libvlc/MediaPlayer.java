// Stand-in for org.videolan.libvlc.MediaPlayer (libvlc-all 3.1.12, whose native player cannot run
// here): keeps the media, a playing flag and the chosen subtitle track; plays nothing, sends no
// events and reports no subtitle or video tracks.
package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * play sets the playing flag only when a media is set; pause, stop and release clear it, and
 * release also drops the media.
 */
public class MediaPlayer {

    private Media media;
    private boolean playing;
    private int spuTrack = -1;

    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** No events are ever sent. */
    public void setEventListener(EventListener listener) {
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        playing = media != null;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setVideoScale(ScaleType type) {
    }

    public TrackDescription[] getSpuTracks() {
        return null;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    /**
     * Always returns true and keeps any index, whereas the LibVLC method reports whether the
     * native player accepted the track.
     */
    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public void detachViews() {
    }

    public void release() {
        playing = false;
        media = null;
    }

    public enum ScaleType {
        SURFACE_FILL
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }
}
