/*
 * Turns a JSON array of place records into four typed lists: ginasios, alojamentos, festas and
 * parceiros. createLocais sends each record to one builder, chosen by which nested key it has.
 * Each builder reads the shared location fields (latitude, longitude, endereco and the first image
 * id) and then its own nested object. A builder returns null when any required read fails, so a
 * malformed record is dropped and does not stop the batch. After parsing, the ginasios are sorted
 * by display title and numbered by position. The lists are never cleared, so each call to
 * createLocais adds to what earlier calls left.
 */
package com.solvavik.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class used to interpret the JSON that describes each place.
 *
 */
public class Locais {

    /**
     * Latitude, longitude, endereco and imagens are read from the top level of every record,
     * whatever its type.
     */
    private static final String FIELD_LATITUDE = "latitude";
    private static final String FIELD_LONGITUDE = "longitude";
    private static final String FIELD_ENDERECO = "endereco";
    private static final String FIELD_UNIVERSIDADES = "universidades";
    private static final String FIELD_PARCEIRO = "parceiro";
    /**
     * This holds the same key as FIELD_PARCEIRO: the record-type marker is also the name of the
     * nested partner object.
     */
    private static final String FIELD_PARCEIROS_PARCEIRO = "parceiro";
    private static final String FIELD_PARCEIROS_NOME = "nome";
    private static final String FIELD_PARCEIROS_CATEGORIA = "categoria";
    private static final String FIELD_PARCEIROS_BOTAO = "botao";
    private static final String FIELD_PARCEIROS_HORARIOS = "horarios";
    private static final String FIELD_PARCEIROS_TELEFONE = "telefone";
    private static final String FIELD_PARCEIROS_LOCAL_IDR = "localIDR";
    private static final String FIELD_PARCEIRO_PEDIDO = "pedido";
    private static final String FIELD_IMAGE_ID = "imagens";
    private static final String FIELD_ALOJAMENTO_ALOJAMENTO = "alojamento";
    private static final String FIELD_ALOJAMENTO_TITULO = "titulo";
    private static final String FIELD_FESTAS_FESTA = "festa";
    private static final String FIELD_FESTAS_DATA = "data";
    private static final String FIELD_FESTAS_TITULO = "titulo";
    private static final String FIELD_FESTAS_BEBIDAS = "bebidas";
    private static final String FIELD_FESTAS_ATRACOES = "atracoes";
    private static final String FIELD_FESTAS_INGRESSO = "ingresso";
    /**
     * The ginasio title keys are read from the nested "pracaesportiva" object; contato, ID and
     * imagens are read from the record itself.
     */
    private static final String FIELD_GINASIO_TITULO_DISPLAY = "titulo_aba";
    private static final String FIELD_GINASIO_TITULO_CALENDARIO = "titulo_calendario";
    private static final String FIELD_GINASIO_TITULO_CALENDARIO_PRACA = "pracaesportiva";
    private static final String FIELD_GINASIO_TITULO_CONTATO = "contato";
    private static final String FIELD_GINASIO_TITULO_ID = "ID";
    private static final String FIELD_GINASIO_MODALIDADES = "modalidades";

    /**
     * These lists are built only by createLocais and only ever grow, since nothing in this class
     * removes items.
     */
    private List<Ginasio> mGinasios = new ArrayList<>();
    private List<Alojamento> mAlojamentos = new ArrayList<>();
    private List<Festa> mFestas = new ArrayList<>();
    private List<Parceiro> mParceiros = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this object's state.
     */
    public List<Ginasio> getGinasios() {
        return mGinasios;
    }

    public List<Alojamento> getAlojamentos() {
        return mAlojamentos;
    }

    public List<Festa> getFestas() {
        return mFestas;
    }

    public List<Parceiro> getParceiros() {
        return mParceiros;
    }

