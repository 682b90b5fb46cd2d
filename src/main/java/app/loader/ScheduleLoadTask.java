/*
 * Builds the calendar for one filter mode. Games come from a JSON array, either passed in or
 * fetched when fetchRemote is set, and from locally held games picked by the calendar selection
 * stored in AppSettings. doInBackground collects them, sorts them by date-time, then groups them
 * into Dia objects, one per calendar day, sorted by date. onPostExecute hands only the days to the
 * ScheduleListener on the main thread. In GINASIO mode the array is instead fetched once per id of
 * the selected gym, so games accumulates across several buildGames calls.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.helpers.DivisaoHelper;
import app.helpers.GinasioHelper;
import app.helpers.JogoHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.UniversidadeHelper;
import app.callbacks.ScheduleListener;
import app.network.RequestHelper;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.DateUtils;

import com.solvavik.activity.tabela.TabelaActivity.TabelaFilter;
import com.solvavik.general.KnApplication;
import com.solvavik.models.Dia;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.Divisao;
import com.solvavik.models.Ginasio;
import com.solvavik.models.Modalidade;
import com.solvavik.models.Universidade;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleLoadTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = ScheduleLoadTask.class.getSimpleName();
    private boolean fetchRemote;
    /**
     * Never cleared, so every buildGames call appends to what earlier calls added.
     */
    private List<DisplayJogo> games = new ArrayList();
    private List<Dia> days = new ArrayList();
    /**
     * Set by the constructor and overwritten by each fetch. Null means there are no remote games
     * to parse.
     */
    private JSONArray jsonGames;
    private ScheduleListener listener;
    private TabelaFilter mode;

    /**
     * Orders days ascending by mDateLong.
     */
    class DayComparator implements Comparator<Dia> {
        DayComparator() {
        }

        public int compare(Dia o1, Dia o2) {
            if (o1.mDateLong < o2.mDateLong) {
                return -1;
            }
            return o1.mDateLong == o2.mDateLong ? 0 : 1;
        }
    }

    class GameComparator implements Comparator<DisplayJogo> {
        GameComparator() {
        }

        /**
         * Orders games ascending by mData parsed with DateUtils.dateTimeFormat. When that format
         * rejects a string, DateUtils.parseDateTime is tried for both games, and any other
         * exception puts o1 first.
         */
        public int compare(DisplayJogo o1, DisplayJogo o2) {
            try {
                return Long.compare(DateUtils.dateTimeFormat.parse(o1.mData).getTime(), DateUtils.dateTimeFormat.parse(o2.mData).getTime());
            } catch (ParseException e) {
                Log.e(TAG, e.toString());
                return Long.compare(DateUtils.parseDateTime(o1.mData), DateUtils.parseDateTime(o2.mData));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return -1;
            }
        }
    }

    public ScheduleLoadTask(JSONArray jsonGames, ScheduleListener listener, boolean fetchRemote, TabelaFilter mode) {
        Log.d(TAG, "Creating task..");
        this.jsonGames = jsonGames;
        this.listener = listener;
        this.mode = mode;
        this.fetchRemote = fetchRemote;
    }

    /**
     * Returns null both for an empty url and for a failed request, so callers need only one null
     * check.
     */
    private JSONArray fetchJson(String url) {
        JSONArray response = null;
        if (!TextUtils.isEmpty(url)) {
            response = new RequestHelper().getJsonArray(url);
            Log.d(TAG, response != null ? "Response not null" : "Response null!");
        }
        return response;
    }

    /**
     * Appends the parsed JSON games, then the locally held games for the current mode. GINASIO
     * matches none of the mode branches, so in that mode only JSON games are added here.
     */
    private void buildGames() {
        String selectedId;
        Universidade universidade;
        Divisao divisao;
        List<DisplayJogo> list;
        Log.d(TAG, "buildJogos..");
        if (this.jsonGames != null) {
            for (int i = 0; i < this.jsonGames.length(); i++) {
                DisplayJogo j = null;
                try {
                    j = DisplayJogo.fromJson(this.jsonGames.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                // Entries that fail to parse, or whose mData equals 0000-00-00 00:00:00, are
                // skipped.
                if (!(j == null || "0000-00-00 00:00:00".equals(j.mData))) {
                    this.games.add(j);
                }
            }
        }
        if (this.mode == TabelaFilter.UNIVERSIDADE) {
            Log.d(TAG, "buildJogos..adding special jogos to universidade");
            selectedId = AppSettings.getString("settings_uni_calendar_selected", "-1");
            // "-1" means no university was picked for the calendar, so the user's own university
            // id is used. Its games are found through its division's server id, and a missing
            // university or division adds nothing.
            if ("-1".equals(selectedId)) {
                selectedId = AppSettings.getUniversidadeId(KnApplication.getInstance());
            }
            universidade = UniversidadeHelper.getInstance().findById(selectedId);
            if (universidade != null) {
                divisao = DivisaoHelper.getInstance().getDivisaoById(universidade.mDivisaoId);
                if (divisao != null) {
                    list = JogoHelper.getInstance().getJogosByDivServerId(divisao.mDivServerId);
                    if (list != null) {
                        this.games.addAll(list);
                    }
                }
            }
        } else if (this.mode == TabelaFilter.MODALIDADE) {
            Log.d(TAG, "buildJogos..adding special jogos to modalidade");
            // Unlike the university branch there is no fallback. With no selection the lookup uses
            // "-1", and if it finds nothing no local games are added.
            selectedId = AppSettings.getString("settings_mod_calendar_selected", "-1");
            Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO).getModalidadeById(selectedId);
            if (modalidade != null) {
                List<DisplayJogo> jogosByModalidade = JogoHelper.getInstance().getJogosByModalidade(modalidade.mModalidadeId);
                if (jogosByModalidade != null) {
                    this.games.addAll(jogosByModalidade);
                }
            }
        } else if (this.mode == TabelaFilter.DIVISAO) {
            selectedId = AppSettings.getString("settings_div_calendar_selected", "-1");
            list = JogoHelper.getInstance().getJogosByDivisao(selectedId);
            if (list != null) {
                this.games.addAll(list);
            }
        } else if (this.mode == TabelaFilter.SEM_FILTRO) {
            list = JogoHelper.getInstance().getJogos();
            if (list != null) {
                this.games.addAll(list);
            }
        }
    }

    /**
     * Walks games in their sorted order and files each into the first Dia that DateUtils.isSameDay
     * matches, creating a new Dia when none does. Example: games at 09:00 and 18:00 on one day and
     * 10:00 the next give two days holding two and one games, each in time order because sortGames
     * ran first.
     */
    private void buildDays() {
        Log.d(TAG, "buildDias..");
        if (this.games != null) {
            for (DisplayJogo j : this.games) {
                if (this.days != null) {
                    boolean found = false;
                    for (int i = 0; i < this.days.size(); i++) {
                        if (DateUtils.isSameDay(this.days.get(i).mDateLong, j.getDate())) {
                            Log.d(TAG, "Found dia :  " + i);
                            this.days.get(i).addJogo(j);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Log.d(TAG, "Creating new dia..");
                        Dia d = new Dia();
                        // A game with no date still gets its own Dia, only without a date added.
                        if (j.getDate() != null) {
                            d.addDate(j.getDate());
                        }
                        d.mJogos.add(j);
                        this.days.add(d);
                    }
                }
            }
        }
        if (this.days != null) {
            try {
                // A failed sort is logged and leaves the days in creation order.
                Collections.sort(this.days, new DayComparator());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            Log.d(TAG, "Dias size : " + this.days.size());
        }
    }

    private void sortGames() {
        if (this.games != null) {
            try {
                Collections.sort(this.games, new GameComparator());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            Log.d(TAG, "Jogos size : " + this.games.size());
        }
    }

    @Override
    protected Void doInBackground(String... eventJsonUrl) {
        Log.d(TAG, "doInBackground..");
        if (this.mode == TabelaFilter.GINASIO) {
            String ginId = AppSettings.getString("settings_gin_calendar_selected", "-1");
            Ginasio g = GinasioHelper.getInstance().getGinasioById(ginId);
            if (g != null) {
                // Each id of the selected gym gets its own request, with the event id replacing
                // selected_evento_id. buildGames is skipped when that fetch returns null, but the
                // local games for the id are still added.
                for (String gId : g.mIds) {
                    String url = "https://api.league.example/index.php?r=site/resultados&eventoID=selected_evento_id&ginasioID={ID}&json_=true";
                    url = url.replace("{ID}", "" + gId);
                    url = url.replace("selected_evento_id", AppInfo.getEventId());
                    this.jsonGames = fetchJson(url);
                    if (this.jsonGames != null) {
                        buildGames();
                    }
                    this.games.addAll(JogoHelper.getInstance().getJogosByGinasio("" + gId));
                }
            }
        } else {
            if (this.fetchRemote) {
                this.jsonGames = fetchJson(eventJsonUrl[0]);
            }
            buildGames();
        }
        // Runs for both branches once every game has been collected, so buildDays sees them in
        // time order.
        sortGames();
        buildDays();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(TAG, "onPostExecute..");
        if (this.listener != null) {
            this.listener.onDaysLoaded(this.days);
        }
        super.onPostExecute(result);
    }
}
