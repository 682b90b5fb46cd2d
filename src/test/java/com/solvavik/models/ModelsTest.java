/*
 * Checks the model classes' JSON parsing, ordering comparators and play-time parsing against small
 * hand-written inputs.
 */
package com.solvavik.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void athleteStatsReadEveryEntryOfAModality() throws Exception {
        // Modality "7" holds two entries, "10" and "11", each with its own jogos list. The
        // assertion expects the first statistic to carry the games of both, ["1", "2"], in entry
        // order.
        EstatisticaAtleta stats = EstatisticaAtleta.fromJson(new JSONObject("{\"7\":{"
                + "\"10\":{\"jogos\":[\"1\"],\"jogosGanhos\":[\"1\"],\"eficiencia\":3,\"ranking\":1,\"vitorias\":1},"
                + "\"11\":{\"jogos\":[\"2\"],\"jogosGanhos\":[],\"marcacoes\":{},\"eficiencia\":0,\"ranking\":2,\"vitorias\":0}}}"));

        assertEquals(Arrays.asList("1", "2"), stats.getEstatisticas().get(0).getJogos());
    }

    @Test
    public void emptyObjectsParseAsNoEntries() throws Exception {
        // The outer key "101" matches the second argument. The one listed game must be counted,
        // and the empty marcacoes object must give an empty collection rather than an error.
        EstatisticaModalidade uni = EstatisticaUniversidade.fromJson(new JSONObject("{\"101\":{\"jogos\":[\"1\"],"
                + "\"jogosGanhos\":[],\"marcacoes\":{},\"destaques\":[]}}"), "101", "7");
        assertEquals(1, uni.getJogos().size());
        assertTrue(uni.getMarcacoes().isEmpty());

        // Futsal has no divisions, and Vôlei's only division has an empty sexo object. So no
        // modality, division and sex combination exists, and the parsed list must be empty.
        assertTrue(Modalidade.fromJson(new JSONObject("{\"1\":{\"ID\":\"1\",\"nome\":\"Futsal\",\"divisoes\":{}},"
                + "\"2\":{\"ID\":\"2\",\"nome\":\"Vôlei\",\"divisoes\":{\"1\":{\"ID\":\"1\",\"nome\":\"A\","
                + "\"nomeExibicao\":\"Divisão A\",\"sexo\":{}}}}}")).isEmpty());
    }

    @Test
    public void comparatorsPutTheGreaterPlaceOrGroupAfter() {
        FaseGrupoUniversidade first = new FaseGrupoUniversidade();
        first.posicao = 1;
        FaseGrupoUniversidade second = new FaseGrupoUniversidade();
        second.posicao = 2;
        // compare(second, first) > 0 means position 2 sorts after position 1, which is ascending
        // order.
        assertTrue(new FaseGrupoUniversidade.FaseGrupoUniversidadeComparator().compare(second, first) > 0);

        JogoFaseGrupo a = new JogoFaseGrupo();
        a.grupoNome = 1;
        JogoFaseGrupo b = new JogoFaseGrupo();
        b.grupoNome = 2;
        // Games follow the same rule: group 2 sorts after group 1.
        assertTrue(new JogoFaseGrupo.JogoFaseGrupoComparator().compare(b, a) > 0);
    }

    @Test
    public void playTimesInTheNoonHourParseAsNoon() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ItemLanceALance.formatTime("2026-12-09 12:30:00"));

        // HOUR_OF_DAY counts 0 to 23, so this fails if 12:30 is read as half past midnight (hour
        // 0).
        assertEquals(12, calendar.get(Calendar.HOUR_OF_DAY));
    }
}
