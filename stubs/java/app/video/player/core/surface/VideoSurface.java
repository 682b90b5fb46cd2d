// Stand-in for the video player library's surface type (not served by any registry; no caller plays a video).
package app.video.player.core.surface;

public interface VideoSurface {
}
