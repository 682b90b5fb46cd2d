/*
 * Event-scoped database helpers plus a string join. clearAllData marks the data as not downloaded,
 * then empties each model table for the event. hasUniversities checks whether any university rows
 * exist for an event.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;

import com.solvavik.general.KnApplication;
import com.solvavik.models.Alojamento;
import com.solvavik.models.Evento;
import com.solvavik.models.Festa;
import com.solvavik.models.Ginasio;
import com.solvavik.models.Modalidade;
import com.solvavik.models.TipoMarcacao;
import com.solvavik.models.Universidade;

import java.util.List;

public class DataUtils {

    /**
     * Clear all event data from the database.
     * */
    public static void clearAllData(String eventId){
        Context context = KnApplication.getInstance().getApplicationContext();

        if (context != null){

            // The downloaded flag is cleared first, so it is already false even if a later clear
            // step throws.
            AppSettings.setDataDownloaded(context, false);

            Evento.clearDatabase(eventId);
            Ginasio.clearDatabase(eventId);
            Alojamento.clearDatabase(eventId);
            Festa.clearDatabase(eventId);
            Modalidade.clearDatabase(eventId);
            Universidade.clearDatabaseById(eventId);
            // Unlike the other tables, this one is cleared without the event id.
            TipoMarcacao.clearDatabase();
        }
    }

    /**
     * Check if the universities of an event exist in the database.
     * */
    public static boolean hasUniversities(String eventId){

        // Null or empty ids return false without touching the database.
        if (TextUtils.isEmpty(eventId)) return false;

        boolean data = false;

        List<Universidade> universities = Universidade.getAllFromDatabase(eventId);
        if(universities != null && universities.size() > 0){
            data = true;
        }

        return data;
    }

    /**
     * Appends each element's string form with a comma between neighbors: [1, "a", null] gives
     * "1,a,null", and an empty array gives "".
     */
    public static String joinWithCommas(Object[] array){
        String result = "";

        for(int i=0;i<array.length;i++){
            result += array[i];
            if(i<array.length-1){
                result += ",";
            }
        }

        return result;
    }
}
