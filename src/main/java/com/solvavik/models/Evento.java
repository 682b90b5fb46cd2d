/*
 * Persists an event row through ActiveAndroid in the Eventos table, looked up by evento_id. Only
 * the fields marked @Column are stored: event id, selected university id and database version. The
 * display data and feature flags live only in memory and must be filled in by setters each time.
 * updateDbVersion ties the two together by reading the first stored row for an id, asking
 * EventoHelper for its version and saving that value back.
 */
package com.solvavik.models;

import app.helpers.EventoHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Eventos")
public class Evento extends Model{
	
	/**
	 * Removes every stored row whose evento_id matches and leaves other events untouched.
	 */
	public static void clearDatabase(String eventoId){
		new Delete().from(Evento.class).where("evento_id = ?", eventoId).execute();
	}
	
    public static List<Evento> getAllFromDatabase(String eventoId) {
        return new Select().from(Evento.class).where("evento_id = ?", eventoId).execute();
    }
    
    /**
     * With several rows for the same id, only the first one returned is updated. With none,
     * nothing happens. A failed save is swallowed, so the caller gets no signal.
     */
    public static void updateDbVersion(String evtId){
    	List<Evento> eventos = getAllFromDatabase(evtId);
    	
    	if(eventos != null && eventos.size() > 0){
    		int version = EventoHelper.getInstance().getEventoVersion(eventos.get(0));
    		eventos.get(0).setDbVersion(version);
    		try{
    			eventos.get(0).save();
    		}catch(Exception e){
    			
    		}
    	}
    	
    }
	
	/**
	 * These column names are the ones used in the where clauses above, so renaming one means
	 * changing both places.
	 */
	@Column(name = "evento_id")
	private String mEvtId;

	@Column(name = "select_uni_id")
	private String mSelectedUniId;
	
	@Column(name = "evento_db_version")
	private int mDbVersion;
	
	/**
	 * Not annotated, so ActiveAndroid does not store it; a row read back from the database has
	 * this field and every field below at its default value.
	 */
	private int mBackground;
	private int mBackgroundTroca;
	
	private String mEventoName;
	private String mEventoData;
	private String mEventoLocal;
	private int mEventoLogo;
	
	/**
	 * Feature switches for the event; each defaults to false and is never persisted.
	 */
	private boolean mHasEstatistica;
	private boolean mHasFaleConosco;
	private boolean mHasTempoReal;
	private boolean mHasJogadorEstatistica;
	private boolean mHasUniversidadeEstatistica;
	
	private boolean mHasChat;
	private boolean mHasPontuacao;
	private boolean mHasDivisao;
	private boolean mHasInfo;
	
	/**
	 * Version counter for the info text; it is 0 until set and is not persisted.
	 */
	private int  mInfoStringVersion = 0;
	
	private int mColor = 0;
	
	public int getBackground(){
		return mBackground;
	}

	public int getBackgroundTroca(){
		return mBackgroundTroca;
	}
	public int getColor(){
		return mColor;
	}
	
	public int getDbVersion(){
		return mDbVersion;
	}
	
	public String getEventoData(){
		return mEventoData;
	}
	
	public String getEventoLocal(){
		return mEventoLocal;
	}
	
	public int getEventoLogoName(){
		return mEventoLogo;
	}
	
	public String getEventoName(){
		return mEventoName;
	}
	
	public String getEvtId(){
		return mEvtId;
	}
	public String getSelectedUniId(){
		return mSelectedUniId;
	}
	
	public int getmInfoStringVersion() {
		return mInfoStringVersion;
	}
	
	public boolean hasChat(){
		return mHasChat;
	}
	
	public boolean hasDivisao(){
		return mHasDivisao;
	}
	
	public boolean hasEstatistica(){
		return mHasEstatistica;
	}
	
	public boolean hasFaleConosco(){
		return mHasFaleConosco;
	}
	
	public boolean hasInfo(){
		return mHasInfo;
	}
	
	public boolean hasJogadorEstatistica(){
		return mHasJogadorEstatistica;
	}
	
	public boolean hasPontuacao(){
		return mHasPontuacao;
	}
	
	public boolean hasTempoReal(){
		return mHasTempoReal;
	}
	public boolean hasUniversidadeEstatistica() {
		return mHasUniversidadeEstatistica;
	}
	
	public void setBackground(int background){
		this.mBackground = background;
	}
	
	public void setBackgroundTroca(int backTroca){
		this.mBackgroundTroca = backTroca;
	}
	
	public void setColor(int color){
		this.mColor = color;
	}
	
	/**
	 * Changes only the in-memory value; save() must be called to write it, as updateDbVersion
	 * does.
	 */
	public void setDbVersion(int ver){
		this.mDbVersion = ver;
	}
	
	public void setEventoData(String evtData){
		this.mEventoData = evtData;
	}
	
	public void setEventoLocal(String local){
		this.mEventoLocal = local;
	}
	
	public void setEventoLogoName(int logo){
		this.mEventoLogo = logo;
	}
	
	public void setEventoName(String evtName){
		this.mEventoName = evtName;
	}
	
	public void setEvtId(String evtId){
		this.mEvtId = evtId;
	}
	public void setHasEstatistica(boolean hasEstatistica){
		this.mHasEstatistica = hasEstatistica;
	}
	
	public void setHasInfo(boolean hasInfo){
		this.mHasInfo = hasInfo;
	}
	public void setHasJogadorEstatistica(boolean hasJogadorEstatistica){
		this.mHasJogadorEstatistica = hasJogadorEstatistica;
	}
	public void setHasPontuacao(boolean hasPontuacao){
		this.mHasPontuacao = hasPontuacao;
	}
	public void setHasTempoReal(boolean hasTempoReal){
		this.mHasTempoReal = hasTempoReal;
	}
	public void setHasUniversidadeEstatistica(boolean hasUniversidadeEstatistica) {
		this.mHasUniversidadeEstatistica = hasUniversidadeEstatistica;
	}

	public void setSelectedUniId(String uniId){
		this.mSelectedUniId = uniId;
	}
	public void setmInfoStringVersion(int infoStringVersion) {
		this.mInfoStringVersion = infoStringVersion;
	}
	
}
