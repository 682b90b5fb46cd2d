// Stand-in for the video player library's player type (not served by any registry; no caller plays a video).
package app.video.player.core.playback;

public interface VideoPlayer {
}
