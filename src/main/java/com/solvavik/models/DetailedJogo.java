/*
 * Builds the full detail record of one game from one of three sources: the server's game JSON, an
 * already parsed DisplayJogo, or a JogoEspecifico. fromJSON reads the game fields strictly. It
 * then fills in the gym name, the modality label, the division and phase names, and the status
 * text from the helper singletons. The status text step reads mStatus and mData, so both must be
 * assigned before it runs. All builders are static and write the public fields directly, and
 * getDate parses mData again on every call.
 */
package com.solvavik.models;

import android.text.TextUtils;
import android.util.Log;

import app.helpers.DivisaoHelper;
import app.helpers.FaseHelper;
import app.helpers.GinasioHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.SexoHelper;
import app.util.DateUtils;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailedJogo
{

  public String mEventoUniversidadeId1;
  public String mEventoUniversidadeId2;
  public String perdedorId;
  /**
   * Holds the game's own ID, while mEventoUniversidadeId1/2 hold the two opponents'
   * event-university IDs.
   */
  public String             mJogoId;
  public String             mData;
  /**
   * Holds the text under the "grupoNome" key. An empty value or the literal text "null" both count
   * as no group in setModalidadeDisplay.
   */
  public String             mGrupoId;
  public String             mFaseId;
  /**
   * Always two entries when filled: index 0 is adv1 and index 1 is adv2.
   */
  public List<Adversario>   mTimes;
  public Resultado          mJogoResultado;
  public StatusJogo         mStatus;
  public String             mStatusText;
  public String             vencedorId;
  public String             mNome;
  public String             mModalidadeNome;
  public String             mModalidadeDisplay;
  public String             mSexo;
  /**
   * Empty rather than null when the key is absent in fromJSON. It stays null for objects made by
   * the other two builders.
   */
  public List<TipoMarcacao> mTipoMarcacao;
  public List<Tempos>       mTempos;
  public String             mDivisaoId;
  public String             mDivisaoName;
  public String             mFaseName;
  public int                mModalidadeId;
  public String             mGinasioId;
  public String             mGinasioNome;
  public String             mDivisaoNome;
  public String             mResponsavel;
  public String             mEvtModId;
  public List<Arbitragem>   mArbitragem;
  private String            tipoStreamingID;
  private String            linkStreaming;

  private static final String TAG                     = DetailedJogo.class.getSimpleName();

  private static final String FIELD_ID                = "ID";
  private static final String FIELD_NOME              = "nome";
  private static final String FIELD_ADV1_ID           = "adv1";
  private static final String FIELD_ADV2_ID           = "adv2";
  private static final String FIELD_DATA              = "data";
  private static final String FIELD_EVT_UNI1_ID       = "evento_universidade_1ID";
  private static final String FIELD_EVT_UNI2_ID       = "evento_universidade_2ID";
  private static final String FIELD_VENCEDOR_ID       = "vencedorID";
  private static final String FIELD_RESULTADO_ID      = "resultado";
  private static final String FIELD_PERDEDOR_ID       = "perdedorID";
  private static final String FIELD_MODALIDADE_ID     = "modalidadeID";
  private static final String FIELD_MODALIDADE_NOME   = "modalidadeNome";
  private static final String FIELD_TIPO_MARCACAO_ID  = "tipoMarcacao";
  private static final String FIELD_SEXO              = "sexo";
  private static final String FIELD_TEMPOS_ID         = "tempos";
  private static final String FIELD_DIVISAO_ID        = "divisaoID";
  private static final String FIELD_DIVISAO_NAME      = "divisaoNome";
  private static final String FIELD_FASE_ID           = "fase";
  private static final String FIELD_GRUPO             = "grupoNome";
  private static final String FIELD_GINASIO_ID        = "pracaesportivaID";
  private static final String FIELD_JOGO              = "jogo";
  private static final String FIELD_MODALIDADE_EVT_ID = "evento_modalidadeID";
  private static final String FIELD_ARBITRAGEM        = "arbitragem";
  private static final String FIELD_STREAMING         = "tipoStreamingID";
  private static final String FIELD_STREAMING_LINK    = "linkStreaming";

  /**
   * Expects the game fields under "jogo" and the two opponents at the root of response. Any
   * required key that is absent or of the wrong type raises JSONException, which is logged, and
   * the method returns null, so a partly filled object never leaves here through that path.
   * Exceptions of other types are not caught here and reach the caller.
   */
  public static DetailedJogo fromJSON(JSONObject response)
  {
    DetailedJogo detailed = new DetailedJogo();
    try
    {
      JSONObject json = response.getJSONObject(FIELD_JOGO);
      if (json.has(FIELD_STREAMING))
        detailed.tipoStreamingID = json.getString(FIELD_STREAMING);
      if (json.has(FIELD_STREAMING_LINK)) detailed.linkStreaming = json.getString(FIELD_STREAMING_LINK);
      // Arbitration is optional. A parse failure of any kind gives an empty list instead of
      // aborting the whole game. If the key is absent, mArbitragem stays null.
      if (json.has(FIELD_ARBITRAGEM))
      {
        try
        {
          detailed.mArbitragem = Arbitragem.listFromJson(json.getJSONObject(FIELD_ARBITRAGEM));
        }
        catch (Exception e)
        {
          detailed.mArbitragem = new ArrayList<>();
        }
      }
      // From here on each getString or getJSONObject call is mandatory: a single absent key makes
      // the whole result null.
      detailed.mJogoId = json.getString(FIELD_ID);
      detailed.mNome = json.getString(FIELD_NOME);
      detailed.mData = json.getString(FIELD_DATA);
      detailed.mGinasioId = json.getString(FIELD_GINASIO_ID);
      detailed.mEventoUniversidadeId1 = json.getString(FIELD_EVT_UNI1_ID);
      detailed.mEventoUniversidadeId2 = json.getString(FIELD_EVT_UNI2_ID);
      detailed.vencedorId = json.getString(FIELD_VENCEDOR_ID);
      detailed.perdedorId = json.getString(FIELD_PERDEDOR_ID);

      detailed.mModalidadeNome = json.getString(FIELD_MODALIDADE_NOME);
      detailed.mModalidadeId = json.getInt(FIELD_MODALIDADE_ID);
      detailed.mEvtModId = json.getString(FIELD_MODALIDADE_EVT_ID);
      detailed.mSexo = json.getString(FIELD_SEXO);
      // The status enum comes from the result's status string, so this must run before
      // setJogoStatusText at the end.
      detailed.mJogoResultado = Resultado.fromJson(json.getJSONObject(FIELD_RESULTADO_ID));
      detailed.mStatus = StatusJogo.fromString(detailed.mJogoResultado.mStatus);
      if (json.has(FIELD_GRUPO))
      {
        detailed.mGrupoId = json.getString(FIELD_GRUPO);
      }

      // The marking types arrive as a string, not a nested object, and are parsed by TipoMarcacao.
      detailed.mTipoMarcacao =
          json.has(FIELD_TIPO_MARCACAO_ID) ? TipoMarcacao.listFromJson(json.getString(FIELD_TIPO_MARCACAO_ID)) : new ArrayList<TipoMarcacao>();
      detailed.mTempos = Tempos.listFromJson(json.getJSONObject(FIELD_TEMPOS_ID));
      detailed.mTimes = new ArrayList<Adversario>();

      // The opponents are read from response, not from the nested "jogo" object.
      Adversario time1 = Adversario.fromJson(response.getJSONObject(FIELD_ADV1_ID));
      detailed.mTimes.add(time1);

      Adversario time2 = Adversario.fromJson(response.getJSONObject(FIELD_ADV2_ID));
      detailed.mTimes.add(time2);

      // The division name is optional in the JSON. When it is absent, setModalidadeDisplay may
      // fill it from DivisaoHelper using mDivisaoId.
      if (json.has(FIELD_DIVISAO_NAME)) detailed.mDivisaoName = json.getString(FIELD_DIVISAO_NAME);
      detailed.mDivisaoId = json.getString(FIELD_DIVISAO_ID);
      detailed.mFaseId = json.getString(FIELD_FASE_ID);

      // These derived values run only after every field above is parsed. setJogoStatusText depends
      // on mStatus and mData being set.
      setGinasioNome(detailed);
      setModalidadeDisplay(detailed);
      setJogoStatusText(detailed);

      return detailed;
    }
    catch (JSONException e)
    {
      Log.d(TAG, "Erro ao parsear JOGO: " + e);
      detailed = null;
    }

    return detailed;
  }

  private static void setGinasioNome(DetailedJogo detailed)
  {
    detailed.mGinasioNome = GinasioHelper.getInstance().getGinasioNome(detailed.mGinasioId);
  }

  /**
   * Public so a caller can rebuild the text after changing mStatus or mData. mStatus must not be
   * null, because switching on a null enum throws NullPointerException. A time ending in
   * "00:00:00" is treated as no known time, so a DEFINIDO game at midnight shows the INDEFINIDO
   * label. A DEFINIDO game ending in "19:30:00" gets DateUtils.formatTimeFromString instead.
   */
  public static void setJogoStatusText(DetailedJogo detailed)
  {
    switch (detailed.mStatus)
    {
      case ANDAMENTO:
        detailed.mStatusText = KnApplication.getInstance().getString(StatusJogo.ANDAMENTO.getStringId());
        break;
      case FINALIZADO:
        detailed.mStatusText = KnApplication.getInstance().getString(StatusJogo.FINALIZADO.getStringId());
        break;
      case DEFINIDO:
        if (detailed.mData.endsWith("00:00:00"))
        {
          detailed.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        }
        else
        {
          detailed.mStatusText = DateUtils.formatTimeFromString(detailed.mData);
        }
        break;
      case INDEFINIDO:
        detailed.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        // INDEFINIDO starts with its own label, which is replaced by a clock time only when mData
        // holds a parseable, non-midnight value. An empty value, the all-zero timestamp, a
        // midnight time or a parse failure all keep the label.
        if (TextUtils.isEmpty(detailed.mData) || "0000-00-00 00:00:00".equals(detailed.mData))
        {
          return;
        }
        if (detailed.mData.endsWith("00:00:00"))
        {
          return;
        }
        try
        {
          long time = DateUtils.dateTimeFormat.parse(detailed.mData).getTime();
          // Any '-' in the formatted time is turned into ':' before display.
          detailed.mStatusText = DateUtils.timeFormat.format(time).replace("-", ":");
        }
        catch (Exception e)
        {
          // keeps the INDEFINIDO text
        }
        break;
      default:
        detailed.mStatusText = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        break;
    }
  }

  /**
   * Joins modality name and sex with one space, so "Vôlei" and "Feminino" give "Vôlei Feminino". A
   * null part appears as the text "null". A division name already read from JSON is kept, and the
   * helper fills it only when it is empty. A real group wins over the phase and shows the generic
   * group string. Otherwise the phase name comes from FaseHelper, and an unknown or empty phase ID
   * leaves mFaseName null.
   */
  private static void setModalidadeDisplay(DetailedJogo detailed)
  {
    detailed.mModalidadeDisplay = detailed.mModalidadeNome + ' ' + detailed.mSexo;

    Divisao divisao = DivisaoHelper.getInstance().getDivisaoById(detailed.mDivisaoId);
    if (divisao != null && TextUtils.isEmpty(detailed.mDivisaoName))
    {
      detailed.mDivisaoName = divisao.mNome;
    }

    if (!TextUtils.isEmpty(detailed.mGrupoId) && !"null".equals(detailed.mGrupoId))
    {
      detailed.mFaseName = KnApplication.getInstance().getString(R.string.grupo);
    }
    else
    {
      if (TextUtils.isEmpty(detailed.mFaseId)) return;

      Fase fase = FaseHelper.getInstance().getFaseById(detailed.mFaseId);
      if (fase != null)
      {
        detailed.mFaseName = fase.mName;
      }
      else
      {
        return;
      }
    }

  }

  /**
   * Método responsável por popular uma instancia de DetailedJogo a partir de um DisplayJogo.
   * 
   * @param fromServer
   *          - o objeto a ser usado para popular o DetailedJogo
   * @return um objeto DetailedJogo populado com os campos de DisplayJogo que tem correspondencia, ou null se o objeto recebido for nulo.
   */
  public static DetailedJogo fromDisplayJogo(DisplayJogo fromServer)
  {
    try
    {
      if (fromServer != null)
      {
        DetailedJogo detailedJogo = new DetailedJogo();
        detailedJogo.mJogoResultado = fromServer.mJogoResultado;
        detailedJogo.mData = fromServer.mData;
        detailedJogo.mFaseName = fromServer.mFaseName;
        detailedJogo.mGinasioNome = fromServer.mGinasioNome;
        detailedJogo.mGinasioId = fromServer.mGinasioId;
        detailedJogo.mStatusText = fromServer.mStatusText;
        detailedJogo.mSexo = fromServer.mSexoNomeExibicao;
        detailedJogo.mModalidadeNome = fromServer.mModalidade;
        detailedJogo.mEvtModId = fromServer.mModalidadeEvtId;
        // Throws on a null or non-numeric ID. A null opponent or a null status also throws. In
        // each case the empty catch below turns it into a null return.
        detailedJogo.mModalidadeId = Integer.parseInt(fromServer.mModalidadeIdFromServer);
        detailedJogo.mEventoUniversidadeId1 = fromServer.mJogoAdv1.mEvtUniId;
        detailedJogo.mEventoUniversidadeId2 = fromServer.mJogoAdv2.mEvtUniId;

        detailedJogo.mTimes = new ArrayList<>();
        detailedJogo.mTimes.add(fromServer.mJogoAdv1);
        detailedJogo.mTimes.add(fromServer.mJogoAdv2);
        // DisplayJogo.mStatus is already a StatusJogo, so indexing values() by its own ordinal
        // gives back the same constant.
        detailedJogo.mStatus = StatusJogo.values()[fromServer.mStatus.ordinal()];
        // Arbitration is set to an empty list. The streaming fields, phase and division IDs are
        // not copied and stay null.
        detailedJogo.mArbitragem = new ArrayList<>();
        return detailedJogo;
      }
    }
    catch (Exception e)
    {
    }

    return null;
  }

  /**
   * Returns null, after logging, when mData is null or does not match DateUtils.dateTimeFormat.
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
   * Every lookup that finds nothing yields an empty string rather than null. The modality comes
   * from the CALENDARIO-mode helper. The division is tried by local ID first and then by server
   * ID. mTimes, mJogoResultado, mStatusText and mArbitragem are not assigned and stay null.
   */
  public static DetailedJogo fromJogoEspecifico(JogoEspecifico jogoEspecifico)
  {
    DetailedJogo detailedJogo = new DetailedJogo();

    Modalidade mod =
        ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO).getModalidadeById(jogoEspecifico.mModalidadeId);
    detailedJogo.mEvtModId = jogoEspecifico.mEvtModId;
    if (mod != null)
    {
      detailedJogo.mModalidadeNome = mod.mNome;
    }
    else
    {
      detailedJogo.mModalidadeNome = "";
    }

    Divisao div = DivisaoHelper.getInstance().getDivisaoById(jogoEspecifico.mDivisaoId);
    if (div == null) div = DivisaoHelper.getInstance().getDivisaoByServerId(jogoEspecifico.mDivisaoId);
    if (div != null)
    {
      detailedJogo.mDivisaoName = div.mNome;
    }
    else
    {
      detailedJogo.mDivisaoName = "";
    }

    Sexo sexo = SexoHelper.getInstance().findById(jogoEspecifico.mSexoId);
    if (sexo != null)
    {
      detailedJogo.mSexo = sexo.mNomeExibicao;
    }
    else
    {
      detailedJogo.mSexo = "";
    }

    detailedJogo.mData = jogoEspecifico.getData();
    detailedJogo.mGinasioNome = jogoEspecifico.getGinasioNome();
    detailedJogo.mStatus = jogoEspecifico.getStatus();
    detailedJogo.mFaseName = "";

    return detailedJogo;
  }

  /**
   * Null when the JSON had no "tipoStreamingID" key, and always null for objects made by
   * fromDisplayJogo or fromJogoEspecifico.
   */
  public String getStreaming()
  {
    return tipoStreamingID;
  }
  
  public String getStreamingLink()
  {
    return linkStreaming;
  }
}
