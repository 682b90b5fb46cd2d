// Stand-in for the video player library's manager (not served by any registry; no caller plays a video).
package app.video.player.core.manager;

import app.video.player.core.playback.VideoPlayer;
import app.video.player.core.surface.VideoSurface;

public interface VideoPlayerManager<T extends VideoPlayer> {
    void play(T player, VideoSurface surface, String url);

    void stop();
}
