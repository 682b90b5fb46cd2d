/*
 * Callback delivering a list of JogadorBusca search results and a loaded EstatisticaAtleta object.
 */
package app.callbacks;

import com.solvavik.models.EstatisticaAtleta;
import com.solvavik.models.JogadorBusca;

import java.util.List;

public interface PlayerListener {

    void onPlayersFound(List<JogadorBusca> searchResults);

    void onPlayerStatsLoaded(EstatisticaAtleta stats);

}
