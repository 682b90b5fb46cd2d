/*
 * Tests of the StartupManager sync against the stub event server. They use DATA, a minimal event,
 * or variants of it made by string replacement. `sync` starts loading, waits for the completion
 * callback and returns its value: TRUE when the data was stored, FALSE when the server did not
 * answer. The tests then check what the helpers read back.
 */
package com.solvavik.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.helpers.GinasioHelper;
import app.helpers.MarcacaoHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.UniversidadeHelper;

import com.solvavik.AppTestSupport;
import com.solvavik.models.Modalidade;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class StartupManagerTest {
    /**
     * A minimal event 242 with one division, one sex, two universities, one scoring type, one
     * venue, and a Futsal modality tied to them through evtMod 1201.
     */
    public static final String DATA = "{\"evento\":{\"ID\":\"242\",\"nome\":\"LHESP\"},"
            + "\"divisoes\":[{\"ID\":\"4\",\"nome\":\"A\",\"nomeExibicao\":\"Divisão A\"}],"
            + "\"sexos\":[{\"ID\":\"1\",\"nome\":\"masculino\",\"nomeExibicao\":\"Masculino\"}],"
            + "\"universidades\":[{\"ID\":\"11\",\"evtUnivID\":\"501\",\"nome\":\"Unicamp\",\"cor\":\"#B71C1C\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"},"
            + "{\"ID\":\"12\",\"evtUnivID\":\"502\",\"nome\":\"USP\",\"cor\":\"#FDD835\",\"corfonte\":\"#000000\",\"divisaoID\":\"4\"}],"
            + "\"tiposMarcacao\":[{\"ID\":1,\"nome\":\"Gol\",\"sigla\":\"G\",\"pontos\":\"1\",\"pontosAdversario\":\"0\"}],"
            + "\"modalidades\":[{\"ID\":\"3\",\"nome\":\"Futsal\",\"tipos\":[1],\"tempos\":[]}],"
            + "\"evtMods\":[{\"evtModID\":\"1201\",\"modalidadeID\":\"3\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"grupo\"}],"
            + "\"locais\":[{\"ID\":31,\"latitude\":\"-22.8\",\"longitude\":\"-47.0\",\"endereco\":\"Av. 1\",\"imagens\":[\"301\"],"
            + "\"pracaesportiva\":{\"titulo_calendario\":\"Ginásio Multi\",\"titulo_aba\":\"Multi\"}}]}";

    private EventServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * If the callback never fires, the await assertion fails, so an unset value is never returned.
     */
    private Boolean sync() throws Exception {
        AtomicReference<Boolean> finished = new AtomicReference<>();
        new StartupManager(finished::set).startLoading();
        assertTrue(AppTestSupport.await(() -> finished.get() != null));
        return finished.get();
    }

    @Test
    public void firstSyncFillsTheDatabaseAndTheHelpers() throws Exception {
        server = AppTestSupport.startServer(DATA);

        assertEquals(Boolean.TRUE, sync());

        // This lookup uses the event-university id ("evtUnivID"), not the university's own ID.
        assertEquals("Unicamp", UniversidadeHelper.getInstance().findByEventoId("501").mNome);
        Modalidade futsal = ModalidadeHelper.getInstance().getFirstModalidade();
        assertEquals("Futsal", futsal.mNome);
        assertEquals("Divisão A", futsal.mDivisao.mNome);
        assertEquals("Masculino", futsal.mSexo.mNomeExibicao);
        // Rows are stored under the event id taken from "evento".
        assertEquals(1, Modalidade.getAllFromDatabase("242").size());
        assertEquals("Ginásio Multi", GinasioHelper.getInstance().getGinasioNomes().get(0));
        assertEquals("Gol", MarcacaoHelper.getInstance().getTipoById("1").nome);
    }

    @Test
    public void withTheServerDownLoadingStillFinishes() throws Exception {
        server = AppTestSupport.startServer(DATA);
        // Stopping the server right after starting it leaves nothing answering, so the sync has to
        // fail.
        server.stop();
        server = null;

        assertEquals(Boolean.FALSE, sync());
        // Even after a failed sync the app is marked as started.
        assertTrue(KnApplication.isAppStarted());
    }

    @Test
    public void theLeagueEntryIsPutInFrontOfTheModalities() throws Exception {
        // Futsal is renamed to Vôlei, and a league modality (id 9) with its evtMod 1209 is put at
        // the front of both arrays.
        server = AppTestSupport.startServer(DATA.replace("\"Futsal\"", "\"Vôlei\"")
                .replace("\"modalidades\":[", "\"modalidades\":[{\"ID\":\"9\",\"nome\":\"Liga Beneditina\",\"tipos\":[1],\"tempos\":[]},")
                .replace("\"evtMods\":[", "\"evtMods\":[{\"evtModID\":\"1209\",\"modalidadeID\":\"9\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"grupo\"},"));

        assertEquals(Boolean.TRUE, sync());

        // The league entry comes first.
        assertEquals("Liga Beneditina", ModalidadeHelper.getInstance().getFirstModalidade().mNome);
    }
}
