// Stand-in for org.videolan.libvlc.Media (libvlc-all 3.1.12, whose native player cannot run here):
// nothing is opened or decoded.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }

    public void release() {
    }

    /** A decoded video track; the stand-in never decodes one. */
    public static class VideoTrack {
        public int height;
    }
}
