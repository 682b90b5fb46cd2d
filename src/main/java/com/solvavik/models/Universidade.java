/*
 * Keeps each event's universities in a local ActiveAndroid table. fromJson turns a JSON array into
 * unsaved objects, insertAll stamps them with the event id and replaces that event's rows in one
 * transaction, and getAllFromDatabase reads them back sorted by name. Rows are partitioned by
 * evento_id, so work on one event leaves other events' rows untouched. Fields without @Column,
 * such as hasUpdated, isParticipant and mShowChooser, live only in memory.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import app.util.ColorUtils;
import app.util.AppUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Universidades")
public class Universidade extends Model {
    private static final String TAG = Universidade.class.getSimpleName();

    // Fields
    private static final String FIELD_ID = "ID";
    private static final String FIELD_NOME = "nome";
    private static final String FIELD_COR = "cor";
    private static final String FIELD_COR_FONTE = "corfonte";
    private static final String FIELD_TORCIDA = "torcida";
    private static final String FIELD_DIVISAO = "divisao";
    private static final String FIELD_EVENT_ID = "evtUnivID";

    @Column(name = "uni_id")
    public String mId = "";

    public boolean hasUpdated = false;

    @Column(name = "torcida")
    public String mTorcida = "";

    @Column(name = "div_id")
    public String mDivisaoId;

    @Column(name = "nome")
    public String mNome = AppUtils.getNotDefinedText();

    /**
     * Fallback grey, also used when the JSON color is empty.
     */
    @Column(name = "cor")
    public String mCor = "#bdbdbd";

    @Column(name = "cor_texto")
    public int mCorTexto;

    @Column(name = "evt_uni_id")
    public String mEventoUniversidadeId;

    @Column(name = "evento_id")
    public String eventoId;

    @Column(name = "logo_url")
    public String mLogoUrl;

    private boolean isParticipant = true;

    public boolean mShowChooser = true;

    /**
     * ActiveAndroid creates rows read from the table through this no-arg constructor, so these
     * defaults apply before the column values are loaded; mCorTexto starts as white.
     */
    public Universidade() {
        super();
        hasUpdated = false;
        mEventoUniversidadeId = "";
        mCorTexto = ColorUtils.parseColorOrDefault("#FFFFFF");
    }

    public static void clearDatabase() {
        new Delete().from(Universidade.class).execute();
    }

    public static void clearDatabaseById(String evtId) {
        new Delete().from(Universidade.class).where("evento_id = ?", evtId).execute();
    }

    /**
     * A missing required key on any element throws and discards the whole list, while a null array
     * gives an empty list. eventoId is left unset here and filled in by insertAll.
     */
    public static List<Universidade> fromJson(JSONArray jsonArray) throws JSONException {
        Log.d(TAG, "Universidade.fromJson");
        List<Universidade> universidades = new ArrayList<>();
        Universidade universidade;
        JSONObject jsonObject;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                universidade = new Universidade();
                universidade.mId = jsonObject.getString(FIELD_ID);
                universidade.mNome = jsonObject.getString(FIELD_NOME);

                universidade.mCor = jsonObject.getString(FIELD_COR);
                if (TextUtils.isEmpty(universidade.mCor)) {
                    universidade.mCor = "#bdbdbd";
                }
                try {
                    // A missing "corfonte" makes getString throw, and the catch then falls back to
                    // white, the same as an empty value.
                    if (TextUtils.isEmpty(jsonObject.getString(FIELD_COR_FONTE))) {
                        universidade.mCorTexto = ColorUtils.parseColorOrDefault("#FFFFFF");
                    } else {
                        universidade.mCorTexto = ColorUtils.parseColorOrDefault(jsonObject.getString(FIELD_COR_FONTE));
                    }
                } catch (Exception e) {
                    universidade.mCorTexto = ColorUtils.parseColorOrDefault("#FFFFFF");
                }
                universidade.mTorcida = jsonObject.getString(FIELD_TORCIDA);
                universidade.mDivisaoId = jsonObject.getString(FIELD_DIVISAO);
                universidade.mEventoUniversidadeId = jsonObject.getString(FIELD_EVENT_ID);
                // The logo address is built by appending this record's id to a fixed endpoint;
                // nothing is fetched here.
                universidade.mLogoUrl = "https://sports.example/index.php?r=universidade/displayLogo&id=" + universidade.mId;

                universidades.add(universidade);
            }
        }

        return universidades;
    }

    public static List<Universidade> getAllFromDatabase(String evtId) {
        return new Select()
                .from(Universidade.class)
                .orderBy("nome ASC")
                .where("evento_id = ?", evtId)
                .execute();
    }


    /**
     * Deletes only this event's rows, then saves each university with eventoId set to evtId. A
     * failing save is logged and skipped, and the transaction still commits. An exception that
     * escapes before setTransactionSuccessful makes endTransaction roll back the delete.
     */
    public static void insertAll(List<Universidade> universidades, String evtId) {
        ActiveAndroid.beginTransaction();
        try {
            clearDatabaseById(evtId);
            for (Universidade uni : universidades) {
                uni.eventoId = evtId;
                try {
                    uni.save();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }



    public boolean isParticipant() {
        return isParticipant;
    }

    public void setIsParticipant(boolean isParticipant) {
        this.isParticipant = isParticipant;
    }
}
