/*
 * Displays a fixed block of descriptive text. onCreateView inflates the company layout and renders
 * an inline HTML string into its text view, with no arguments, loading or state involved.
 */
package com.solvavik.activity.company;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvavik.lhesp2020.R;

public class CompanyFragment extends Fragment {

    private static final String TAG = CompanyFragment.class.getSimpleName();

    /**
     * Takes no arguments and sets none, because all the content is built inside onCreateView.
     */
    public static CompanyFragment newInstance() {
        Log.d(TAG, "Creating fragment...");
        CompanyFragment fragment = new CompanyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.company, container, false);

        TextView sobreTxt = (TextView) view.findViewById(R.id.sobre_txt);
        // The text is HTML. The h3 tags make the section headings, and the newline characters are
        // treated as whitespace, so they do not break lines. Each br pair gives one line break, so
        // the two in a row leave a blank line between paragraphs. Changing the content means
        // editing this literal and keeping those pairs between paragraphs so the spacing stays the
        // same.
        String sobre = "<h3>SOBRE</h3>\n" +
                "A Liga Estadual Exemplo (LEX), filiada a Confederação Brasileira de Voleibol – CBV, é uma sociedade civil, sem fins econômicos, de âmbito Estadual, fundada na cidade de Belo Horizonte em 23 de abril de 1941, pelas associações: Minas Tênis Clube, Sociedade Esportiva Palestra Itália (hoje Cruzeiro Esporte Clube), Clube Atlético Mineiro, América Futebol Clube e Sport Clube Payssandu.\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "A Liga é constituída por todas as entidades filiadas e vinculadas que praticam o voleibol em Minas Gerais. Tem personalidade jurídica distinta das entidades que a compõem. A LEX tem como finalidade difundir, promover e representar o voleibol de MG junto aos poderes públicos no Estado e em todo o território nacional. A função destaque da LEX é regulamentar praticantes e profissionais que compõem a comissão técnica, além de promover a realização de campeonatos, torneios e cursos de capacitação para treinadores e árbitros.\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "O voleibol de Minas Gerais sempre foi destaque no cenário nacional. O estado é grande formador de talentos que fazem ou fizeram para de seleções nacionais, além disso, Minas Gerais tem como filiados  equipes de grande destaque no cenário nacional e mundial, na conquista de títulos expressivos e tradição na modalidade que atinge desde as categorias de base à adulta de alto rendimento.\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "<h3>NOSSA MISSÃO</h3>\n" +
                "É desenvolver um processo de coordenação administrativa, tecnológica e mercadológica eficaz e descentralizada, que permita a identificação correta do público alvo, buscando levar o voleibol de forma organizada, massificada e estruturada a todas as regiões do estado de Minas Gerais, visando um posicionamento esportivo e social de destaque.\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "<h3>DIRETORIA 2017 - 2020</h3>\n"+
                "Em 26 de janeiro de 2017, em Assembleia Geral, foram eleitos para mandato 2017/2020:\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "Presidente - Sr. Carlos Alberto Souza\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "Vice-presidente - Sr. Paulo Roberto Lima\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "Nomeando para diretoria:\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "Financeira - Ana Paula Ribeiro\n" +
                "<br></br>\n" +
                "<br></br>\n" +
                "Relações Públicas - Ricardo Almeida";


        // The string is rebuilt and parsed each time the view is created. If the layout has no
        // sobre_txt view, the screen stays empty without an error.
        if(sobreTxt != null) sobreTxt.setText(Html.fromHtml(sobre));

        return view;
    }
}
