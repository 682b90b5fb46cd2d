/*
 * Stores Festa entries as ActiveAndroid rows in the Festa table, extending Local with mIngresso,
 * mBebidas and mAtracoes text. insertAll replaces all rows of one event in a single transaction,
 * and getAllFromDatabase reads them back ordered by subtitle. getTitle and getSubTitle give
 * matching label and value pairs for positions 1 to 4.
 */
package com.solvavik.models;

import app.util.DateUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Festa")
public class Festa extends Local {
	
	public static void clearDatabase(){
		new Delete().from(Festa.class).execute();
	}
	
	public static void clearDatabase(String eventId){
		new Delete().from(Festa.class).where("event_id = ?", eventId).execute();
	}
	
	public static List<Festa> getAllFromDatabase(String eventId) {
        // Sorting by the subtitle column orders by the raw stored value, before
        // formatDateTimeLabel is applied.
        return new Select().from(Festa.class).where("event_id = ?", eventId).orderBy("subtitle ASC").execute();
    }
	
	/**
	 * Deletes the event's old rows first, so an empty list clears them. A row whose save throws is
	 * skipped while the rest still commit. Each item's eventId is overwritten with the given id.
	 */
	public static void insertAll(List<Festa> news, String eventId) {
		ActiveAndroid.beginTransaction();
		try{
			Festa.clearDatabase(eventId);
			for(Festa festa: news){
				festa.eventId = eventId;
				try{
					festa.save();
				}catch(Exception e){
					
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		}finally{
			ActiveAndroid.endTransaction();
		}
	}
	
    @Column(name = "ingresso")
    public String mIngresso;
	
    @Column(name = "bebidas")
    public String mBebidas;
    
	@Column(name = "atracoes")
    public String mAtracoes;
	
	public Festa(){}
    
    public Festa(String title, String subtitle, String address, String latitude, String longitude,
			String phone, String webpage, String email, String bebidas, String atracoes) {
		super(title, subtitle, address, latitude, longitude, phone, webpage, email);
		mBebidas = bebidas;
		mAtracoes = atracoes;
	}
    
    
    public String getAtracoes(){
    	return mAtracoes;
    }
    
    public String getBebidas(){
    	return mBebidas;
    }
    
    public String getIngressoWebUrl(){
    	return mIngresso;
    }
    
    /**
     * Position 2 pairs the Data label with the subtitle formatted by DateUtils; any position
     * outside 1 to 4 gives an empty string.
     */
    @Override
    public String getSubTitle(int position) {
    	switch (position) {
		case 1:
			return mAddress;
		case 2:
			return DateUtils.formatDateTimeLabel(mSubtitle);
		case 3:
			return mAtracoes;
		case 4:
			return mBebidas;
		default:
			return "";
		}
    }
    
    @Override
    public String getSubtitle() {
    	return DateUtils.formatDateTimeLabel(mSubtitle);
    }
    
    @Override
    public String getTitle(int position) {
    	switch (position) {
		case 1:
			return "Endereço";
		case 2:
			return "Data";
		case 3:
			return "Atrações";
		case 4:
			return "Bebidas";
		default:
			return "";
		}
    }
    
    public void setAtracoes(String atracoes){
    	this.mAtracoes = atracoes;
    }
    
    public void setBebidas(String bebidas){
    	this.mBebidas = bebidas;
    }
    

}
