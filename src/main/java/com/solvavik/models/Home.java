/*
 * Turns the home-screen JSON object into one model holding the event name, city, dates, social
 * links, latest news, live and upcoming games, score, party, lodging, athlete statistics and
 * optional total cards. fromJSON reads each group inside its own try block, so a bad or missing
 * section is logged and left null or empty while the other groups still load. Callers then read
 * the parsed values through the getters. hasData decides whether anything is worth showing,
 * getData formats the date range and getDiff measures the time left until the start.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import app.util.AppInfo;
import app.util.DateUtils;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home {
    private static final String TAG = Home.class.getSimpleName();
    private static final String NOME_TAG = "nome";
    private static final String SOCIAIS = "social";
    private static final String CIDADE_TAG = "cidade";
    private static final String INICIO_TAG = "dataInicio";
    private static final String FINAL_TAG = "dataTermino";
    private static final String IMG_TAG = "imagemID";
    private static final String STARTED_TAG = "iniciado";
    private static final String DEFINED_TAG = "definido";
    private static final String PARTY_TAG = "festa";
    private static final String ALOJA_TAG = "alojamento";
    private static final String STATISTIC_TAG = "estatisticas";
    private static final String PONTUATION_TAG = "pontuacao";
    private static final String ULTIMA_NOTICIA = "ultimaNoticia";
    private static final String CARD_TOTAIS = "card_totais";
    private static final String CARD_TOTAIS_DADOS = "card_totais_dados";

    private String mNome;
    private Social mSocial;
    private String mCidade;
    private String mDataInicio;
    private String mDataFinal;
    /**
     * Public as well as exposed through getImageId; holds the raw string of the imagemID key.
     */
    public String mImageId;
    /**
     * Filled from the iniciado array; its first entry is what getLiveGame returns.
     */
    private List<DisplayJogo> mStartedGames;
    /**
     * Filled from the definido array; its first entry is what getNextGame returns.
     */
    private List<DisplayJogo> mDefinedGames;
    private Festa mFesta;
    private Alojamento mAlojamento;
    private EstatisticaAtleta mEstatisticaAtleta;
    private PontuacaoHome mPontuacao;
    private Noticia mNoticia;
    /**
     * Stays false unless card_totais parses to true, and mTotais is only filled when it is true.
     */
    private boolean mHasCardTotais;
    /**
     * Starts empty and is never reassigned, so getmTotais never returns null.
     */
    private List<HomeTotal> mTotais = new ArrayList<>();

    /**
     * Lists start empty so fromJSON can add to them, and the getters return an empty list rather
     * than null when the keys are absent.
     */
    public Home() {
        mStartedGames = new ArrayList<>();
        mDefinedGames = new ArrayList<>();
    }

    public static Home fromJSON(final JSONObject json) {
        Home obj = new Home();

        try {
            // getString throws when the key is missing or null, and the catch then falls back to
            // the app name.
            obj.mNome = json.getString(NOME_TAG);

        } catch (Exception ignored) {
            obj.mNome = AppInfo.getAppName();
        }
        // Social links and the total cards share one try, so an exception while parsing social
        // links also skips the card flag and card data.
        try {
            if (json.has(SOCIAIS)) {
                obj.mSocial = Social.fromJson(json.getJSONObject(SOCIAIS));
            }
            if (json.has(CARD_TOTAIS)) {
                // Boolean.parseBoolean is true only for the text "true" in any case, so values
                // such as "1" or "yes" disable the cards.
                obj.mHasCardTotais = Boolean.parseBoolean(json.getString(CARD_TOTAIS));
            } else {
                obj.mHasCardTotais = false;
            }

            // Card data is ignored unless the flag is true. Entries that HomeTotal.fromJSON
            // rejects as null are skipped, and items added before a later failure are kept.
            if (json.has(CARD_TOTAIS_DADOS) && obj.mHasCardTotais) {
                JSONArray jsonArray = json.getJSONArray(CARD_TOTAIS_DADOS);

                for (int i = 0; i < jsonArray.length(); i++) {
                    HomeTotal total = HomeTotal.fromJSON(jsonArray.getJSONObject(i));
                    if (total != null) {
                        obj.mTotais.add(total);
                    }
                }
            }

        } catch (Exception ignored) {
            Log.e(TAG, "Error parsing Home totais games : " + ignored.toString());
        }

        // These reads share one try, so a JSONException on the news object also leaves city, dates
        // and image unset.
        try {
            // isNull guards against an explicit JSON null, which getJSONObject would reject.
            if (json.has(ULTIMA_NOTICIA) && !json.isNull(ULTIMA_NOTICIA)) {
                obj.mNoticia = Noticia.fromJSON(json.getJSONObject(ULTIMA_NOTICIA));
            }

            if (json.has(CIDADE_TAG)) {
                obj.mCidade = json.getString(CIDADE_TAG);
            }

            if (json.has(INICIO_TAG)) {
                obj.mDataInicio = json.getString(INICIO_TAG);
            }

            if (json.has(FINAL_TAG)) {
                obj.mDataFinal = json.getString(FINAL_TAG);
            }

            if (json.has(IMG_TAG)) {
                obj.mImageId = json.getString(IMG_TAG);
            }
        } catch (JSONException ignored) {
            Log.e(TAG, "Error parsing Home started games : " + ignored.toString());
        }

        try {
            // Games that DisplayJogo.fromJson returns as null are dropped. A JSONException stops
            // the loop but keeps the games already added.
            if (json.has(STARTED_TAG)) {
                JSONArray jsonArray = json.getJSONArray(STARTED_TAG);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DisplayJogo jogo = DisplayJogo.fromJson(jsonArray.getJSONObject(i));
                        if (jogo != null) {
                            obj.mStartedGames.add(jogo);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
            Log.e(TAG, "Error parsing Home started games : " + ignored.toString());
        }

        try {
            if (json.has(DEFINED_TAG)) {
                JSONArray jsonArray = json.getJSONArray(DEFINED_TAG);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DisplayJogo jogo = DisplayJogo.fromJson(jsonArray.getJSONObject(i));
                        if (jogo != null) {
                            obj.mDefinedGames.add(jogo);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
            Log.e(TAG, "Error parsing Home defined games: " + ignored.toString());
        }

        // Score, party, lodging and statistics each have their own try, so one failing section
        // does not block the others and its field stays null.
        try {
            if (json.has(PONTUATION_TAG)) {
                obj.mPontuacao = PontuacaoHome.fromJson(json.getJSONObject(PONTUATION_TAG));
            }
        } catch (JSONException ignored) {
            obj.mPontuacao = null;
            Log.e(TAG, "Error parsing Home pontuation : " + ignored.toString());
        }

        try {
            if (json.has(PARTY_TAG)) {
                obj.mFesta = Locais.buildFesta(json.getJSONObject(PARTY_TAG));
            }
        } catch (JSONException ignored) {
            obj.mFesta = null;
            Log.e(TAG, "Error parsing Home party : " + ignored.toString());
        }

        try {
            if (json.has(ALOJA_TAG)) {
                obj.mAlojamento = Locais.buildAlojamento(json.getJSONObject(ALOJA_TAG));
            }
        } catch (JSONException ignored) {
            obj.mAlojamento = null;
            Log.e(TAG, "Error parsing Home alojamento: " + ignored.toString());
        }

        try {
            if (json.has(STATISTIC_TAG)) {
                obj.mEstatisticaAtleta = EstatisticaAtleta.fromJson(json.getJSONObject(STATISTIC_TAG));
            }
        } catch (JSONException ignored) {
            obj.mEstatisticaAtleta = null;
            Log.e(TAG, "Error parsing Home statistic : " + ignored.toString());
        }

        return obj;
    }

    /**
     * True only when city, start and end are all non-empty and the start still lies in the future.
     * Once getDiff drops to zero or below, date and place alone no longer count as data.
     */
    private boolean hasStartInfo()
    {
        if(!TextUtils.isEmpty(mCidade) && !TextUtils.isEmpty(mDataInicio) && !TextUtils.isEmpty(mDataFinal) && getDiff() > 0)
        {
            return true;
        }

        return false;
    }

    public Alojamento getAlojamento() {
        return mAlojamento;
    }

    public String getCidade() {
        return mCidade;
    }

    /**
     * Example: a start on the 30th of one month and an end on the 2nd of the next gives "30
     * <date_of> <first month> <date_to> 2 <date_of> <second month>". Within a single month the
     * first month is omitted, giving "3 <date_to> 5 <date_of> <month>". Only the month field is
     * compared, and month names follow the default locale.
     */
    public String getData() {
        StringBuilder builder = new StringBuilder();

        Calendar inicio = Calendar.getInstance();
        inicio.setTimeInMillis(DateUtils.parseDateTime(mDataInicio));

        Calendar fim = Calendar.getInstance();
        fim.setTimeInMillis(DateUtils.parseDateTime(mDataFinal));

        builder.append(inicio.get(Calendar.DAY_OF_MONTH));

        if (inicio.get(Calendar.MONTH) != fim.get(Calendar.MONTH)) {
            builder.append(" ");
            builder.append(KnApplication.getStringById(R.string.date_of));
            builder.append(" ");
            builder.append(inicio.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        }

        builder.append(" ").append(KnApplication.getStringById(R.string.date_to))
                .append(" ").append(fim.get(Calendar.DAY_OF_MONTH))
                .append(" ").append(KnApplication.getStringById(R.string.date_of))
                .append(" ").append(fim.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));

        return builder.toString();
    }

    /**
     * Milliseconds from now until the parsed start. The value is positive before the event begins
     * and zero or negative afterwards, and hasStartInfo relies on that sign.
     */
    public long getDiff() {
        long now = System.currentTimeMillis();
        return DateUtils.parseDateTime(mDataInicio) - now;
    }

    public EstatisticaAtleta getEstatisticaAtleta() {
        return mEstatisticaAtleta;
    }

    public Festa getFesta() {
        return mFesta;
    }

    public String getImageId() {
        return mImageId;
    }

    /**
     * Returns the first started game, or null when none were parsed.
     */
    public DisplayJogo getLiveGame() {
        DisplayJogo ret = null;

        if (mStartedGames != null && mStartedGames.size() > 0) {
            ret = mStartedGames.get(0);
        }

        return ret;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this model.
     */
    public List<DisplayJogo> getLiveGames() {
        return mStartedGames;
    }

    public DisplayJogo getNextGame() {
        DisplayJogo ret = null;

        if (mDefinedGames != null && mDefinedGames.size() > 0) {
            ret = mDefinedGames.get(0);
        }

        return ret;
    }

    public List<DisplayJogo> getNextGames() {
        return mDefinedGames;
    }

    public String getNome() {
        return mNome;
    }

    public Noticia getNoticia() {
        return mNoticia;
    }

    public PontuacaoHome getPontuacao() {
        return mPontuacao;
    }

    public Social getSocial() {
        return mSocial;
    }

    /**
     * Returns false only when there are no started or defined games, every section object is null
     * and hasStartInfo is false. Social links, image, name and totals are not considered.
     */
    public boolean hasData() {
        boolean hasData = true;
        // Nem um item encontrado
        if (((mStartedGames == null) || mStartedGames.isEmpty())
                && ((mDefinedGames == null) || mDefinedGames.isEmpty())
                && (mFesta == null)
                && (mAlojamento == null)
                && (mEstatisticaAtleta == null)
                && (mPontuacao == null)
                && (mNoticia == null)
                // se não tiver a data e local não existem dados para preencher
                && !hasStartInfo()
                )
            hasData = false;

        return hasData;
    }

    public boolean ismHasCardTotais() {
        return mHasCardTotais;
    }

    public List<HomeTotal> getmTotais() {
        return mTotais;
    }
}
