/*
 * Keeps per-widget display state keyed by the integer widget id. The game shown is held only in
 * memory in a SparseArray. The widget's color and university id are stored through AppSettings,
 * with the id's decimal string as the key.
 */
package app.helpers;

import android.util.SparseArray;

import com.solvavik.general.KnApplication;
import com.solvavik.models.DisplayJogo;

import app.settings.AppSettings;

public class DisplayJogoCache {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DisplayJogoCache instance = new DisplayJogoCache();

    private SparseArray<DisplayJogo> jogos;

    private DisplayJogoCache() {
        jogos = new SparseArray<>();
    }

    public static synchronized DisplayJogoCache getInstance() {
        return instance;
    }

    public synchronized void put(int widgetId, DisplayJogo jogo) {
        jogos.put(widgetId, jogo);
    }

    /**
     * Returns null for a widget id that has never been put.
     */
    public DisplayJogo get(int widgetId) {
        return jogos.get(widgetId);
    }

    public void setWidgetColor(int widgetId, int widgetColor) {
        AppSettings.setWidgetColor(KnApplication.getInstance(), widgetColor, widgetId + "");
    }

    public int getWidgetColor(int widgetId) {
        return AppSettings.getWidgetColor(KnApplication.getInstance(), widgetId + "");
    }

    public void setWidgetUni(int widgetId, String uniId) {
        AppSettings.setWidgetUni(KnApplication.getInstance(), uniId, widgetId + "");
    }

    public String getWidgetUni(int widgetId) {
        return AppSettings.getWidgetUni(KnApplication.getInstance(), widgetId + "");
    }
}
