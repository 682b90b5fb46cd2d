/*
 * Mutable holder for one modality's statistics. Game lists and marks grow through the add methods,
 * while the counters are set directly and are not derived from those lists.
 */
package com.solvavik.models;

import java.util.ArrayList;
import java.util.List;

public class EstatisticaModalidade {

    private String mModalidadeId;

    /**
     * The getters return these lists themselves, so changes a caller makes to them are seen by
     * this object.
     */
    private List<String> mJogos = new ArrayList<>();

    private List<MarcacaoTO> mMarcacoes = new ArrayList<>();

    private List<String> mJogosGanhos = new ArrayList<>();

    private List<String> mJogosEmpatados = new ArrayList<>();

    /**
     * Counters start at 0 and stay there unless their setter is called.
     */
    private int mEficiencia = 0;

    private int mRanking = 0;

    private int mVitorias = 0;

    private int mEmpates = 0;

    private int mDerrotas = 0;

    private List<Destaque> mDestaques = new ArrayList<>();

    /**
     * Replaces the current highlights with the given ones, but a null or empty list leaves the
     * existing ones unchanged.
     */
    public void addDestaques(List<Destaque> destaques) {
        if (destaques != null && !destaques.isEmpty()) {
            mDestaques.clear();
            mDestaques.addAll(destaques);
        }
    }

    /**
     * Duplicate IDs are kept, and each one counts in EstatisticaAtleta's total.
     */
    public void addJogos(String id) {
        mJogos.add(id);
    }

    /**
     * Wraps the pair in a MarcacaoTO; a repeated key adds another entry rather than replacing the
     * first.
     */
    public void addMarcacoes(String key, String value) {
        MarcacaoTO marcacao = new MarcacaoTO();
        marcacao.id = key;
        marcacao.value = value;
        mMarcacoes.add(marcacao);
    }

    public void addJogosGanhos(String id) {
        mJogosGanhos.add(id);
    }

    public void addJogosEmpatados(String id) {
        mJogosEmpatados.add(id);
    }

    public int getDerrotas() {
        return mDerrotas;
    }

    public List<Destaque> getDestaques() {
        return mDestaques;
    }

    public int getEficiencia() {
        return mEficiencia;
    }

    public int getEmpates() {
        return mEmpates;
    }

    public List<String> getJogos() {
        return mJogos;
    }

    public List<String> getJogosGanhos() {
        return mJogosGanhos;
    }

    public List<MarcacaoTO> getMarcacoes() {
        return mMarcacoes;
    }

    public String getModalidadeId() {
        return mModalidadeId;
    }

    public int getRanking() {
        return mRanking;
    }

    public int getVitorias() {
        return mVitorias;
    }

    public void setDerrotas(int derrotas) {
        mDerrotas = derrotas;
    }

    public void setEficiencia(int eficiencia) {
        this.mEficiencia = eficiencia;
    }

    public void setEmpates(int empates) {
        this.mEmpates = empates;
    }

    public void setModalidadeId(String id) {
        this.mModalidadeId = id;
    }

    public void setRanking(int ranking) {
        this.mRanking = ranking;
    }

    public void setVitorias(int vitorias) {
        this.mVitorias = vitorias;
    }
}
