/*
 * Holds one university's row in a group table, with public counters that callers set directly,
 * plus a comparator that orders rows by ascending posicao.
 */
package com.solvavik.models;

import java.util.Comparator;

public class FaseGrupoUniversidade{
	
	/**
	 * Returns 0 when either side is null, and also when the positions are equal.
	 */
	public static class FaseGrupoUniversidadeComparator implements Comparator<FaseGrupoUniversidade>{
		@Override
		public int compare(FaseGrupoUniversidade lhs, FaseGrupoUniversidade rhs) {
			if(lhs != null && rhs != null && lhs.posicao < rhs.posicao){
				return -1;
			}
			if(lhs != null && rhs != null && lhs.posicao > rhs.posicao){
				return 1;
			}
			
			return 0;
		}
	
	}
	
	public String uniID;
	public String evtUniID;
	public String nome;
	
	public int jogos;
	public int derrotas;
	public int vitorias;
	public int empates;
	public int pontos;
	public int posicao;
	public String ordemCamposPersonalizados;
	public String saldo_gols;
	public String camposPersonalizadosRaw;
	
	
	public FaseGrupoUniversidade(){}
	
}
