/*
 * Holds a group in a group stage, with its number, label and universities. It can sort its
 * universities and can order groups by number.
 */
package com.solvavik.models;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JogoFaseGrupo {

	public int grupoNome;
	public String grupoLabel;
	public List<FaseGrupoUniversidade> evtUnivs;
	
	/**
	 * Does nothing when evtUnivs is null.
	 */
	public void sortUniversidades(){
		if(evtUnivs != null){
			Collections.sort(evtUnivs, new FaseGrupoUniversidade.FaseGrupoUniversidadeComparator());
		}
	}
	
	/**
	 * Sorts by grupoNome in ascending order. A null group compares as equal to any other.
	 */
	public static class JogoFaseGrupoComparator implements Comparator<JogoFaseGrupo>{

		@Override
		public int compare(JogoFaseGrupo lhs, JogoFaseGrupo rhs) {
			if(lhs != null && rhs != null){
				if(lhs.grupoNome < rhs.grupoNome){
					return -1;
				}
				if(lhs.grupoNome > rhs.grupoNome){
					return 1;
				}
			}
			return 0;
		}
		
	}
}
