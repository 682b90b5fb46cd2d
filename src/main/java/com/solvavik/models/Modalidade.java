/*
 * An ActiveAndroid-stored sport modality for one division and one sex within an event. fromJson
 * flattens nested JSON into one Modalidade per sex entry, walking from the modality objects
 * through their divisoes to each division's sexo entries. Every result gets its own Divisao and
 * Sexo objects. insertAll runs inside one transaction. It first deletes the event's rows. Then,
 * for each modality, it uses the event's stored Divisao and Sexo when one with the same id is
 * found, or saves the new one, before saving the modality. getAllFromDatabase reads the saved rows
 * back by evento_id.
 */
package com.solvavik.models;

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

@Table(name = "Modalidade")
public class Modalidade extends Model {

    public static final String MOD_ESTATISTICA = "estatistica";
    /**
     * This is the default for mTipoMod when a sex entry has no "tipoMarcacao" key.
     */
    public static final String MOD_RESULT = "resultado";

    // region Modalidade linking fields
    private static final String EVENTO_MOD_ID = "evtModID";
    /**
     * The "tipo" value decides mHasChaveamento and mHasSpecialUI in fromJson.
     */
    private static final String EVENTO_MOD_TIPO = "tipo";
    private static final String EVENTO_MARC_TIPO_MOD = "tipoMarcacao";
    /**
     * The modality's own "ID" goes to mModalidadeId, while mId comes from the sex entry's
     * "evtModID".
     */
    private static final String MODALIDADE_ID = "ID";
    // endregion

    // region Modalidade fields
    private static final String MODALIDADE_NOME = "nome";
    private static final String MODALIDADE_QUADRA_IMG = "imagemQuadraID";
    private static final String MODALIDADE_IMG_ID = "imagemID";
    private static final String MODALIDADE_SEXO = "sexo";
    private static final String MODALIDADE_DIVISOES = "divisoes";
    // endregion

    // region Sexo fields
    private static final String SEXO_ID = "ID";
    private static final String SEXO_NOME = "nome";
    private static final String SEXO_NOME_EXIBICAO = "nomeExibicao";
    // endregion

    // region Divisao fields
    private static final String DIVISAO_ID = "ID";
    private static final String DIVISAO_NOME = "nome";
    private static final String DIVISAO_NOME_EXIBICAO = "nomeExibicao";
    // endregion

    // region Fixed strings
    private static final String TIPO_CHAVEAMENTO = "chaveamento";
    /**
     * "individual" is the only "tipo" that turns on mHasSpecialUI.
     */
    private static final String TIPO_INDIVIDUAL = "individual";
    private static final String TIPO_GRUPO = "grupo";
    // endregion

    @Column(name = "evento_id")
    public String eventoId;
    @Column(name = "mod_id")
    public String mId;
    @Column(name = "nome")
    public String mNome;
    @Column(name = "quadra_id")
    public String mQuadraId;
    /**
     * This default of true stays when a sex entry has no "tipo" key.
     */
    @Column(name = "has_chaveamento")
    public boolean mHasChaveamento = true;
    @Column(name = "has_special_ui")
    public boolean mHasSpecialUI = false;
    @Column(name = "tipo_modalidade")
    public String mTipoMod;
    @Column(name = "Sexo")
    public Sexo mSexo;
    @Column(name = "Divisao")
    public Divisao mDivisao;
    @Column(name = "imagem_id")
    public String mImagemId;
    /**
     * This is the modality's server id, which many rows share; mId identifies the event modality
     * for one division and sex.
     */
    @Column(name = "modalidade_id")
    public String mModalidadeId;

    public Modalidade() {

        super();
    }

