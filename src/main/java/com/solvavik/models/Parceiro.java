/*
 * Stores partner places as an ActiveAndroid table that adds button, category, order, hours and
 * local columns to Local. Static helpers read and replace each event's rows. getTitle and
 * getSubTitle share type indexes 0 to 4, so index n gives a label and its matching value for one
 * detail row.
 */
package com.solvavik.models;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

import java.util.List;

@Table(name = "Parceiro")
public class Parceiro extends Local {

    @Column(name = "botao")
    public String mBotao;
    @Column(name = "categoria")
    public String mCategoria;
    @Column(name = "pedido")
    public String mPedido;
    @Column(name = "horarios")
    public String mHorarios;
    @Column(name = "localIDR")
    public String mLocalIDR;

    /**
     * Returns only the given event's rows, sorted by title in ascending order.
     */
    public static List<Parceiro> getAllFromDatabase(String eventId) {
        return new Select().from(Parceiro.class).where("event_id = ?", eventId).orderBy("title ASC").execute();
    }

    public static void clearDatabase(String eventId) {
        new Delete().from(Parceiro.class).where("event_id = ?", eventId).execute();
    }

    public static void clearDatabase() {
        new Delete().from(Parceiro.class).execute();
    }

    /**
     * Replaces an event's partners inside one transaction: it deletes the old rows, tags each new
     * row with eventId and saves it. A row whose save throws is skipped silently and the rest are
     * still saved. endTransaction in the finally block commits only when setTransactionSuccessful
     * was reached, so an exception from the delete rolls everything back.
     */
    public static void insertAll(List<Parceiro> parceiros, String eventId) {
        ActiveAndroid.beginTransaction();
        try {
            clearDatabase(eventId);
            for (Parceiro parceiro : parceiros) {
                parceiro.eventId = eventId;
                try {
                    parceiro.save();
                } catch (Exception e) {
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public String getSubtitle() {
        return mCategoria;
    }

    public String getButtonText() {
        // Falls back to the app's resource string when mBotao is null or empty.
        return TextUtils.isEmpty(mBotao) ? KnApplication.getStringById(R.string.local_pedir_btn) : mBotao;
    }

    @Override
    public String getTitle(int type) {
        // Labels pair with getSubTitle by index, for example 2 gives "Horários" for mHorarios.
        // Type 0 and any unknown type give an empty string.
        switch (type) {
            case 0:
                return "";
            case 1:
                return "Endere\u00e7o";
            case 2:
                return "Hor\u00e1rios";
            case 3:
                return "Categoria";
            case 4:
                return "Telefone";
        }
        return "";
    }

    @Override
    public String getSubTitle(int type) {
        switch (type) {
            case 0:
                return "";
            case 1:
                return mAddress;
            case 2:
                return mHorarios;
            case 3:
                return mCategoria;
            case 4:
                return mPhone;
        }
        return "";
    }
}
