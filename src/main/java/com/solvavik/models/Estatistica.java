/*
 * Turns the "evtMods" JSON of one division and sex into a list of EstMod summaries, one per
 * modality entry whose value is an object. The caller sets the division and sex display names
 * first, through setDivisaoName and setmSexoName, and getModalidades copies them into every EstMod
 * it builds. EstAthlete and EstMod have no public setters for most fields; getModalidades fills
 * their private fields directly as the enclosing class. For each modality it reads the optional
 * info, then the general marks and the best attack and defence IDs, then the per-university points
 * for those IDs, then the players.
 */
package com.solvavik.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Estatistica {

    private static final String TAG = "Estatistica";

    /**
     * One player row of a modality's statistics; numbers stay 0 and strings stay null when the
     * JSON lacks their key.
     */
    public static class EstAthlete{

        private int eficiencia;

        private String evento_universidadeID;

        private String nome;

        private int ranking;

        public int getEficiencia() {
            return eficiencia;
        }

        public String getEventoUniversidadeID() {
            return evento_universidadeID;
        }

        public String getNome() {
            return nome;
        }

        public int getRanking() {
            return ranking;
        }

        public void setEficiencia(int eficiencia) {
            this.eficiencia = eficiencia;
        }

        public void setEventoUniversidadeID(String evento_universidadeID) {
            this.evento_universidadeID = evento_universidadeID;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

    }

    /**
     * Summary of one modality: its identifiers, general marks, the IDs and points of the best
     * attack and defence, its players, and the division and sex names copied from the Estatistica
     * that built it.
     */
    public static class EstMod{

        private List<EstAthlete> atletas = new ArrayList<EstAthlete>();

        private String id;

        private String imagemQuadraID;

        private List<MarcacaoTO> marcacoes = new ArrayList<MarcacaoTO>();

        private String melhorAtaqueId;

        private double melhorAtaquePts;

        private double melhorAtaquePtsMedia;

        private String melhorDefesaId;

        private double melhorDefesaPts;

        private double melhorDefesaPtsMedia;

        private String modID;

        private String nome;

        /**
         * Private so that only Estatistica, through getModalidades, creates instances.
         */
        private EstMod() {}

        public List<EstAthlete> getAtletas() {
            return atletas;
        }

        public String getId() {
            return id;
        }

        public String getImagemQuadraID() {
            return imagemQuadraID;
        }

        public List<MarcacaoTO> getMarcacoes() {
            return marcacoes;
        }

        public String getMelhorAtaqueId() {
            return melhorAtaqueId;
        }

        public double getMelhorAtaquePts() {
            return melhorAtaquePts;
        }

        public double getMelhorAtaquePtsMedia() {
            return melhorAtaquePtsMedia;
        }

        public String getMelhorDefesaId() {
            return melhorDefesaId;
        }

        public double getMelhorDefesaPts() {
            return melhorDefesaPts;
        }

        public double getMelhorDefesaPtsMedia() {
            return melhorDefesaPtsMedia;
        }

        public String getModID() {
            return modID;
        }

        public String getNome() {
            return nome;
        }

        /**
         * These return the names copied in by getModalidades, not values from the modality JSON.
         */
        public String getmDivisaoName() {
            return mDivisaoName;
        }

        public String getmSexoName() {
            return mSexoName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        private String mDivisaoName;

        private String mSexoName;
    }

    /**
     * Display names set by the caller and copied into each EstMod; they stay null if the setters
     * were not called before getModalidades.
     */
    private String mDivisaoName;

    private String mSexoName;

    /**
     * Returns an empty list for null input. Any JSONException outside the inner try blocks ends
     * the whole walk, because the catch sits outside the loop; the list then holds only the
     * modalities completed before the failure.
     */
    public List<EstMod> getModalidades(JSONObject evtMods){
        List<EstMod> estMods = new ArrayList<EstMod>();

        try {
            if (evtMods != null) {

                Iterator<String> modKeys = evtMods.keys();
                EstMod estMod;
                JSONObject mod;

                while(modKeys.hasNext()){

                    estMod = new EstMod();

                    String modId = modKeys.next();

                    // Entries whose value is not a JSON object are skipped without adding
                    // anything, so the instance created above is dropped.
                    if (evtMods.get(modId) instanceof JSONObject) {

                        mod = evtMods.getJSONObject(modId);

                        if(mod != null && mod.has("info")){
                            JSONObject info = mod.getJSONObject("info");

                            if(info != null){

                                // id is set only when an info block exists; a modality without one
                                // is still added, with id, modID and nome null.
                                estMod.id = modId;

                                if(info.has("modID")){
                                    estMod.modID = info.getString("modID");
                                }

                                if(info.has("imagemQuadraID")){
                                    estMod.imagemQuadraID = info.getString("imagemQuadraID");
                                }

                                if(info.has("nome")){
                                    estMod.nome = info.getString("nome");
                                }
                            }
                        }

                        if(mod != null && mod.has("estatisticas")){
                            JSONObject estatisticas = mod.getJSONObject("estatisticas");

                            if(estatisticas != null){

                                if(estatisticas.has("geral")){
                                    JSONObject geral = estatisticas.getJSONObject("geral");

                                    if(geral != null){
                                        // Errors while reading marks are ignored here, so marks
                                        // parsed before the failure are kept and the best attack
                                        // and defence are still read.
                                        try {

                                            if(geral.has("marcacoes")){
                                                JSONObject _marcacoes = geral.getJSONObject("marcacoes");

                                                if(_marcacoes != null){

                                                    // Each key of the marks object becomes a MarcacaoTO
                                                    // with that key as id and its value, read with
                                                    // getString, as value.
                                                    JSONArray marcacoes = _marcacoes.names();

                                                    if(marcacoes != null){
                                                        for (int i = 0; i < marcacoes.length(); i++) {

                                                            MarcacaoTO mm = new MarcacaoTO();
                                                            mm.id = marcacoes.getString(i);
                                                            mm.value = _marcacoes.getString(marcacoes.getString(i));

                                                            estMod.marcacoes.add(mm);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        catch (JSONException e) {
                                        }

                                        // A JSON null leaves the ID null, so later no university
                                        // matches it and its points stay 0.
                                        if (geral.has("melhorAtaque") && !geral.isNull("melhorAtaque")) {
                                            estMod.melhorAtaqueId = geral.getString("melhorAtaque");
                                        }

                                        if (geral.has("melhorDefesa") && !geral.isNull("melhorDefesa")) {
                                            estMod.melhorDefesaId = geral.getString("melhorDefesa");
                                        }
                                    }
                                }

                                // Must run after the general block, because it matches
                                // universities against the best attack and defence IDs read there.
                                try {
                                    if(estatisticas.has("universidades")){
                                        JSONObject universidades = estatisticas.getJSONObject("universidades");

                                        if(universidades != null){
                                            JSONArray uniKeys = universidades.names();

                                            if(uniKeys != null){
                                                for (int i = 0; i < uniKeys.length(); i++){

                                                    JSONObject uni = universidades.getJSONObject(uniKeys.getString(i));

                                                    if(uni != null && uni.has("evtUniID")){
                                                        String eventoUniID = uni.getString("evtUniID");

                                                        // The university whose evtUniID equals the
                                                        // best-attack ID supplies its totals, e.g. pontos 30
                                                        // and pontosJogo 7.5 give melhorAtaquePts 30.0 and
                                                        // melhorAtaquePtsMedia 7.5. A missing key throws and
                                                        // stops the remaining universities.
                                                        if (eventoUniID.equals(estMod.melhorAtaqueId)) {
                                                            estMod.melhorAtaquePts = uni.getDouble("pontos");
                                                            estMod.melhorAtaquePtsMedia = uni.getDouble("pontosJogo");
                                                        }
                                                        // Checked independently of the attack case, so one
                                                        // university can fill both the attack and the
                                                        // defence figures.
                                                        if (eventoUniID.equals(estMod.melhorDefesaId)) {
                                                            estMod.melhorDefesaPts = uni.getDouble("pontosSofridos");
                                                            estMod.melhorDefesaPtsMedia = uni.getDouble("pontosSofridosJogo");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    Log.d(TAG, "Sem universidades: " + e.toString());
                                }

                                // A failure while reading players is logged and ends the player
                                // loop; athletes already added are kept.
                                try {
                                    if(estatisticas.has("jogadores")){
                                        JSONObject jogadores = estatisticas.getJSONObject("jogadores");

                                        if(jogadores != null){
                                            JSONArray jgKeys = jogadores.names();

                                            if(jgKeys != null){
                                                for (int i = 0; i < jgKeys.length(); i++){

                                                    JSONObject jg = jogadores.getJSONObject(jgKeys.getString(i));

                                                    if(jg != null){
                                                        // Each player entry yields an athlete, even when
                                                        // none of the four keys is present.
                                                        EstAthlete athlete = new EstAthlete();

                                                        if(jg.has("ranking")){
                                                            athlete.ranking = jg.getInt("ranking");
                                                        }

                                                        if(jg.has("eficiencia")){
                                                            athlete.eficiencia = jg.getInt("eficiencia");
                                                        }

                                                        if(jg.has("nome")){
                                                            athlete.nome = jg.getString("nome");
                                                        }

                                                        if(jg.has("evento_universidadeID")){
                                                            athlete.evento_universidadeID = jg.getString("evento_universidadeID");
                                                        }

                                                        estMod.atletas.add(athlete);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, "Sem jogadores " + e.toString());
                                }
                            }
                        }

                        // Copied even when info or statistics are absent, so every returned EstMod
                        // carries the names set on this instance.
                        estMod.mDivisaoName = mDivisaoName;
                        estMod.mSexoName = mSexoName;

                        estMods.add(estMod);
                    }
                }
            }
        }
        catch (JSONException e){
            // Only reached for errors outside the inner blocks, such as an info, estatisticas or
            // geral value that is not an object.
            Log.d(TAG, "Exception " + e.toString());
        }

        return estMods;
    }

    /**
     * Call these before getModalidades; later calls do not affect EstMods already built.
     */
    public void setDivisaoName(String value){
        this.mDivisaoName = value;
    }

    public void setmSexoName(String value){
        this.mSexoName = value;
    }
}
