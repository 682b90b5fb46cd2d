/*
 * Builds a newest-first play-by-play timeline for a game, with each entry carrying a side tag (A,
 * B, AB or GENERAL), description, icon resource, color, tempo name, tempo id and a Calendar parsed
 * from "yyyy-MM-dd HH:mm:ss". fromJogo first checks the model, then adds team A's marcacoes, team
 * B's marcacoes and every tempo comentario. It then calls addMarcacaoTempos to add one divider per
 * tempo, and finally runs two sorts. Collections.sort is stable, so the second sort by tempo id
 * groups the entries by tempo while keeping the time order that the first sort set.
 */
package com.solvavik.models;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.helpers.MarcacaoHelper;
import app.util.AppUtils;
import app.util.ColorUtils;

import com.solvavik.lhesp2020.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ItemLanceALance {

	public static final String TIME_A = "A";
	public static final String TIME_A_B = "AB";
	private static final String TAG = ItemLanceALance.class.getSimpleName();
	private static final String PESSOA_NOME_REPLACEMENT = "{pessoa.nome}";
	private static final String UNIVERSIDADE_NOME_REPLACEMENT = "{universidade.nome}";
	public static final String TIME_B = "B";
	public static final String TIME_GENERAL = "GENERAL";
	private static final String SPACE_REPLACEMENT = " ";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private String mDescricao = null;
	private Calendar mCalendar;
	private int mCor;
	private String mTime;
	private boolean mMudou = false;
	private String mTempo;
	private int mResource;
	private String mTempoId;

	/**
	 * hour must match DATE_FORMAT; if formatTime cannot parse it, the calendar keeps the current
	 * moment.
	 */
	public ItemLanceALance(String time, String descricao, boolean mudou, String hour, String tempo, int resource, int cor, String tempoId) {
		mTime = time;
		mCor = cor;
		mDescricao = descricao;
		mMudou = mudou;
		mTempoId = tempoId;
		mTempo = tempo;
		mResource = resource;
		mCalendar = Calendar.getInstance();
		Date date = formatTime(hour);
		if (date != null) {
			mCalendar.setTime(date);
		}
	}

	/**
	 * Stores the given Calendar as is, so later changes to that object show in this item.
	 */
	public ItemLanceALance(String time, String descricao, boolean mudou,
	                       Calendar calendar, String tempo, int resource, int cor,
	                       String tempoId) {
		mTime = time;
		mCor = cor;
		mTempoId = tempoId;
		mDescricao = descricao;
		mMudou = mudou;
		mTempo = tempo;
		mResource = resource;
		mCalendar = calendar;
	}

	/**
	 * Inserts a "Tempo mudou" item at the position of the first marcacao of each tempo.
	 */
	private static void addMarcacaoTempos(List<ItemLanceALance> lance_a_lances,
			DetailedJogo model) {

		// Merges both teams' marcacoes to find, for each tempo, its first marcacao, which marks
		// where a divider goes.
		List<Marcacao> marcacao_tempos = new ArrayList<Marcacao>();
		List<Marcacao> marcacao_a = model.mTimes.get(0).mMarcacoes;
		List<Marcacao> marcacao_b = model.mTimes.get(1).mMarcacoes;
		List<Integer> entre_tempos = new ArrayList<Integer>();
		int count = 0;
		marcacao_tempos.addAll(marcacao_a);
		marcacao_tempos.addAll(marcacao_b);
		if (!marcacao_tempos.isEmpty()) {
			ArrayList<Marcacao> marcacao_kept = new ArrayList<Marcacao>();
			// The two sorts run in sequence: by horario, then by tempo. Since the second sort is
			// stable, marcacoes end up grouped by tempo and in time order within each group. Pairs
			// with an unparseable horario compare as equal.
			Collections.sort(marcacao_tempos, new Comparator<Marcacao>() {
				@Override
				public int compare(Marcacao lhs, Marcacao rhs) {
					if (formatTime(lhs.mHorario) != null
							&& formatTime(rhs.mHorario) != null) {
						return formatTime(lhs.mHorario).compareTo(
								formatTime(rhs.mHorario));
					}
					return 0;
				}
			});
			Collections.sort(marcacao_tempos, new Comparator<Marcacao>() {
				@Override
				public int compare(Marcacao lhs, Marcacao rhs) {
					try {
						return lhs.mTempo.compareTo(rhs.mTempo);
					} catch (Exception e) {
						return -1;
					}
				}
			});
			// The first marcacao always opens a tempo. The loop then records each later marcacao
			// whose tempo differs from the previous one, with its index. For example, tempos
			// [1,1,2,2,2,3] keep the marcacoes at indexes 0, 2 and 5.
			String old_tempo = marcacao_tempos.get(0).mTempo;
			marcacao_kept.add(0, marcacao_tempos.get(0));
			entre_tempos.add(0);
			int index_sort = 0;
			for (Marcacao marcacao : marcacao_tempos) {
				if (!marcacao.mTempo.equals(old_tempo)) {
					old_tempo = marcacao.mTempo;
					marcacao_kept.add(marcacao);
					entre_tempos.add(index_sort);
				}
				index_sort++;
			}
			// Each divider is timed one minute before its tempo's first marcacao. In the
			// newest-first list it therefore lands just past that tempo's earliest play. With no
			// parseable horario, it keeps the current time.
			for (Marcacao marcacao : marcacao_kept) {
				String tempo_description = montarTempo(marcacao.mTempo, model.mTempos);
				Calendar calendar = Calendar.getInstance();
				Date date = formatTime(marcacao.mHorario);
				if (date != null) {
					calendar.setTime(date);
					calendar.add(Calendar.MINUTE, -1);
				}
				ItemLanceALance itemLanceALance = new ItemLanceALance(
						ItemLanceALance.TIME_A_B, "Tempo mudou", true,
						calendar, tempo_description,
						R.drawable.time_line_circle, Color.LTGRAY, marcacao.mTempo);
				// count walks entre_tempos in step with marcacao_kept. The index comes from the
				// sorted marcacao order, and the final sorts in fromJogo decide where the divider
				// is shown.
				lance_a_lances.add(entre_tempos.get(count), itemLanceALance);
				count++;
			}
		}

	}

	/**
	 * Returns the first player whose id, as a String, equals jogadorJogoId. It returns null if
	 * none matches or the list is null.
	 */
	private static Jogador encontrarJogador(List<Jogador> jogadores, String jogadorJogoId) {
		Jogador jogador = null;
		if (jogadores != null) {
			for (Jogador jogador_tmp : jogadores) {
				if (!TextUtils.isEmpty(String.valueOf(jogador_tmp.mJogadorJogoId))
						&& String.valueOf(jogador_tmp.mJogadorJogoId).equals(jogadorJogoId)) {
					jogador = jogador_tmp;
					break;
				}
			}
			// Shortens a name of more than two words to its first and last word, for example "Ana
			// Maria Souza Lima" becomes "Ana Lima". This changes the Jogador object itself, and a
			// second lookup leaves it as it is because it now has two words.
			if (jogador != null && !TextUtils.isEmpty(jogador.mNome)) {
				String[] strings = jogador.mNome.split(SPACE_REPLACEMENT);
				if (strings != null && strings.length > 2) {
					jogador.mNome = strings[0] + SPACE_REPLACEMENT
							+ strings[strings.length - 1];
				}
			}
		}
		Log.d(TAG, "jogador de id " + jogadorJogoId + " encontrado como: "
				+ jogador);
		return jogador;
	}

	/**
	 * Returns null instead of throwing when the text does not match DATE_FORMAT. A new formatter
	 * is made on every call, so no formatter state is shared.
	 */
	public static Date formatTime(String time) {
		DateFormat FORMATER = new SimpleDateFormat(DATE_FORMAT,
				Locale.getDefault());

		Date date = null;
		try {
			date = FORMATER.parse(time);
		} catch (ParseException e) {
		}
		return date;
	}

	public static List<ItemLanceALance> fromJogo(String universidadeNomeA,
	                                             String universidadeNomeB, DetailedJogo model) {

		// An invalid model yields an empty list and not null.
		List<ItemLanceALance> lance_a_lances = new ArrayList<ItemLanceALance>();
		if (!isValidGame(model)) {
			return lance_a_lances;
		}
		List<Marcacao> marcacao_a = model.mTimes.get(0).mMarcacoes;
		List<Marcacao> marcacao_b = model.mTimes.get(1).mMarcacoes;
		List<Jogador> jogadoresA = model.mTimes.get(0).mJogadores;
		List<Jogador> jogadoresB = model.mTimes.get(1).mJogadores;
		List<TipoMarcacao> tipos_marcacao = model.mTipoMarcacao;

		String frase;
		Jogador jogador;
		String tempo;
		int icone;
		for (int i = 0; i < marcacao_a.size(); i++) {
			jogador = encontrarJogador(jogadoresA, marcacao_a.get(i).mJogadorId);
			icone = MarcacaoHelper.getMarcacaoIcon(marcacao_a.get(i).mTipoId, model.mModalidadeId);
			frase = montarFrase(jogador, universidadeNomeA, tipos_marcacao,
					marcacao_a.get(i).mTipoId, marcacao_a.get(i).getComentario());
			tempo = montarTempo(marcacao_a.get(i).mTempo, model.mTempos);
			// Falls back to light gray when the team color cannot be parsed.
			int cor = Color.LTGRAY;

			try {
				cor = ColorUtils.parseColorOrDefault(model.mTimes.get(0).mCor);
			} catch (Exception e) {
			}

			ItemLanceALance itemLanceALance = new ItemLanceALance(TIME_A, frase, false,
					marcacao_a.get(i).mHorario, tempo, icone, cor, marcacao_a
					.get(i).mTempo);
			lance_a_lances.add(itemLanceALance);
		}
		for (int i = 0; i < marcacao_b.size(); i++) {
			jogador = encontrarJogador(jogadoresB, marcacao_b.get(i).mJogadorId);
			icone = MarcacaoHelper.getMarcacaoIcon(marcacao_b.get(i).mTipoId, model.mModalidadeId);
			frase = montarFrase(jogador, universidadeNomeB, tipos_marcacao,
					marcacao_b.get(i).mTipoId, marcacao_b.get(i).getComentario());
			tempo = montarTempo(marcacao_b.get(i).mTempo, model.mTempos);
			int cor = Color.LTGRAY;

			try {
				cor = ColorUtils.parseColorOrDefault(model.mTimes.get(1).mCor);
			} catch (Exception e) {
			}

			ItemLanceALance itemLanceALance = new ItemLanceALance(TIME_B, frase, false,
					marcacao_b.get(i).mHorario, tempo, icone, cor, marcacao_b
					.get(i).mTempo);
			lance_a_lances.add(itemLanceALance);
		}

		// adding comments
		List<Tempos> tempos = model.mTempos;
		if (tempos != null && tempos.size() > 0) {
			for (Tempos itemTempo : model.mTempos) {
				if (itemTempo != null && itemTempo.mComentarios != null
						&& itemTempo.mComentarios.size() > 0) {
					for (Comentario itemComentario : itemTempo.mComentarios) {
						ItemLanceALance lance_a_lance = new ItemLanceALance(
								TIME_GENERAL, itemComentario.getComment(),
								false, itemComentario.getHour(), montarTempo(
										itemComentario.getJogoTempoId(),
										model.mTempos),
								R.drawable.time_line_circle, Color.LTGRAY,
								itemComentario.getJogoTempoId());
						lance_a_lances.add(lance_a_lance);
					}
				}

			}
		}
		// Dividers must be added before sorting so that the sorts place them among the plays.
		addMarcacaoTempos(lance_a_lances, model);
		// Newest first. An entry with a null calendar compares as equal to every other entry.
		Collections.sort(lance_a_lances, new Comparator<ItemLanceALance>() {
			public int compare(ItemLanceALance v1, ItemLanceALance v2) {

				if (v1.mCalendar != null && v2.mCalendar != null) {
					return v2.mCalendar.compareTo(v1.mCalendar);
				}
				return 0;
			}
		});
		// Tempo id in descending order. Because the sort is stable, the newest-first order within
		// each tempo is kept.
		Collections.sort(lance_a_lances, new Comparator<ItemLanceALance>() {
			@Override
			public int compare(ItemLanceALance lhs, ItemLanceALance rhs) {
				try {
					return rhs.mTempoId.compareTo(lhs.mTempoId);
				} catch (Exception e) {
					return -1;
				}
			}
		});
		return lance_a_lances;
	}

	/**
	 * Needs at least two teams, at least one of the first two teams with marcacoes, and a
	 * non-empty list of marcacao types.
	 */
	private static boolean isValidGame(DetailedJogo model){
		return model != null
				&& model.mTimes != null
				&& model.mTimes.size() > 1
				&& (
					AppUtils.hasItems(model.mTimes.get(0).mMarcacoes) || AppUtils.hasItems(model.mTimes.get(1).mMarcacoes)
				)
				&& AppUtils.hasItems(model.mTipoMarcacao);
	}

	/**
	 * A real comment wins, unless it is empty or the text "null" in any case. Otherwise the result
	 * is "<b>numero - nome</b><br/>" plus the first phrase of the matching type. With no player,
	 * it starts with "<br/>".
	 */
	private static String montarFrase(Jogador jogador,
	                                  String universidadeNome, List<TipoMarcacao> tipos_marcacao,
	                                  int tipoId, String comment) {
		if (!TextUtils.isEmpty(comment) && !"null".equals(comment.toLowerCase())) {
			return comment;
		} else {
			StringBuilder player = new StringBuilder();
			if (jogador != null) {
				player.append("<b>").append(jogador.mNumero).append(" - ")
						.append(jogador.mNome).append("</b>");
			}

			String frase = "";
			for (TipoMarcacao tipo : tipos_marcacao) {
				if (tipo.ID == tipoId) {
					if (AppUtils.hasItems(tipo.mFrases)) {
						frase = tipo.mFrases.get(0).mFrase;
					}
					break;
				}
			}
			if (TextUtils.isEmpty(universidadeNome)) {
				universidadeNome = "";
			}
			// A phrase holding a placeholder is lowercased as a whole before the replacement. For
			// example, "{universidade.nome} Marcou" with "Alfa" becomes "Alfa marcou".
			if (!TextUtils.isEmpty(frase)
					&& frase.toLowerCase().contains(PESSOA_NOME_REPLACEMENT)) {
				frase = frase.toLowerCase().replace(
						PESSOA_NOME_REPLACEMENT, "");
			}
			if (!TextUtils.isEmpty(frase)
					&& frase.toLowerCase().contains(UNIVERSIDADE_NOME_REPLACEMENT)) {
				frase = frase.toLowerCase().replace(
						UNIVERSIDADE_NOME_REPLACEMENT, universidadeNome);
			}
			frase = player.append("<br/>").append(frase).toString();
			return frase;
		}
	}

	/**
	 * Returns the name of the tempo whose id matches, or "" when there is no list or no match.
	 */
	private static String montarTempo(String jogo_tempo_id, List<Tempos> jogoTempos) {
		String tempoDescription = "";
		if (jogoTempos != null) {
			for (Tempos tempo : jogoTempos) {
                if (tempo.mJogoTempoId.equals(jogo_tempo_id)) {
                    tempoDescription = tempo.mNome;
                    break;
                }
			}
		}
		return tempoDescription;
	}

	public int getColor() {
		return mCor;
	}
	
	public String getDescricao() {
		return mDescricao;
	}

	public boolean getMudou() {
		return mMudou;
	}

	public int getResource(){
		return mResource;
	}

	public String getTempo() {
		return mTempo;
	}

	/**
	 * Takes the first and fourth characters, so "1º Tempo" gives "1T". A null name or one shorter
	 * than four characters gives "".
	 */
	public String getTempoShort() {

		StringBuilder tempo = new StringBuilder();
		try {
			tempo.append(mTempo.charAt(0))
					.append(mTempo.charAt(3));
		} catch (Exception e) {
			return "";
		}
		return tempo.toString();
	}

	public String getTime() {
		return mTime;
	}
}
