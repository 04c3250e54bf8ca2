// Stand-in for org.videolan.libvlc.LibVLC (libvlc-all 3.1.12: its native player cannot load on a
// desktop JVM and its constructor then exits the process). Holds the options; loads nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
