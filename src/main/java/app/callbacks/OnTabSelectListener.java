/*
 * Callback whose only method delivers a loaded EstatisticaUniversidade object.
 */
package app.callbacks;

import com.solvavik.models.EstatisticaUniversidade;

public interface OnTabSelectListener {
    void onUniversityStatsLoaded(EstatisticaUniversidade universityStats);
}
