/*
 * Plain bean for a game comment filled through setters. Its date getters reformat the stored data
 * string through DateUtils.
 */
package com.solvavik.models;

import app.util.DateUtils;

public class Comment {
	public static final String HEADER_ID = "comment_header_ID";
	
	/**
	 * Every field is a string, data included; nothing is parsed until a date getter runs.
	 */
	private String ID, jogoID, universidadeID, fbuserid, nomeCompleto,
			comentario, eventoID, data;

	public String getComentario() {
		return comentario;
	}

	public String getData() {
		// getData parses data to a timestamp and formats day and month, while getHour formats the
		// time straight from the string. getDataCompleta and getDataRaw both return the string
		// unchanged.
		long date = DateUtils.parseDateTime(data);
		return DateUtils.formatDayMonth(date);
	}

	public String getDataCompleta() {
		return data;
	}

	public String getDataRaw() {
		return data;
	}

	public String getEventoID() {
		return eventoID;
	}

	public String getFbuserid() {
		return fbuserid;
	}

	public String getHour() {
		return DateUtils.formatTimeFromString(data);
	}

	public String getID() {
		return ID;
	}

	public String getJogoID() {
		return jogoID;
	}

	public String getNomeCompleto() {
		return nomeCompleto;
	}

	public String getUniversidadeID() {
		return universidadeID;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setEventoID(String eventoID) {
		this.eventoID = eventoID;
	}

	public void setFbuserid(String fbuserid) {
		this.fbuserid = fbuserid;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setJogoID(String jogoID) {
		this.jogoID = jogoID;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public void setUniversidadeID(String universidadeID) {
		this.universidadeID = universidadeID;
	}
}
