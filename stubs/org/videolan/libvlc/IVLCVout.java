// Stand-in for org.videolan.libvlc.IVLCVout (libvlc-all 3.1.12, whose native player cannot run
// here): the video output of a MediaPlayer, with the calls the launcher makes.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoView);

    void attachViews();

    void setWindowSize(int width, int height);

    void addCallback(Callback callback);

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }
}
