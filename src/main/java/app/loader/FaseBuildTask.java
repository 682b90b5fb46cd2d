/*
 * Builds the list of tournament phases for one modality on a background thread and hands it to a
 * FasesListener. doInBackground runs a fixed pipeline over shared fields: fetchJogos downloads raw
 * games into rawGames, buildJogos turns them into sorted non-group games, the two link steps fill
 * in the names of the games that feed each match, loadGroupPhases adds one group phase from a
 * second request, and buildFases sorts every game into its phase. The order matters: the
 * third-place step copies the final's links, so linking children must run first, and the group
 * phase must already be in fases before buildFases sorts them.
 */
package app.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.Fase;
import com.solvavik.models.JogoFaseGrupo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.helpers.FaseHelper;
import app.network.RequestHelper;

public class FaseBuildTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = FaseBuildTask.class.getSimpleName();

    private app.callbacks.FasesListener listener;
    /**
     * Only games without a group end up here; group games reach the phases through loadGroupPhases
     * instead.
     */
    private List<DisplayJogo> games = new ArrayList<>();
    private JSONArray rawGames;
    private List<Fase> fases = new ArrayList<>();
    private String modalidadeId;

    public FaseBuildTask(app.callbacks.FasesListener fasesListener, String id) {
        Log.d(TAG, "Creating task..");
        this.listener = fasesListener;
        this.modalidadeId = id;
    }

    /**
     * Requests the group classification for the modality and, when there is at least one group,
     * adds a single Fase holding all groups to fases. The groups are sorted with their own
     * comparator, and each group's universities are sorted too. Nothing is added for an empty id,
     * a null response or an empty array.
     */
    private void loadGroupPhases() {
        if (!TextUtils.isEmpty(modalidadeId)) {
            String url = "https://events.example/?r=eventoModalidade/getClassificacaoGrupos&json={\"ID\":{ID}}"
                    .replace("{ID}", modalidadeId);
            RequestHelper helper = new RequestHelper();
            JSONArray response = helper.getJsonArray(url);
            if (response != null) {
                if (response.length() > 0) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<JogoFaseGrupo>>(){}.getType();
                    List<JogoFaseGrupo> grupos = gson.fromJson(response.toString(), listType);
                    Collections.sort(grupos, new JogoFaseGrupo.JogoFaseGrupoComparator());
                    // sort universidades
                    if (grupos.size() > 0) {
                        for (JogoFaseGrupo grupo : grupos) {
                            grupo.sortUniversidades();
                        }
                        // The phase definition is looked up in FaseHelper by the fixed id "7" and
                        // wrapped in a new Fase that receives the groups.
                        Fase fase = new Fase(FaseHelper.getInstance().getFaseById("7"));
                        fase.addGrupoJogos(grupos);
                        fases.add(fase);
                    }
                }
            }
        }
    }

    /**
     * Puts each game into the Fase whose mId equals the game's mNivel, creating a Fase from
     * FaseHelper's definition the first time a level appears. For example, levels 4, 5, 4 give two
     * phases, the first holding two games. Inside each phase, games keep their order from
     * buildJogos; the phases are then ordered by PhaseComparator.
     */
    private void buildFases() {
        Log.d(TAG, "buildFases..");
        if (games != null) {
            for (DisplayJogo jogo : games) {
                if (fases != null) {
                    boolean found = false;
                    for (int index = 0; index < fases.size(); index++) {
                        if (jogo.mNivel.equals(fases.get(index).mId)) {
                            Log.d(TAG, "Found fase :  " + index);
                            fases.get(index).addJogo(jogo);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // create new fase.
                        Log.d(TAG, "Creating new fase..");
                        Fase f = new Fase(FaseHelper.getInstance().getFaseById(jogo.mNivel));
                        f.addJogo(jogo);
                        fases.add(f);
                    }
                }
            }
        }
        if (fases != null) {
            // sort fases
            Collections.sort(fases, new PhaseComparator());
            Log.d(TAG, "Fases size : " + fases.size());
        }
    }

    /**
     * Parses every element of rawGames. An element that fails to parse is logged and skipped, and
     * a game with a non-empty mGrupo is dropped. Does nothing when the fetch returned null.
     */
    private void buildJogos() {
        if (rawGames != null && games != null) {
            for (int i = 0; i < rawGames.length(); i++) {
                DisplayJogo jogo = null;
                try {
                    jogo = DisplayJogo.fromJson(rawGames.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                if (jogo != null) {
                    if (TextUtils.isEmpty(jogo.mGrupo)) {
                        games.add(jogo);
                    }
                }
            }
            if (games != null) {
                Collections.sort(games, new GameComparator());
                Log.d(TAG, "Jogos size : " + games.size());
            }
        }
    }

    /**
     * Stores the modality's game list in rawGames. With an empty modalidadeId, rawGames stays null
     * and the later steps produce no games.
     */
    private void fetchJogos() {
        Log.d(TAG, "buildJogos : " + modalidadeId);
        if (!TextUtils.isEmpty(modalidadeId)) {
            String url = "https://events.example/index.php?r=site/resultados&evtModID={ID}&json_=true"
                    .replace("{ID}", modalidadeId);
            rawGames = fetchJson(url);
        }
    }

    /**
     * Returns null for an empty URL or a failed request; the whole response is written to the log.
     */
    private JSONArray fetchJson(String url) {
        Log.d(TAG, "Loading data : " + url);
        JSONArray root = null;
        if (!TextUtils.isEmpty(url)) {
            RequestHelper helper = new RequestHelper();
            root = helper.getJsonArray(url);
            if (root != null) {
                Log.d(TAG, "Response : " + root.toString());
            } else {
                Log.d(TAG, "Response null!");
            }
        }
        return root;
    }

    /**
     * Linked child games to it's parent
     */
    private void linkChildGames() {
        // For each parent, every game whose mPaiId equals the parent's mJogoId fills the first
        // free slot, mJogoAdv1 then mJogoAdv2, with the child's name stored alongside. A third or
        // later child finds both slots defined and is ignored. Both loops walk the whole list, so
        // the cost grows with the square of the game count.
        if (games != null) {
            for (DisplayJogo parent : games) {
                for (DisplayJogo jogo : games) {
                    if (parent.mJogoId.equals(jogo.mPaiId)) {
                        if (!parent.mJogoAdv1.isDefined()) {
                            parent.mJogoAdv1.setDefined(true);
                            parent.mJogoChildNome1 = jogo.mJogoNome;
                        } else if (!parent.mJogoAdv2.isDefined()) {
                            parent.mJogoAdv2.setDefined(true);
                            parent.mJogoChildNome2 = jogo.mJogoNome;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the final and the third-place game by the FaseType of their level and gives the
     * third-place game the same two linked game names as the final. If several games share a type,
     * the last one in the list wins. If either game is missing, nothing changes.
     */
    private void linkThirdPlace() {
        if (games != null) {
            DisplayJogo finalGame = null;
            DisplayJogo thirdGame = null;
            for (DisplayJogo jogo : games) {
                Fase fase = FaseHelper.getInstance().getFaseById(jogo.mNivel);
                if (fase != null) {
                    if (fase.mType == Fase.FaseType.FINAL) {
                        finalGame = jogo;
                    } else if (fase.mType == Fase.FaseType.TERCEIROEQUARTO) {
                        thirdGame = jogo;
                    }
                }
            }
            if (finalGame != null && thirdGame != null) {
                thirdGame.mJogoAdv1.setDefined(true);
                thirdGame.mJogoChildNome1 = finalGame.mJogoChildNome1;
                thirdGame.mJogoAdv2.setDefined(true);
                thirdGame.mJogoChildNome2 = finalGame.mJogoChildNome2;
            }
        }
    }


    /**
     * params is not read; the modality comes from the constructor.
     */
    @Override
    protected Void doInBackground(String... params) {
        Log.d(TAG, "doInBackground..");

        fetchJogos();
        // build jogos
        buildJogos();
        // linked child games
        linkChildGames();
        // link third place match
        linkThirdPlace();
        // load group phases
        loadGroupPhases();
        // populate fases
        buildFases();
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        Log.d(TAG, "onPostExecute..");
        // notify listener
        if (listener != null) {
            listener.onFasesLoaded(fases);
        }
        super.onPostExecute(param);
    }

    /**
     * Orders games by name, or by numeric id with the higher id first when both names are empty.
     * For example, ids "3" and "8" give c1 < c2, so 1 is returned and id 8 sorts ahead. Any
     * exception, such as a non-numeric id or a null name, is logged and yields -1.
     */
    class GameComparator implements Comparator<DisplayJogo> {

        @Override
        public int compare(DisplayJogo jogo1, DisplayJogo jogo2) {
            try {
                if (TextUtils.isEmpty(jogo1.mJogoNome) && TextUtils.isEmpty(jogo2.mJogoNome)) {
                    int c1 = Integer.valueOf(jogo1.mJogoId);
                    int c2 = Integer.valueOf(jogo2.mJogoId);
                    if (c1 < c2) {
                        return 1;
                    }
                    return c1 == c2 ? 0 : -1;
                } else {
                    return jogo1.mJogoNome.compareTo(jogo2.mJogoNome);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error on tabela task : " + e.toString());
                return -1;
            }
        }
    }

    /**
     * Orders phases by the declaration order of their FaseType. It returns -1 only when both
     * phases and both types are non-null and the first ordinal is lower, and 1 in every other
     * case, including equal types. For example, ordinals 2 and 5 give -1, so ordinal 2 comes
     * first.
     */
    class PhaseComparator implements Comparator<Fase> {

        @Override
        public int compare(Fase fase, Fase fase1) {
            if (fase != null) {
                if (fase1 != null) {
                    if (fase.mType != null) {
                        if (fase1.mType != null) {
                            if (fase.mType.ordinal() < fase1.mType.ordinal()) {
                                return -1;
                            }
                        }
                    }
                }
            }
            return 1;
        }

    }
}
