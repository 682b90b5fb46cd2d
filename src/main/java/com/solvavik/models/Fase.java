/*
 * Models one stage of a competition, with its kind from FaseType, its display games in mJogos and
 * a separate list of JogoFaseGrupo entries in mGrupos. hasFinished reports only on the game list.
 */
package com.solvavik.models;

import java.util.ArrayList;
import java.util.List;

public class Fase {
	public static enum FaseType{
		GRUPO,
		ANTEANTEOITAVAS,
		ANTEOITAVAS,
		OITAVAS,
		QUARTAS,
		SEMI,
		TERCEIROEQUARTO,
		FINAL;
	}
	
	public String mName;
	public FaseType mType;
	public String mId;
	public List<DisplayJogo> mJogos = new ArrayList<DisplayJogo>();
	
	public List<JogoFaseGrupo> mGrupos = new ArrayList<JogoFaseGrupo>();
	
	public Fase(){}
	
	/**
	 * Copies only type, id and name; both lists start empty.
	 */
	public Fase(Fase copy){
		this.mType = copy.mType;
		this.mId   = copy.mId;
		this.mName = copy.mName;
		
		mJogos = new ArrayList<DisplayJogo>();
	}
	
	/**
	 * Replaces the list rather than appending to it, and keeps its own copy of the given list.
	 */
	public void addGrupoJogos(List<JogoFaseGrupo> jogos){
		mGrupos = new ArrayList<JogoFaseGrupo>(jogos);
	}
	
	public void addJogo(DisplayJogo jogo){
		if(mJogos != null){
			mJogos.add(jogo);
		}
	}
	
	// The result follows the status of the last game in the list
	public boolean hasFinished(){
		// An empty list returns false.
		boolean hasAll = false;
		
		if(mJogos != null){
			for (DisplayJogo displayJogo : mJogos) {
				if(displayJogo.mStatus == StatusJogo.FINALIZADO){
					hasAll = true;
				}else{
					hasAll = false;
				}
			}
		}
		
		return hasAll;
	}
}
