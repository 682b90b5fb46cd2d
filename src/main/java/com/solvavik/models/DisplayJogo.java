/*
 * Lightweight, Serializable summary of one game for lists. It is built either from a server list
 * entry or from a SpecialGame. After the raw fields are read, setJogoStatusText turns status and
 * date into display text. setTitle then derives the combined modality label plus the division and
 * phase names through the helper singletons. getDate and hasSpecialUI compute their answers on
 * demand from the stored fields.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import app.helpers.DivisaoHelper;
import app.helpers.FaseHelper;
import app.helpers.GinasioHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.SexoHelper;
import app.util.AppInfo;
import app.util.DateUtils;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayJogo implements Serializable
{

  private final static String                             TAG                      = DisplayJogo.class.getSimpleName();

  public String                                           mJogoId;
  public String                                           mJogoNome;
  public String                                           mPaiId;
  /**
   * Used as the phase ID passed to FaseHelper in setTitle.
   */
  public String                                           mNivel;
  public String                                           mDivisaoId;
  public String                                           mDivisaoName;
  public String                                           mGinasioId;
  public String                                           mGinasioNome;
  public String                                           mGrupo;
  public String                                           mData;
  /**
   * Set to true only by fromSpecial.
   */
  public boolean                                          mHasTime = false;
  public Adversario                                       mJogoAdv1;
  public Adversario                                       mJogoAdv2;
  public Resultado                                        mJogoResultado;
  public StatusJogo                                       mStatus;
  /**
   * The raw modality name, whereas mModalidadeNome holds the combined "modality sex" title built
   * by setTitle.
   */
  public String                                           mModalidade;
  /**
   * Kept as text, and DetailedJogo.fromDisplayJogo parses it with Integer.parseInt.
   */
  public String                                           mModalidadeIdFromServer;
  public String                                           mModalidadeEvtId;
  public String                                           mModalidadeNome;
  public String                                           mSexoId;
  public String                                           mSexoNome;
  public String                                           mSexoNomeExibicao;
  public String                                           mStatusText;
  public String                                           mFaseName;

  public String                                           mJogoChildNome1;
  public String                                           mJogoChildNome2;

  // chaves para os campos do json que obtemos
  private static final String                             FIELD_PAI_ID             = "paiID";

  private static final String                             FIELD_GINASIO_ID         = "pracaesportivaID";
  private static final String                             FIELD_NIVEL              = "nivel";
  private static final String                             FIELD_MODALIDADE         = "modalidade";
  private static final String                             FIELD_JOGO               = "jogo";
  private static final String                             FIELD_SEXO               = "sexo";
  private static final String                             FIELD_JOGO_ID            = "ID";
  private static final String                             FIELD_JOGO_NOME          = "nome";
  private static final String                             FIELD_JOGO_ADV1          = "adv1";
  private static final String                             FIELD_JOGO_ADV2          = "adv2";
  private static final String                             FIELD_JOGO_RESULTADO     = "resultado";
  private static final String                             FIELD_JOGO_DATA          = "data";
  private static final String                             FIELD_JOGO_DIVISAO_ID    = "divisao";

  private static final String                             FIELD_SEXO_ID            = "ID";
  private static final String                             FIELD_SEXO_NOME          = "nome";
  private static final String                             FIELD_SEXO_NOME_EXIBICAO = "nomeExibicao";

  private static final String                             FIELD_MODALIDADE_ID      = "ID";
  private static final String                             FIELD_MODALIDADE_NOME    = "nome";

  private static final String                             FIELD_GRUPO              = "grupo";

  /**
   * Método responsável por criar uma instância de DisplayJogo a partir de um JSON.
   * 
   * @param jogo
   *          - o json com as informação a serem extraídas
   * @return uma nova instancia de DisplayJogo a partir do json, possivelmente incompleta em caso de falhas que impeçam a conversão.
   */
  public static DisplayJogo fromJson(JSONObject jogo)
  {
    // The result is created before any parsing, so a failure returns the fields read so far
    // instead of null.
    DisplayJogo result = null;
    
    try
    {
      result = new DisplayJogo();

      // All three objects are required. If any is absent, the exception is thrown before any field
      // is read, and an empty DisplayJogo comes back.
      JSONObject jsonJogo = jogo.getJSONObject(FIELD_JOGO);
      JSONObject jsonSexo = jogo.getJSONObject(FIELD_SEXO);
      JSONObject jsonModalidade = jogo.getJSONObject(FIELD_MODALIDADE);

      result.mPaiId = jogo.getString(FIELD_PAI_ID);
      result.mNivel = jogo.getString(FIELD_NIVEL);
      result.mGinasioId = jogo.getString(FIELD_GINASIO_ID);
      if (jogo.has(FIELD_GRUPO))
      {
        result.mGrupo = jogo.getString(FIELD_GRUPO);
      }

      // An empty "jogo" object skips this block and leaves mJogoResultado null. The status line
      // below then throws, which is caught, so status, status text and title stay unset.
      if (jsonJogo != null && jsonJogo.length() > 0)
      {
        result.mJogoId = jsonJogo.getString(FIELD_JOGO_ID);
        result.mJogoNome = jsonJogo.getString(FIELD_JOGO_NOME);
        result.mJogoAdv1 = Adversario.fromJson(jsonJogo.getJSONObject(FIELD_JOGO_ADV1));
        result.mJogoAdv2 = Adversario.fromJson(jsonJogo.getJSONObject(FIELD_JOGO_ADV2));
        result.mJogoResultado = Resultado.fromJson(jsonJogo.getJSONObject(FIELD_JOGO_RESULTADO));
        result.mData = jsonJogo.getString(FIELD_JOGO_DATA);

        // The division is read from the outer entry, not from the nested game, and only when the
        // nested game is non-empty.
        if (jogo.has(FIELD_JOGO_DIVISAO_ID))
        {
          result.mDivisaoId = jogo.getString(FIELD_JOGO_DIVISAO_ID);
        }
      }
      if (jsonSexo != null && jsonSexo.length() > 0)
      {
        result.mSexoId = jsonSexo.getString(FIELD_SEXO_ID);
        result.mSexoNome = jsonSexo.getString(FIELD_SEXO_NOME);
        result.mSexoNomeExibicao = jsonSexo.getString(FIELD_SEXO_NOME_EXIBICAO);
      }
      if (jsonModalidade != null && jsonModalidade.length() > 0)
      {
        result.mModalidade = jsonModalidade.getString(FIELD_MODALIDADE_NOME);
        result.mModalidadeIdFromServer = jsonModalidade.getString(FIELD_MODALIDADE_ID);
      }

      // Status must be set before the status text, and setTitle runs last so it sees the modality,
      // sex, division, group and level.
      result.mStatus = StatusJogo.fromString(result.mJogoResultado.mStatus);
      setJogoStatusText(result);
      setTitle(result);

    }

    catch (JSONException e)
    {
      Log.d(TAG, e.toString());
    }
    catch (Exception e)
    {
      Log.d(TAG, e.toString());
    }
    return result;
  }

  /**
   * mStatus must not be null. Unlike the DetailedJogo version, a game in progress shows its start
   * time, and the ANDAMENTO label appears only in the test environment. For DEFINIDO, a midnight
   * time or a parse failure shows the INDEFINIDO label.
   */
  public static void setJogoStatusText(DisplayJogo result)
  {
    String timeText = "";

    switch (result.mStatus)
    {

      case ANDAMENTO:

        if (AppInfo.isTestEnvironment())
        {
          result.mStatusText = KnApplication.getInstance().getString(StatusJogo.ANDAMENTO.getStringId());
        }
        else
        {
          try
          {
            long time = DateUtils.dateTimeFormat.parse(result.mData).getTime();
            // Any '-' in the formatted time becomes ':'.
            timeText = DateUtils.timeFormat.format(time).replace("-", ":");
            result.mStatusText = timeText;
          }
          catch (Exception e)
          {
            result.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
          }
        }
        break;

      case FINALIZADO:
        result.mStatusText = KnApplication.getInstance().getString(StatusJogo.FINALIZADO.getStringId());
        break;

      case DEFINIDO:
        if (result.mData.endsWith("00:00:00"))
        {
          result.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        }
        else
        {
          try
          {
            long time = DateUtils.dateTimeFormat.parse(result.mData).getTime();
            timeText = DateUtils.timeFormat.format(time).replace("-", ":");
            result.mStatusText = timeText;
          }
          catch (Exception e)
          {
            result.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
          }
        }
        break;

      case INDEFINIDO:
        result.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        // The label stays INDEFINIDO for an empty value, the all-zero timestamp, a midnight time
        // or a parse failure. Only a parseable non-midnight time replaces it.
        if (TextUtils.isEmpty(result.mData) || "0000-00-00 00:00:00".equals(result.mData))
        {
          return;
        }
        if (result.mData.endsWith("00:00:00"))
        {
          return;
        }
        try
        {
          long time = DateUtils.dateTimeFormat.parse(result.mData).getTime();
          timeText = DateUtils.timeFormat.format(time).replace("-", ":");
          result.mStatusText = timeText;
        }
        catch (Exception e)
        {
          result.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        }
        break;
      default:
        result.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        break;
    }
  }

  /**
   * Overwrites mModalidadeNome with modality plus sex, and a null part appears as "null". The
   * division name changes only when the helper finds the ID, so a name set earlier, as in
   * fromSpecial, survives a failed lookup. A group other than empty or the text "null" shows the
   * generic group string. Otherwise the phase comes from mNivel, and an empty or unknown level
   * leaves mFaseName unchanged.
   */
  private static void setTitle(DisplayJogo result)
  {
    result.mModalidadeNome = result.mModalidade + " " + result.mSexoNomeExibicao;

    if (!TextUtils.isEmpty(result.mDivisaoId))
    {
      Divisao d = DivisaoHelper.getInstance().getDivisaoById(result.mDivisaoId);

      if (d != null)
      {
        result.mDivisaoName = d.mNome;
      }
    }

    if (!TextUtils.isEmpty(result.mGrupo) && !"null".equals(result.mGrupo))
    {
      result.mFaseName = KnApplication.getInstance().getString(R.string.grupo);
    }
    else
    {
      if (TextUtils.isEmpty(result.mNivel)) return;

      Fase fase = FaseHelper.getInstance().getFaseById(result.mNivel);

      if (fase != null)
      {
        result.mFaseName = fase.mName;
      }
      else
      {
        return;
      }
    }

  }

  /**
   * Starts as DEFINIDO with mHasTime true. No opponents or result are set, so mJogoAdv1, mJogoAdv2
   * and mJogoResultado stay null.
   */
  public static DisplayJogo fromSpecial(SpecialGame game)
  {
    DisplayJogo jogo = new DisplayJogo();
    jogo.mStatus = StatusJogo.DEFINIDO;
    jogo.mModalidadeEvtId = game.mEvtModalidadeId;

    jogo.mData = game.mData;
    jogo.mModalidade = game.mModalidadeNome;
    Sexo sexo = SexoHelper.getInstance().findById(game.mSexoId);

    jogo.mSexoNomeExibicao = sexo != null ? sexo.mNomeExibicao : "";

    jogo.mDivisaoId = game.mDivId;
    jogo.mDivisaoName = game.mDivNome;
    // mGrupo and mNivel are never set on this path, so setTitle fills only the modality title and
    // maybe the division, and mFaseName stays null.
    setTitle(jogo);

    jogo.mGinasioId = game.mGinasioId;
    jogo.mGinasioNome = GinasioHelper.getInstance().getGinasioNome(game.mGinasioId);
    jogo.mHasTime = true;
    jogo.mModalidadeIdFromServer = game.mModalidadeId;
    try
    {
      // The midnight check runs only after a successful parse. A value ending in "00:00:00"
      // downgrades both status and text to INDEFINIDO. A parse failure changes only the text and
      // leaves the status DEFINIDO.
      long time = DateUtils.dateTimeFormat.parse(jogo.mData).getTime();
      jogo.mStatusText = DateUtils.timeFormat.format(time).replace("-", ":");
      if (jogo.mData.endsWith("00:00:00"))
      {
        jogo.mStatus = StatusJogo.INDEFINIDO;
        jogo.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
      }
    }
    catch (Exception e)
    {
      jogo.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
    }
    return jogo;
  }

  /**
   * Parses mData on every call and returns null, after logging, for a null or unparseable value.
   */
  public Date getDate()
  {
    try
    {
      return DateUtils.dateTimeFormat.parse(mData);
    }
    catch (ParseException e)
    {
      Log.e(TAG, e.toString());
    }
    catch (Exception e)
    {
      Log.e(TAG, e.toString());
    }
    return null;
  }

  /**
   * Looks the modality up by mModalidadeEvtId in the FULL-mode helper and answers false when it is
   * unknown. fromJson never assigns mModalidadeEvtId, so for games built there the lookup receives
   * null.
   */
  public boolean hasSpecialUI()
  {
    Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.FULL).getModalidadeByDbId(mModalidadeEvtId);

    if (modalidade != null) return modalidade.mHasSpecialUI;

    return false;
  }

}
