/*
 * Stores ActiveAndroid rows that hold a name and a display name, scoped by event. unique_id is a
 * unique column used for lookup by a combined key.
 */
package com.solvavik.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Sexo")
public class Sexo extends Model
{
    @Column(name = "sex_id")
    public String mId;

    @Column(name = "nome")
    public String mNome;

    @Column(name = "nome_exibicao")
    public String mNomeExibicao;

    @Column(name = "evento_id")
    public String eventoId;

    @Column(name = "unique_id", unique = true)
    public String mUniqueId;

    public static List<Sexo> getAllFromDatabase(String eventId) {
        return new Select().from(Sexo.class).where("evento_id = ?", eventId).execute();
    }

    /**
     * The key is id followed by eventoId, for example "2" and "15" give "215", so that unique
     * column makes the list hold at most one row. id must not be null.
     */
    public static List<Sexo> getSexoById(String id, String eventoId) {
        return new Select().from(Sexo.class).where("unique_id = ?", id.concat(eventoId)).execute();
    }
}
