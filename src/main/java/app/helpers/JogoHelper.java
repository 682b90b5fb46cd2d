/*
 * Process-wide store of games (DisplayJogo): a full list, plus a separately set filtered list. The
 * setters refill both lists in place and the getters hand back copies. The lookup methods copy the
 * full list, start a background SpecialGamesTask on the thread-pool executor, then filter the
 * copy. Each result therefore reflects the games stored before that call. buildDias groups one
 * modality's games into Dia objects, one per calendar day, sorted by ascending date.
 */
package app.helpers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.solvavik.models.Dia;
import com.solvavik.models.DisplayJogo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.loader.SpecialGamesTask;
import app.util.DateUtils;

public class JogoHelper {

    private static final String TAG = "JogoHelper";

    /**
     * Created lazily on the first getInstance call; the synchronized accessor keeps two threads
     * from each creating an instance.
     */
    private static JogoHelper instance;

    public static synchronized JogoHelper getInstance() {
        Log.d(TAG, "Get divisao helper");


        if (instance == null) instance = new JogoHelper();
        return instance;
    }

    //jogos
    private List<DisplayJogo> jogos = new ArrayList<>();
    private List<DisplayJogo> jogosFiltrados = new ArrayList<>();

    /**
     * Clears and refills the existing list instead of swapping the reference, so a null or empty
     * argument leaves the store empty; copies handed out earlier by the getters keep their
     * contents.
     */
    public synchronized void setJogos(List<DisplayJogo> jogos) {
        if (this.jogos != null) {
            this.jogos.clear();

            if (jogos != null && !jogos.isEmpty()) {
                this.jogos.addAll(jogos);
            }
        }
    }

    public synchronized void setJogosFiltrados(List<DisplayJogo> jogos) {
        if (this.jogosFiltrados != null) {
            this.jogosFiltrados.clear();

            if (jogos != null && !jogos.isEmpty()) {
                this.jogosFiltrados.addAll(jogos);
            }
        }
    }

    /**
     * modalidadeId must not be null, since equals is called on it. Games of other modalities are
     * skipped. Each kept game joins the first Dia whose mDateLong falls on the same day, otherwise
     * a new Dia is created. For example, games at 10:00 and 18:00 on one day and one game the day
     * before give two Dias: the earlier day with one game first, then the later day with two.
     */
    public List<Dia> buildDias(String modalidadeId) {
        List<Dia> result = new ArrayList<>();
        Log.d(TAG, "buildDias..");
        if (jogos != null) {
            for (DisplayJogo jogo : jogos) {

                if (!modalidadeId.equals(jogo.mModalidadeIdFromServer)) {
                    continue;
                }

                boolean dayFound = false;
                for (int i = 0; i < result.size(); i++) {
                    if (DateUtils.isSameDay(result.get(i).mDateLong, jogo.getDate())) {
                        Log.d(TAG, "Found dia :  " + i);
                        result.get(i).addJogo(jogo);
                        dayFound = true;
                        break;
                    }
                }

                if (!dayFound) {
                    Log.d(TAG, "Creating new dia..");
                    Dia newDay = new Dia();
                    // A game without a date still gets its own Dia, but addDate is skipped, so
                    // that Dia keeps the mDateLong it was constructed with.
                    if (jogo.getDate() != null) newDay.addDate(jogo.getDate());
                    newDay.mJogos.add(jogo);
                    result.add(newDay);
                }
            }
        }


        Collections.sort(result, new Comparator<Dia>() {
            @Override
            public int compare(Dia lhs, Dia rhs) {
                // Compares explicitly instead of subtracting the two longs, which could overflow
                // and reverse the order.
                return lhs.mDateLong < rhs.mDateLong ? -1 : (lhs.mDateLong == rhs.mDateLong ? 0 : 1);
            }
        });

        Log.d(TAG, "Dias size : " + result.size());
        return result;
    }


