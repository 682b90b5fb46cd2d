/*
 * Persists event divisions as ActiveAndroid rows and offers two queries over them: one lists an
 * event's divisions by name, and one fetches a division by its composite unique key. Each row also
 * keeps a list of university IDs, with add and lookup helpers that guard against a null list.
 */
package com.solvavik.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Divisao")
public class Divisao extends Model {

    @Column(name = "div_server_id")
    public String mDivServerId;

    @Column(name = "div_id")
    public String mId;

    @Column(name = "evento_id")
    public String eventoId;

    @Column(name = "nome")
    public String mNome;

    @Column(name = "evt_uni")
    public List<String> mEvtUni = new ArrayList<>();

    @Column(name = "unique_id", unique = true)
    public String mUniqueId;

    public static List<Divisao> getAllFromDatabase(String id){
        return new Select().from(Divisao.class).orderBy("nome ASC").where("evento_id = ?", id).execute();
    }

    /**
     * The lookup key is idDivisao followed directly by idEvento, e.g. "7" and "42" give "742", so
     * unique_id must have been stored in that same form; idDivisao must not be null.
     */
    public static List<Divisao> getDivisaoById(String idDivisao, String idEvento){
        return new Select().from(Divisao.class).where("unique_id = ?", idDivisao.concat(idEvento)).execute();
    }

    public void addUniversidade(String universidadeId) {
        if (mEvtUni != null) {
            mEvtUni.add(universidadeId);
        }
    }

    public boolean contains(String universidadeId) {
        if (mEvtUni != null) {
            return mEvtUni.contains(universidadeId);
        }
        else {
            return false;
        }
    }
}
