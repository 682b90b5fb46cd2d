package com.solvavik.models;

import java.io.Serializable;

/**
 * Plain holder for a player search result. Each field stays null until its setter is called.
 */
public class JogadorBusca implements Serializable{
	
	private String jogadorID;
	
	private String evtUniID;
	
	private String nome;

	/**
	 * @return the jogadorID
	 */
	public String getJogadorID() {
		return jogadorID;
	}

	/**
	 * @return the evtUniID
	 */
	public String getEvtUniID() {
		return evtUniID;
	}

	/**
	 * @return the nome
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * @param jogadorID the jogadorID to set
	 */
	public void setJogadorID(String jogadorID) {
		this.jogadorID = jogadorID;
	}

	/**
	 * @param evtUniID the evtUniID to set
	 */
	public void setEvtUniID(String evtUniID) {
		this.evtUniID = evtUniID;
	}

	/**
	 * @param nome the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	
	

}
