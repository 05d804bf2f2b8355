// Stand-in for the video player library's VideoPlayerManager (not served by any registry). The player
// itself is not rebuilt here: this plain class only holds the fast-play speed setting.
package chuangyuan.ycj.videolibrary.video;

public final class VideoPlayerManager {

    /** Playback speed multiplier used for fast play. */
    public static int FAST_PLAY_TIMES = 2;

    private VideoPlayerManager() {
    }
}
