/*
 * Eagerly created singleton holding a list of Evento objects, with lookups by event id that return
 * null or 0 when no entry matches.
 */
package app.helpers;

import com.solvavik.models.Evento;

import java.util.ArrayList;
import java.util.List;

public class EventoHelper {

    private static final EventoHelper instance = new EventoHelper();

    private List<Evento> eventos;

    private EventoHelper() {
        eventos = new ArrayList<>();
    }


    public static synchronized EventoHelper getInstance() {
        return instance;
    }

    public void init() {

    }

    public Evento getEventoById(String id) {
        if (eventos != null) {
            for (Evento evento : eventos) {
                if (evento.getEvtId().equals(id))
                    return evento;
            }
        }

        return null;
    }

    /**
     * Returns the database version stored on the cached entry that has e's id, not e's own
     * version. A result of 0 means there is no cached match.
     */
    public int getEventoVersion(Evento e) {
        if (eventos != null) {
            for (Evento evento : eventos) {
                if (e.getEvtId().equals(evento.getEvtId()))
                    return evento.getDbVersion();
            }
        }

        return 0;
    }


    public List<Evento> getEventos() {
        return eventos;
    }

}
