/*
 * Callback that hands over a loaded list of Fase objects.
 */
package app.callbacks;

import com.solvavik.models.Fase;

import java.util.List;

public interface FasesListener {
    void onFasesLoaded(List<Fase> fases);
}
