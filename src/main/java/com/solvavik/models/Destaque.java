/*
 * Plain holder for a name and three integer statistics (eficiencia, vitorias, ranking) exposed
 * through getters and setters. The name is read and written through getJogador and setJogador.
 */
package com.solvavik.models;

public class Destaque {
	private int eficiencia, vitorias, ranking;
	private String nome;

	public int getEficiencia() {
		return eficiencia;
	}

	public String getJogador() {
		return nome;
	}

	public int getRanking() {
		return ranking;
	}

	public int getVitorias() {
		return vitorias;
	}

	public void setEficiencia(int eficiencia) {
		this.eficiencia = eficiencia;
	}

	public void setJogador(String nome) {
		this.nome = nome;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public void setVitorias(int vitorias) {
		this.vitorias = vitorias;
	}

}
