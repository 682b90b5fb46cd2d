package com.solvavik.activity.jogoespecifico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavik.AppTestSupport;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.EventServer;

/** An individual modality's disputes, opened from its row (calendar, Home) by evtModID. */
@RunWith(RobolectricTestRunner.class)
public class JogoEspecificoActivityTest {
    static final String DATA = "{\"evento\":{\"ID\":\"242\",\"nome\":\"LHESP\"},"
            + "\"divisoes\":[{\"ID\":\"4\",\"nome\":\"A\",\"nomeExibicao\":\"Divisão A\"}],"
            + "\"sexos\":[{\"ID\":\"1\",\"nome\":\"masculino\",\"nomeExibicao\":\"Masculino\"}],"
            + "\"universidades\":[{\"ID\":\"11\",\"evtUnivID\":\"501\",\"nome\":\"Unicamp\",\"cor\":\"#B71C1C\",\"corfonte\":\"#FFFFFF\",\"divisaoID\":\"4\"}],"
            + "\"tiposMarcacao\":[],\"modalidades\":[{\"ID\":\"9\",\"nome\":\"Atletismo 100m\",\"tipos\":[],\"tempos\":[]}],"
            + "\"evtMods\":[{\"evtModID\":\"1203\",\"modalidadeID\":\"9\",\"divisaoID\":\"4\",\"sexoID\":\"1\",\"tipo\":\"individual\"}],"
            + "\"locais\":[{\"ID\":33,\"latitude\":\"-22.8\",\"longitude\":\"-47.0\",\"endereco\":\"R. 1\",\"imagens\":[\"303\"],"
            + "\"pracaesportiva\":{\"titulo_calendario\":\"Pista\",\"titulo_aba\":\"Pista\"}}],"
            + "\"jogadores\":[{\"ID\":\"701\",\"evtUniID\":\"501\",\"nome\":\"Lucas\",\"evtMods\":[\"1203\"]},"
            + "{\"ID\":\"721\",\"evtUniID\":\"501\",\"nome\":\"Marcos\",\"evtMods\":[\"1203\"]},"
            + "{\"ID\":\"722\",\"evtUniID\":\"501\",\"nome\":\"Rodrigo\",\"evtMods\":[\"1203\"]},"
            + "{\"ID\":\"723\",\"evtUniID\":\"501\",\"nome\":\"Caio\",\"evtMods\":[\"1203\"]}],"
            + "\"disputas\":[{\"ID\":\"61\",\"evtModID\":\"1203\",\"nome\":\"Eliminatória\",\"data\":\"2020-06-10 09:00:00\",\"localID\":\"33\","
            + "\"campo\":\"Tempo\",\"unidade\":\"s\",\"status\":\"finalizado\",\"ordenamento\":\"ASC\","
            + "\"atletas\":{\"723\":\"\",\"701\":\"11.02\",\"721\":\"11.35\",\"722\":\"10.98\"}},"
            + "{\"ID\":\"62\",\"evtModID\":\"1203\",\"nome\":\"Final\",\"data\":\"2099-06-10 16:00:00\",\"localID\":\"33\",\"campo\":\"Tempo\","
            + "\"unidade\":\"s\",\"status\":\"definido\",\"ordenamento\":\"ASC\",\"linkStreaming\":\"https://www.twitch.tv/lhesp\","
            + "\"atletas\":{\"701\":\"\",\"722\":\"\"}}]}";

    private EventServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTabPerDisputeWithItsAthletesInClassificationOrder() throws Exception {
        server = AppTestSupport.startServer(DATA);
        AtomicReference<Boolean> synced = new AtomicReference<>();
        new StartupManager(synced::set).startLoading();
        assertTrue(AppTestSupport.await(() -> synced.get() != null));
        Bundle row = new Bundle();
        row.putSerializable("jogo_especifico_modalidade_evt_id", "1203");
        row.putSerializable("jogo_especifico_modalidade_id", "9");

        JogoEspecificoActivity activity =
                Robolectric.buildActivity(JogoEspecificoActivity.class, new Intent().putExtras(row)).setup().get();
        ViewPager pager = activity.findViewById(R.id.jogo_especifico_especial_view_pager);
        assertTrue(AppTestSupport.await(() -> pager.getAdapter() != null));

        PagerAdapter tabs = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.add(tabs.getPageTitle(i).toString().trim());
        }
        assertEquals(Arrays.asList("Informações", "Transmissão", "Eliminatória", "Final", "Comentários"), titles);
        assertEquals("Atletismo 100m Masculino", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        View info = page(pager, 0).getView();
        assertTrue(info.findViewById(R.id.modalidade_desc).isShown());
        assertEquals("Atletismo 100m", ((TextView) info.findViewById(R.id.modalidade_desc)).getText().toString());
        assertEquals("https://www.twitch.tv/lhesp",
                shadowOf((WebView) page(pager, 1).getView().findViewById(R.id.streaming_web_view)).getLastLoadedUrl());

        ListView athletes = page(pager, 2).getView().findViewById(R.id.jogo_especifico_especial_item_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < athletes.getAdapter().getCount(); i++) {
            View line = athletes.getAdapter().getView(i, null, athletes);
            lines.add(((TextView) line.findViewById(R.id.jogo_especifico_jogador_uni)).getText() + " "
                    + ((TextView) line.findViewById(R.id.jogo_especifico_jogador_atleta)).getText() + " "
                    + ((TextView) line.findViewById(R.id.jogo_especifico_jogador_valor)).getText());
        }
        assertEquals(Arrays.asList("1 Rodrigo 10.98s", "2 Lucas 11.02s", "3 Marcos 11.35s", "- Caio "), lines);
    }

    private static Fragment page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }
}