    /**
     * A new task is needed per call because an AsyncTask instance can be executed only once; the
     * thread-pool executor lets it run alongside other AsyncTasks instead of queuing on the serial
     * default. Returns at once with no result.
     */
    public void fetchJogos() {
        SpecialGamesTask mGetJogosTask = new SpecialGamesTask();
        mGetJogosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public List<DisplayJogo> getJogosByDivisao(String divisaoId) {
        List<DisplayJogo> jogos = new ArrayList<>();
        List<DisplayJogo> result = new ArrayList<>();

        if (this.jogos != null) {
            // The snapshot is taken before the fetch starts, so the loop below iterates a private
            // copy.
            jogos = new ArrayList<>(this.jogos);
        }

        // The fetch runs asynchronously; the filter below still reads the snapshot, so this call's
        // result never contains what the fetch loads.
        fetchJogos();

        for (DisplayJogo jogo : jogos) {
            // Games with a null or empty division id never match, even when divisaoId is itself
            // empty.
            if (!TextUtils.isEmpty(jogo.mDivisaoId) && jogo.mDivisaoId.equals(divisaoId)) {
                result.add(jogo);
            }
        }
        return result;
    }

    public List<DisplayJogo> getJogosByGinasio(String ginasioId) {
        List<DisplayJogo> jogos = new ArrayList<>();
        List<DisplayJogo> result = new ArrayList<>();

        if (this.jogos != null) {
            jogos = new ArrayList<>(this.jogos);
        }

        fetchJogos();

        for (DisplayJogo jogo : jogos) {
            // Same emptiness guard on the gym id; a null ginasioId matches nothing.
            if (!TextUtils.isEmpty(jogo.mGinasioId) && jogo.mGinasioId.equals(ginasioId)) {
                result.add(jogo);
            }
        }
        return result;
    }

    public List<DisplayJogo> getJogos() {
        // A copy, so callers can sort or edit it without changing the store.
        return new ArrayList<>(jogos);
    }

    public List<DisplayJogo> getJogosFiltrados() {
        List<DisplayJogo> result = new ArrayList<>();

        // Either branch yields a fresh list, empty when no filtered games have been set.
        if (this.jogosFiltrados != null && !this.jogosFiltrados.isEmpty()) {
            result = new ArrayList<>(this.jogosFiltrados);
        }
        return result;
    }

    public List<DisplayJogo> getJogosByModalidade(String modalidadeId) {
        List<DisplayJogo> jogos = new ArrayList<>();
        List<DisplayJogo> result = new ArrayList<>();

        if (this.jogos != null) {
            jogos = new ArrayList<>(this.jogos);
        }

        fetchJogos();

        for (DisplayJogo jogo : jogos) {
            // Uses the same server modality id that buildDias groups by.
            if (!TextUtils.isEmpty(jogo.mModalidadeIdFromServer) && jogo.mModalidadeIdFromServer.equals(modalidadeId)) {
                result.add(jogo);
            }
        }
        return result;
    }

    public List<DisplayJogo> getJogosByDivServerId(String divisaoId) {
        List<DisplayJogo> jogos = new ArrayList<>();
        List<DisplayJogo> result = new ArrayList<>();

        if (this.jogos != null) {
            jogos = new ArrayList<>(this.jogos);
        }

        fetchJogos();

        for (DisplayJogo jogo : jogos) {
            // Matches on mDivisaoId exactly as getJogosByDivisao does.
            if (!TextUtils.isEmpty(jogo.mDivisaoId) && jogo.mDivisaoId.equals(divisaoId)) {
                result.add(jogo);
            }
        }
        return result;
    }

    /**
     * Triggers a fetch only once getInstance has created the singleton; SexoHelper.loadSexos calls
     * this after validating the saved selections.
     */
    public void refreshJogos() {
        if (instance != null) {
            instance.fetchJogos();
        }
    }
}
