/*
 * Persists lodging entries per event through ActiveAndroid, storing the team ID list as one
 * comma-separated column. insertAll replaces an event's rows inside one transaction, flattening
 * mIds into mCsvIds. getAllFromDatabase reads rows back ordered by title and splits mCsvIds into
 * mIds again. getDelegacoes maps those IDs to university names for the detail rows returned by
 * getTitle and getSubTitle.
 */
package com.solvavik.models;

import android.text.TextUtils;

import app.helpers.UniversidadeHelper;
import app.util.DataUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Table(name = "Alojamento")
public class Alojamento extends Local {
	@Column(name = "delegacao")
	public String mDelegacao;

	@Column(name = "ids")
	public String mCsvIds;

	/**
	 * Not a column: rebuilt from mCsvIds on load and flattened into it on insert, so changes here
	 * persist only through insertAll.
	 */
	public List<String> mIds = new ArrayList<String>();

	/**
	 * Removes all items from the database.
	 * 
	 */
	public static void clearDatabase() {
		new Delete().from(Alojamento.class).execute();
	}

	/**
	 * Removes all items from the database for the specified event.
	 * 
	 */
	public static void clearDatabase(String eventId) {
		new Delete().from(Alojamento.class)
				.where("event_id = ?", eventId)
				.execute();
	}

	/**
	 * Return all lodgings from database.
	 * 
	 */
	public static List<Alojamento> getAllFromDatabase(String eventId) {
		List<Alojamento> alojamentos = new ArrayList<Alojamento>();

		alojamentos = new Select().from(Alojamento.class)
				.where("event_id = ?", eventId)
				.orderBy("title ASC")
				.execute();

		/**
		 * Convert CSV to list
		 */
		for (Alojamento aloj : alojamentos) {
			if (!TextUtils.isEmpty(aloj.mCsvIds)) {
				// The regex trims spaces around commas, e.g. "a , b,c" gives [a, b, c].
				// Arrays.asList returns a fixed-size list backed by the split array. Rows with an
				// empty mCsvIds keep the list from the field initializer.
				aloj.mIds = Arrays.asList(aloj.mCsvIds.split("\\s*,\\s*"));
			}
		}

		return alojamentos;
	}

	/**
	 * Insert all lodgings received into the database.
	 * 
	 */
	public static void insertAll(List<Alojamento> list, String eventId) {
		// The delete and all saves share one transaction, so the old rows go only if it is marked
		// successful. The finally block ends the transaction even when clearing throws.
		ActiveAndroid.beginTransaction();
		try {
			// Clear before inserting new stuff
			clearDatabase(eventId);

			// Represent the IDs
			for (Alojamento obj : list) {
				obj.eventId = eventId;
				// mIds must be non-null here, since its contents become the stored mCsvIds column.
				obj.mCsvIds = DataUtils.joinWithCommas(obj.mIds.toArray());

				// Inserts the Alojamento in the database.
				try {
					// A row that fails to save is skipped silently, and the rest of the list is
					// still committed.
					obj.save();
				} catch (Exception ex) {
					// Do nothing
				}
			}

			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public Alojamento() {
	}

	public Alojamento(String event_id, String delegacao, String titulo,
			String endereco, String telefone, String email, String latitude,
			String site) {
		super(event_id, delegacao, titulo, endereco, telefone, email,
				latitude, site);
		mDelegacao = delegacao;
	}

	/**
	 * Adiciona a ID da equipe correspondente ao alojamento.
	 * 
	 */
	public void addId(String id) {
		// A null mIds drops the ID without error.
		if (mIds != null) {
			mIds.add(id);
		}
	}

	/**
	 * Joins the names of universities found for mIds with ", ", skipping unmatched IDs. The
	 * counter c counts only matches, so no leading separator appears; IDs [1, 9, 2] with 9 unknown
	 * give "Name1, Name2".
	 */
	public String getDelegacoes() {
		StringBuilder builder = new StringBuilder();
		if (mIds != null) {
			int c = 0;
			for (String id : mIds) {
				Universidade uni = UniversidadeHelper.getInstance().findById(id);
				if (uni != null) {
					if (c > 0)
						builder.append(", ");

					builder.append(uni.mNome);

					c++;
				}
			}
		}

		/**
		 * Verifica os resultados
		 */
		String delegacoes = builder.toString().trim();
		if (TextUtils.isEmpty(delegacoes))
			delegacoes = "";

		return delegacoes;
	}

	@Override
	public String getTitle(int arg) {
		// Index 1 is the address row and 2 the teams row; any other index gives an empty title and
		// subtitle.
		switch (arg) {
		case 1:
			return "Endere\u00e7o";

		case 2:
			return "Equipes";

		default:
			return "";
		}
	}

	@Override
	public String getSubTitle(int arg) {
		switch (arg) {
		case 1:
			return mAddress;

		case 2:
			return getDelegacoes();

		default:
			return "";
		}
	}

	@Override
	public String getSubtitle() {
		return getDelegacoes();
	}

}
