/*
 * Callback that hands over a newly loaded list of Dia objects.
 */
package app.callbacks;

import com.solvavik.models.Dia;

import java.util.List;

public interface ScheduleListener {
    void onDaysLoaded(List<Dia> novosDias);
}