    /**
     * A null array does nothing. An element that is not a JSON object makes getJSONObject throw,
     * and that JSONException leaves the method partway, with the records parsed so far already
     * added.
     */
    public void createLocais(JSONArray response) throws JSONException {
        if (response != null) {
            int index = 0;
            for (int x = 0; x < response.length(); x++) {
                JSONObject localJson = response.getJSONObject(x);
                // The order of these checks sets precedence: a record holding both
                // "pracaesportiva" and "festa" becomes only a Ginasio. A record with none of the
                // four keys is skipped.
                if (localJson.has(FIELD_GINASIO_TITULO_CALENDARIO_PRACA)) {
                    Ginasio ginasio = buildGinasio(localJson);
                    if (ginasio != null) {
                        mGinasios.add(ginasio);
                    }
                } else if (localJson.has(FIELD_ALOJAMENTO_ALOJAMENTO)) {
                    Alojamento alojamento = buildAlojamento(localJson);
                    if (alojamento != null) {
                        mAlojamentos.add(alojamento);
                    }
                } else if (localJson.has(FIELD_FESTAS_FESTA)) {
                    Festa festa = buildFesta(localJson);
                    if (festa != null) {
                        mFestas.add(festa);
                    }
                } else if (localJson.has(FIELD_PARCEIROS_PARCEIRO)) {
                    Parceiro parceiro = buildParceiro(localJson);
                    if (parceiro != null) {
                        mParceiros.add(parceiro);
                    }
                }
            }

            if (mGinasios != null) {
                // The sort is case-insensitive on the display title, so "b", "A", "c" sort to A,
                // b, c.
                Collections.sort(mGinasios, new Comparator<Ginasio>() {
                    @Override
                    public int compare(Ginasio ginasio1, Ginasio ginasio2) {
                        return ginasio1.mPracasDisplay.compareToIgnoreCase(ginasio2.mPracasDisplay);
                    }
                });
                // Positions are given after the sort, so they follow the sorted order: in the
                // example above A gets 0, b gets 1 and c gets 2. On a later call the whole list is
                // renumbered from 0.
                Iterator<Ginasio> iterator = mGinasios.iterator();
                while (iterator.hasNext()) {
                    iterator.next().mAbsolutePosition = index;
                    index++;
                }
            }
        }
    }

