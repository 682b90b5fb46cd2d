/*
 * Robolectric tests of the ActiveAndroid-backed models. They cover universities parsed from JSON
 * and read back through their helper, insertAll replacing rows only for its own event, a unique
 * column keeping a single row, division and sex references with the division's university list
 * read back, and a Delete limited by a where clause.
 */
package com.solvavik.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.helpers.UniversidadeHelper;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Builds one university per name with derived values. For example, index 1 gets ID "2", colour
     * "#1010A0" and evtUnivID "101". The font colour is left empty.
     */
    private static JSONArray universidades(String... nomes) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < nomes.length; i++) {
            array.put(new JSONObject().put("ID", String.valueOf(i + 1)).put("nome", nomes[i])
                    .put("cor", "#10" + i + "0A0").put("corfonte", "").put("torcida", "T" + i)
                    .put("divisao", "1").put("evtUnivID", String.valueOf(100 + i)));
        }
        return array;
    }

    @Test
    public void syncedUniversitiesAreReadBackByTheirHelperInNameOrder() throws Exception {
        // Inserted in the order USP, FGV, Mackenzie, so FGV is index 1.
        Universidade.insertAll(Universidade.fromJson(universidades("USP", "FGV", "Mackenzie")), "242");

        UniversidadeHelper helper = UniversidadeHelper.getInstance();
        helper.loadUniversidades("242");
        List<Universidade> loaded = helper.getUniversidades();

        // The helper returns the universities in name order and adds a "Neutro" entry after them.
        assertEquals(Arrays.asList("FGV", "Mackenzie", "USP", "Neutro"),
                Arrays.asList(loaded.get(0).mNome, loaded.get(1).mNome, loaded.get(2).mNome, loaded.get(3).mNome));
        assertEquals("#1010A0", loaded.get(0).mCor);
        assertEquals("101", loaded.get(0).mEventoUniversidadeId);
        // An empty font colour is read back as -1, which is the int value of opaque white.
        assertEquals(-1, loaded.get(0).mCorTexto);
    }

    @Test
    public void secondInsertAllReplacesOnlyThatEventsRows() throws Exception {
        Universidade.insertAll(Universidade.fromJson(universidades("A", "B")), "242");
        Universidade.insertAll(Universidade.fromJson(universidades("C")), "99");
        // The second insert for event 242 replaces A and B. The rows of event 99 are left as they
        // were.
        Universidade.insertAll(Universidade.fromJson(universidades("D")), "242");

        assertEquals("D", Universidade.getAllFromDatabase("242").get(0).mNome);
        assertEquals(1, Universidade.getAllFromDatabase("242").size());
        assertEquals("C", Universidade.getAllFromDatabase("99").get(0).mNome);
    }

    @Test
    public void uniqueColumnKeepsOneRowAndReferencesAndListsAreReadBack() {
        Divisao divisao = new Divisao();
        divisao.mId = "1";
        divisao.mNome = "Principal";
        divisao.addUniversidade("100");
        divisao.addUniversidade("101");
        Sexo sexo = new Sexo();
        sexo.mId = "M";
        sexo.mNome = "Masculino";
        Modalidade futsal = new Modalidade();
        futsal.mId = "7";
        futsal.mNome = "Futsal";
        futsal.mDivisao = divisao;
        futsal.mSexo = sexo;
        Modalidade copy = new Modalidade();
        copy.mId = "8";
        copy.mNome = "Futsal B";
        copy.mDivisao = divisao;
        copy.mSexo = sexo;

        // Both modalities share the same division and sex objects.
        Modalidade.insertAll(Arrays.asList(futsal, copy), "242");
        Sexo again = new Sexo();
        again.mId = "M";
        // This uses the same unique value as the sex row stored for event 242, so the unique
        // column still holds a single row after the save.
        again.mUniqueId = "M242";
        again.save();

        assertEquals(1, Sexo.getAllFromDatabase("242").size());
        assertEquals(1, Divisao.getAllFromDatabase("242").size());
        List<Modalidade> mods = Modalidade.getAllFromDatabase("242");
        assertEquals(2, mods.size());
        Modalidade read = mods.get(0);
        assertNotNull(read.mDivisao);
        assertEquals("Principal", read.mDivisao.mNome);
        assertEquals("Masculino", read.mSexo.mNome);
        assertTrue(read.mDivisao.contains("101"));
        assertTrue(read.mHasChaveamento);
    }

    @Test
    public void deleteWithWhereClauseRemovesOnlyMatchingRows() {
        TipoMarcacao gol = new TipoMarcacao();
        gol.ID = 1;
        gol.nome = "Gol";
        TipoMarcacao falta = new TipoMarcacao();
        falta.ID = 2;
        falta.nome = "Falta";
        TipoMarcacao.insertAll(Arrays.asList(gol, falta));

        // The where clause binds 1 to the id column, so only the "Gol" row is deleted.
        new Delete().from(TipoMarcacao.class).where("tmarcacao_id = ?", 1).execute();

        List<TipoMarcacao> left = new Select().from(TipoMarcacao.class).execute();
        assertEquals(1, left.size());
        assertEquals("Falta", left.get(0).nome);
        // Looking up by id as a string still finds the remaining row.
        assertEquals(1, TipoMarcacao.getTipoMarcacaoById("2").size());
    }
}