    /**
     * Creates a list of Modalidade class based on a JSONObject.
     *
     * @param modalidadeJson JSONObject to be parsed to a list of Modalidade.
     * @return List of Modalidade.
     * @throws JSONException If cannot parse JSONObject to Modalidade class.
     */
    public static List<Modalidade> fromJson(final JSONObject modalidadeJson) throws JSONException {

        // A modality with no "divisoes", or a division with no "sexo", adds nothing, so the list
        // can be empty.
        final List<Modalidade> ret = new ArrayList<>();

        if (modalidadeJson != null) {

            final JSONArray mods = modalidadeJson.names();
            // The loop is bounded by the object's length and indexes its names array. An empty
            // object never reaches names(), so that array is read only when there are keys.
            for (int x = 0; x < modalidadeJson.length(); x++) {

                final JSONObject mod = modalidadeJson.getJSONObject(String.valueOf(mods.get(x)));

                if (mod.has(MODALIDADE_DIVISOES)) {

                    final JSONObject divisoes = mod.getJSONObject(MODALIDADE_DIVISOES);

                    for (int y = 0; y < divisoes.length(); y++) {

                        final JSONObject divisao =
                                divisoes.getJSONObject(String.valueOf(divisoes.names().get(y)));

                        final Divisao nDivisao = new Divisao();
                        // The division's "nome" becomes its mId, which insertAll later uses for
                        // lookup and for mUniqueId; "nomeExibicao" becomes the shown name and "ID"
                        // is kept as mDivServerId.
                        nDivisao.mId = divisao.getString(DIVISAO_NOME);
                        nDivisao.mNome = divisao.getString(DIVISAO_NOME_EXIBICAO);
                        nDivisao.mDivServerId = divisao.getString(DIVISAO_ID);

                        if (divisao.has(MODALIDADE_SEXO)) {

                            final JSONObject sexos = divisao.getJSONObject(MODALIDADE_SEXO);

                            for (int z = 0; z < sexos.length(); z++) {

                                // TODO corrigir esse nome de objetos...
                                final JSONObject sexoJson =
                                        sexos.getJSONObject(String.valueOf(sexos.names().get(z)));

                                final Sexo nSexo = new Sexo();
                                nSexo.mId = sexoJson.getString(SEXO_ID);
                                nSexo.mNome = sexoJson.getString(SEXO_NOME);
                                nSexo.mNomeExibicao = sexoJson.getString(SEXO_NOME_EXIBICAO);

                                // A new Modalidade is built for each sex entry. The name and image
                                // ids are copied from the parent modality, so two divisions with
                                // two sexes each give four items.
                                final Modalidade nMod = new Modalidade();
                                nMod.mId = sexoJson.getString(EVENTO_MOD_ID);
                                nMod.mNome = mod.getString(MODALIDADE_NOME);

                                // TODO ajeitar os casos de imagens nulas no servidor
                                if (mod.has(MODALIDADE_QUADRA_IMG)) {

                                    nMod.mQuadraId = mod.getString(MODALIDADE_QUADRA_IMG);
                                }
                                if (mod.has(MODALIDADE_IMG_ID)) {

                                    nMod.mImagemId = mod.getString(MODALIDADE_IMG_ID);
                                }
                                nMod.mModalidadeId = mod.getString(MODALIDADE_ID);
                                nMod.mSexo = nSexo;
                                nMod.mDivisao = nDivisao;

                                // "chaveamento" and "grupo" give true and false, "individual"
                                // gives false and true, and any other value gives false and false
                                // for chaveamento and special UI.
                                if (sexoJson.has(EVENTO_MOD_TIPO)) {

                                    if (TIPO_CHAVEAMENTO.equals(sexoJson.getString(EVENTO_MOD_TIPO))
                                            || TIPO_GRUPO
                                            .equals(sexoJson.getString(EVENTO_MOD_TIPO))) {

                                        nMod.mHasChaveamento = true;
                                        nMod.mHasSpecialUI = false;
                                    } else {

                                        nMod.mHasChaveamento = false;
                                        nMod.mHasSpecialUI =
                                                TIPO_INDIVIDUAL
                                                        .equals(sexoJson.getString(EVENTO_MOD_TIPO));
                                    }
                                }

                                // A missing "tipoMarcacao" falls back to "resultado".
                                nMod.mTipoMod =
                                        sexoJson.has(EVENTO_MARC_TIPO_MOD) ? sexoJson
                                                .getString(EVENTO_MARC_TIPO_MOD) : MOD_RESULT;

                                ret.add(nMod);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns all {@link Modalidade} objects of an event from Android's DB.
     *
     * @return All saved modalidades of the event.
     */
    public static List<Modalidade> getAllFromDatabase(final String eventoId) {

        // Returns only rows saved under this event id, in whatever order the query returns them.
        return new Select().from(Modalidade.class).where("evento_id = ?", eventoId).execute();
    }

    public static void insertAll(List<Modalidade> mods, final String eventId) {
        // If clearDatabase or a lookup throws, endTransaction runs without the success mark, so
        // the deletes are undone and no partial refresh is kept.
        ActiveAndroid.beginTransaction();
        try {
            // Everything must be cleaned before an entry
            clearDatabase(eventId);

            // Continue inserting even if one fails
            for (final Modalidade mod : mods) {
                Divisao div;
                // The lookup is by the division's mId within this event, and it runs after earlier
                // entries in this loop were saved.
                final List<Divisao> divisoes = Divisao.getDivisaoById(mod.mDivisao.mId, eventId);
                // If there is no Divisao with that id, save current object
                if (divisoes == null || divisoes.size() <= 0) {
                    div = mod.mDivisao;
                    // The unique id joins the division id and the event id, so "sub20" in event
                    // "7" gives "sub207".
                    div.mUniqueId = div.mId.concat(eventId);
                    div.eventoId = eventId;
                    try {
                        // A failed save is ignored, so the loop goes on and the modality still
                        // points to this unsaved division.
                        div.save();
                    } catch (Exception ignored) {

                    }
                    // Otherwise use the one in the database
                } else {
                    // When several rows match, the first one returned is used.
                    div = divisoes.get(0);
                }

                mod.mDivisao = div;

                Sexo sexo;
                // Sex entries are resolved the same way as divisions, with their own unique id
                // made of the sex id and the event id.
                final List<Sexo> sexos = Sexo.getSexoById(mod.mSexo.mId, eventId);
                // If there is no Sexo with that id, save current object
                if (sexos == null || sexos.size() <= 0) {
                    sexo = mod.mSexo;
                    sexo.mUniqueId = sexo.mId.concat(eventId);
                    sexo.eventoId = eventId;
                    try {
                        sexo.save();
                    } catch (Exception ignored) {

                    }
                    // Otherwise use the one in the database
                } else {
                    sexo = sexos.get(0);
                }

                mod.mSexo = sexo;
                // The event id is set just before saving, so getAllFromDatabase and clearDatabase
                // can find the row by evento_id.
                mod.eventoId = eventId;
                try {
                    mod.save();
                } catch (Exception ignored) {

                }
            }
            // This is reached only if no exception escaped, since each save failure is caught
            // inside the loop.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * Deletes all modalidades, sexos and divisoes from DB.
     */
    public static void clearDatabase() {

        // Deletes rows of every event. Modalidade rows, which refer to Sexo and Divisao rows, are
        // deleted first.
        new Delete().from(Modalidade.class).execute();
        new Delete().from(Sexo.class).execute();
        new Delete().from(Divisao.class).execute();
    }

    /**
     * Deletes the modalidades, sexos and divisoes of an event from DB.
     */
    public static void clearDatabase(final String eventoId) {

        // Deletes only rows whose evento_id matches, so other events' data stays. insertAll calls
        // this before inserting.
        new Delete().from(Modalidade.class).where("evento_id = ?", eventoId).execute();
        new Delete().from(Sexo.class).where("evento_id = ?", eventoId).execute();
        new Delete().from(Divisao.class).where("evento_id = ?", eventoId).execute();
    }
}