    /**
     * Latitude, longitude, endereco and the "pracaesportiva" object with both its titles are
     * required. Contato, imagens, ID and modalidades are optional.
     */
    private Ginasio buildGinasio(JSONObject localJson) {
        Ginasio ginasio = new Ginasio();

        try {
            ginasio.mLat = localJson.getString(FIELD_LATITUDE);
            ginasio.mLong = localJson.getString(FIELD_LONGITUDE);
            ginasio.mAddress = localJson.getString(FIELD_ENDERECO);

            JSONObject praca = localJson.getJSONObject(FIELD_GINASIO_TITULO_CALENDARIO_PRACA);
            if (praca != null) {
                ginasio.mTitle = praca.getString(FIELD_GINASIO_TITULO_CALENDARIO);
                ginasio.mPracasDisplay = praca.getString(FIELD_GINASIO_TITULO_DISPLAY);
            }

            if (localJson.has(FIELD_GINASIO_TITULO_CONTATO)) {
                ginasio.mPhone = localJson.getString(FIELD_GINASIO_TITULO_CONTATO);
            }

            if (localJson.has(FIELD_IMAGE_ID)) {
                JSONArray imagemArray = localJson.getJSONArray(FIELD_IMAGE_ID);
                if (imagemArray != null && imagemArray.length() > 0) {
                    // Only the first image id is kept, and an empty array leaves mImageId unset.
                    ginasio.mImageId = imagemArray.getString(0);
                }
            }

            if (localJson.has(FIELD_GINASIO_TITULO_ID)) {
                // The ID is read as an int and stored as text, so 42 becomes "42".
                ginasio.mIds.add(String.valueOf(localJson.getInt(FIELD_GINASIO_TITULO_ID)));
            }

            if (praca.has(FIELD_GINASIO_MODALIDADES)) {
                JSONArray array = praca.getJSONArray(FIELD_GINASIO_MODALIDADES);

                if (array != null && array.length() > 0) {
                    for (int index = 0; index < array.length(); index++) {
                        // Each modality entry is passed on as a string, in array order.
                        ginasio.addModalidadeId(array.getString(index));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, not only JSONException, discards the partly filled object, so the
            // caller adds nothing for this record.
            ginasio = null;
        }

        return ginasio;
    }

    /**
     * Beyond the shared location fields, the nested "parceiro" object must hold nome, localIDR,
     * horarios, categoria, telefone and pedido. Only botao and imagens are optional.
     */
    private Parceiro buildParceiro(JSONObject localJson) {
        Parceiro parceiro = new Parceiro();

        try {
            parceiro.mLat = localJson.getString(FIELD_LATITUDE);
            parceiro.mLong = localJson.getString(FIELD_LONGITUDE);
            parceiro.mAddress = localJson.getString(FIELD_ENDERECO);

            if (localJson.has(FIELD_IMAGE_ID)) {
                JSONArray imagemArray = localJson.getJSONArray(FIELD_IMAGE_ID);
                if (imagemArray != null && imagemArray.length() > 0) {
                    parceiro.mImageId = imagemArray.getString(0);
                }
            }

            JSONObject parceiroJson = localJson.getJSONObject(FIELD_PARCEIROS_PARCEIRO);
            if (parceiroJson != null) {
                parceiro.mTitle = parceiroJson.getString(FIELD_PARCEIROS_NOME);
                parceiro.mLocalIDR = parceiroJson.getString(FIELD_PARCEIROS_LOCAL_IDR);
                parceiro.mHorarios = parceiroJson.getString(FIELD_PARCEIROS_HORARIOS);
                parceiro.mCategoria = parceiroJson.getString(FIELD_PARCEIROS_CATEGORIA);
                parceiro.mPhone = parceiroJson.getString(FIELD_PARCEIROS_TELEFONE);
                parceiro.mPedido = parceiroJson.getString(FIELD_PARCEIRO_PEDIDO);
                // botao is read only when present, so a partner without it keeps the default of
                // its field.
                if (parceiroJson.has(FIELD_PARCEIROS_BOTAO)) {
                    parceiro.mBotao = parceiroJson.getString(FIELD_PARCEIROS_BOTAO);
                }
            }
        } catch (Exception e) {
            parceiro = null;
        }

        return parceiro;
    }

    /**
     * Needs the shared location fields and an "alojamento" object with a titulo. Imagens and
     * universidades are optional.
     */
    public static Alojamento buildAlojamento(JSONObject localJson) {
        Alojamento alojamento = new Alojamento();

        try {
            alojamento.mLat = localJson.getString(FIELD_LATITUDE);
            alojamento.mLong = localJson.getString(FIELD_LONGITUDE);
            alojamento.mAddress = localJson.getString(FIELD_ENDERECO);

            JSONObject aloja = localJson.getJSONObject(FIELD_ALOJAMENTO_ALOJAMENTO);
            if (aloja != null) {
                alojamento.mTitle = aloja.getString(FIELD_ALOJAMENTO_TITULO);
            }

            if (localJson.has(FIELD_IMAGE_ID)) {
                JSONArray imagemArray = localJson.getJSONArray(FIELD_IMAGE_ID);
                if (imagemArray != null && imagemArray.length() > 0) {
                    alojamento.mImageId = imagemArray.getString(0);
                }
            }

            if (aloja.has(FIELD_UNIVERSIDADES)) {
                JSONArray universidades = aloja.getJSONArray(FIELD_UNIVERSIDADES);
                if (universidades != null && universidades.length() > 0) {
                    for (int index = 0; index < universidades.length(); index++) {
                        // Each universidades entry is added through addId as a string, one call
                        // per element.
                        alojamento.addId(universidades.getString(index));
                    }
                }
            }
        } catch (Exception e) {
            alojamento = null;
        }

        return alojamento;
    }

    /**
     * Needs the shared location fields and a "festa" object with titulo, bebidas, atracoes,
     * ingresso and data.
     */
    public static Festa buildFesta(JSONObject localJson) {
        Festa festa = new Festa();

        try {
            festa.mLat = localJson.getString(FIELD_LATITUDE);
            festa.mLong = localJson.getString(FIELD_LONGITUDE);
            festa.mAddress = localJson.getString(FIELD_ENDERECO);

            JSONObject fest = localJson.getJSONObject(FIELD_FESTAS_FESTA);
            if (fest != null) {
                festa.mTitle = fest.getString(FIELD_FESTAS_TITULO);
                festa.mBebidas = fest.getString(FIELD_FESTAS_BEBIDAS);
                festa.mAtracoes = fest.getString(FIELD_FESTAS_ATRACOES);
                festa.mIngresso = fest.getString(FIELD_FESTAS_INGRESSO);
                // The event date is stored as the subtitle, so anything that shows the subtitle
                // shows the date.
                festa.mSubtitle = fest.getString(FIELD_FESTAS_DATA);
            }

            if (localJson.has(FIELD_IMAGE_ID)) {
                JSONArray imagemArray = localJson.getJSONArray(FIELD_IMAGE_ID);
                if (imagemArray != null && imagemArray.length() > 0) {
                    festa.mImageId = imagemArray.getString(0);
                }
            }
        } catch (Exception e) {
            festa = null;
        }

        return festa;
    }
}
