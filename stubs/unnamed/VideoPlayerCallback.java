// Stand-in for the video player library's callback (BetterVideoPlayer's BetterVideoCallback), which
// no registry here serves. The stand-in player reports preparing, prepared, started, paused,
// completion and errors; it has no buffering report and no controls to toggle, so onBuffering and
// onToggleControls are never called.
package unnamed;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;

public interface VideoPlayerCallback {

    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
