/*
 * Callback that hands over a loaded list of DisplayJogo objects.
 */
package app.callbacks;

import com.solvavik.models.DisplayJogo;

import java.util.List;

public interface GamesListener {
    void onGamesLoaded(List<DisplayJogo> jogos);
}
