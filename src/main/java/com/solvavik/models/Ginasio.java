/*
 * Stores Ginasio rows in an ActiveAndroid table, extending Local with id and modalidade lists.
 * Lists can't be columns, so insertAll joins mIds and mModalidades into comma-separated text
 * before saving, and getAllFromDatabase splits that text back into the lists after loading.
 * getModalidades resolves the modalidade ids to names through ModalidadeHelper for the subtitle
 * views.
 */
package com.solvavik.models;

import android.text.TextUtils;

import app.helpers.ModalidadeHelper;
import app.util.AppUtils;
import app.util.DataUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Table(name = "Ginasio")
public class Ginasio extends Local{
	
	/**
	 * Text form of mIds, kept in step with the list only by insertAll and getAllFromDatabase.
	 */
	@Column(name = "ids")
    public String mCsvIds;
	
	@Column(name = "mod_ids")
	public String mCsvModalidades;
	
	@Column(name = "position")
    public int mAbsolutePosition;
	
	@Column(name = "pracas_display")
	public String mPracasDisplay;

	/**
	 * Filled by callers before insertAll, or rebuilt by getAllFromDatabase; an empty or null
	 * column leaves the empty list from this initializer.
	 */
	public List<String> mIds = new ArrayList<String>();
	
	public List<String> mModalidades = new ArrayList<String>();
	
	public Ginasio(){}
	
	public Ginasio(String title, String subtitle, String address, String latitude, String longitude,
			String phone, String webpage, String email, int absolutePosition, String pracasDisplay) {
		super(title, subtitle, address, latitude, longitude, phone, webpage, email);
		
		mAbsolutePosition = absolutePosition;
		mPracasDisplay    = pracasDisplay;
	}
	
	public static void clearDatabase(){
		new Delete().from(Ginasio.class).execute();
	}
	
	public static void clearDatabase(String event_id){
		new Delete().from(Ginasio.class).where("event_id = ?", event_id).execute();
	}
	
	public static List<Ginasio> getAllFromDatabase(String event_id) {
        List<Ginasio> dbGinasios = new ArrayList<Ginasio>();
        
        dbGinasios = new Select().from(Ginasio.class).where("event_id = ?", event_id).orderBy("title ASC").execute();
        for(Ginasio ginasio : dbGinasios) {
        	if(!TextUtils.isEmpty(ginasio.mCsvIds)) {
        		// Splitting on commas with any surrounding whitespace turns "a, b ,c" into [a, b,
        		// c]. Arrays.asList gives a fixed-size list, so adding to it afterwards throws
        		// UnsupportedOperationException.
        		ginasio.mIds = Arrays.asList(ginasio.mCsvIds.split("\\s*,\\s*"));
        	}
        	if(!TextUtils.isEmpty(ginasio.mCsvModalidades)) {
        		ginasio.mModalidades = Arrays.asList(ginasio.mCsvModalidades.split("\\s*,\\s*"));
        	}
        }
        
        return dbGinasios;
    }
	
	/**
	 * Removes the event's existing rows first in the same transaction, so the call replaces rather
	 * than merges. A failed save is ignored and the transaction still commits.
	 */
	public static void insertAll(List<Ginasio> ginasios, String event_id) {
        ActiveAndroid.beginTransaction();
        try {
            Ginasio.clearDatabase(event_id);
            
            for (Ginasio ginasio : ginasios) {
                ginasio.eventId = event_id;
                ginasio.mCsvIds = DataUtils.joinWithCommas(ginasio.mIds.toArray());
                ginasio.mCsvModalidades = DataUtils.joinWithCommas(ginasio.mModalidades.toArray());
                try {
                    ginasio.save();
                } catch (Exception e) {
                    // do nothing
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
	
	public void addModalidadeId(String modId) {
		mModalidades.add(modId);
	}
	
	/**
	 * Ids with no known Modalidade are left out, and separators go only between names that were
	 * found. So for ids x, y, z with y unknown, the result is the names of x and z joined by a
	 * comma. If none resolve, AppUtils.getNotDefinedText() is returned.
	 */
	public String getModalidades() {
		StringBuilder sb = new StringBuilder();
		Modalidade m = null;
		
		if(mModalidades != null) {
			int i = 0;
			for(String modId : mModalidades) {
				m = ModalidadeHelper.getInstance().getModalidadeById(modId);
				if(m!=null) {
					if(i > 0) {
						sb.append(", ");
					}
					sb.append(m.mNome);
					i++;
				}
			}
		}
		
		String result = sb.toString().trim();
		return TextUtils.isEmpty(result) ? AppUtils.getNotDefinedText() : result;
	}
	
	@Override
    public String getSubTitle(int pos) {
        switch (pos) {
        case 1:
            return mAddress;
        case 2:
           	return getModalidades();
        default:
            return "";
        }
    }
    
	@Override
    public String getSubtitle() {
    	return getModalidades();
    }
    
    @Override
    public String getTitle(int pos) {
        switch (pos) {
        case 1:
			return "Endereço";
		case 2:
			return "Modalidades";
		default:
            return "";
        }
    }

}
