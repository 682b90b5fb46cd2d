/*
 * Stores TipoMarcacao records in a local ActiveAndroid table. A JSON string goes through
 * listFromJson, which parses each value with fromJson, then into insertAll, which replaces the
 * table contents inside one transaction. getAllFromDatabase and getTipoMarcacaoById read the rows
 * back. Only @Column fields are persisted, so mFrases exists only on objects built from JSON.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "TipoMarcacao")
public class TipoMarcacao extends Model {
    private static final String TAG = TipoMarcacao.class.getSimpleName();

    private static final String FIELD_ID = "ID";
    private static final String FIELD_NOME = "nome";
    private static final String FIELD_SIGLA = "sigla";
    private static final String FIELD_PONTOS = "pontos";
    private static final String FIELD_PONTOS_ADVERSARIO = "pontosAdversario";
    private static final String FIELD_FRASES = "frases";

    /**
     * Declared unique, so the table holds at most one row per ID.
     */
    @Column(name = "tmarcacao_id", unique = true)
    public int ID;
    @Column(name = "nome")
    public String nome;
    @Column(name = "sigla")
    public String sigla;
    @Column(name = "pontos")
    public String pontos;
    @Column(name = "pontos_adversarios")
    public String pontosAdversario;

    public List<Frases> mFrases;

    public static void clearDatabase() {
        new Delete().from(TipoMarcacao.class).execute();
    }

    /**
     * ID is read with getInt, so a numeric string such as "3" is also accepted. Any missing
     * required key logs the error and returns null. "frases" is optional and stays null when
     * absent.
     */
    public static TipoMarcacao fromJson(JSONObject jsonObject) {
        TipoMarcacao tp = null;
        try {
            if (jsonObject != null) {
                tp = new TipoMarcacao();
                tp.ID = jsonObject.getInt(FIELD_ID);
                tp.nome = jsonObject.getString(FIELD_NOME);
                tp.sigla = jsonObject.getString(FIELD_SIGLA);
                tp.pontos = jsonObject.getString(FIELD_PONTOS);
                tp.pontosAdversario = jsonObject.getString(FIELD_PONTOS_ADVERSARIO);
                if (jsonObject.has(FIELD_FRASES)) {
                    tp.mFrases = Frases.fromJson(jsonObject.getJSONObject(FIELD_FRASES));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            tp = null;
        }

        return tp;
    }


    public static List<TipoMarcacao> getAllFromDatabase() {
        return new Select()
                .from(TipoMarcacao.class)
                .execute();
    }

    /**
     * The id string is bound as the query argument against the tmarcacao_id column; because that
     * column is unique, the list holds at most one element.
     */
    public static List<TipoMarcacao> getTipoMarcacaoById(String id) {
        return new Select()
                .from(TipoMarcacao.class)
                .where("tmarcacao_id = ?", id)
                .execute();
    }


    /**
     * Clears the whole table, then saves each entry, all in one transaction. A failing save is
     * swallowed, the remaining entries are still saved, and the transaction commits. An exception
     * from the delete skips setTransactionSuccessful, so endTransaction rolls back.
     */
    public static void insertAll(List<TipoMarcacao> tipos) {
        ActiveAndroid.beginTransaction();
        try {
            clearDatabase();
            for (TipoMarcacao tmp : tipos) {
                try {
                    tmp.save();
                } catch (Exception e) {

                }

            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Malformed JSON is swallowed and gives an empty list, as does an empty object. A value that
     * is not an object still throws JSONException out of getJSONObject.
     */
    public static List<TipoMarcacao> listFromJson(String json) throws JSONException {
        List<TipoMarcacao> _t = new ArrayList<>();

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(json);
        } catch (JSONException e) {

        }
        if (jobj != null && jobj.length() > 0) {
            Iterator<String> keys = jobj.keys();
            for (int i = 0; i < jobj.length(); i++) {
                String curKey = keys.next();
                if (!TextUtils.isEmpty(curKey)) {
                    TipoMarcacao tmp = TipoMarcacao.fromJson(jobj.getJSONObject(curKey));
                    if (tmp != null) {
                        _t.add(tmp);
                    }
                }
            }
        }

        return _t;
    }
}
