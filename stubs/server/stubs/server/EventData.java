// Stand-in for the LHESP event backend, which cannot be had: the tables of one event and the API routes computed from them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The event's tables (a JSON object of tables, see sample-data.json) and one method per route of the app's API. */
final class EventData {

    /** An answer with an HTTP error status. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final JsonObject db;

    EventData(JsonObject db) {
        this.db = db;
        if (!db.has("evento")) throw new IllegalArgumentException("data set without \"evento\"");
    }

    /** Answers route {@code r} with the query parameters {@code q}: a JsonElement, or a String for an HTML page. */
    synchronized Object answer(String r, Map<String, String> q) {
        JsonObject j = json(q.get("json"));
        switch (r) {
            case "evento/getUniversidades": event(q.get("id")); return universidades();
            case "evento/getModalidades": event(q.get("id")); return modalidades();
            case "local/getLocais": event(q.get("eventoID")); return locais();
            case "tipomarcacao/getTipos": return db.getAsJsonArray("tiposMarcacao").deepCopy();
            case "evento/getDisputas": event(q.get("id")); return disputas("true".equals(q.get("aovivo_")));
            case "eventoApp/getVersions": return versions(event(s(j, "eventoID")));
            case "evento/home": event(s(j, "ID")); return home(s(j, "universidadeID"), s(j, "jogadorID"));
            case "site/resultados": return resultados(q);
            case "site/tempoReal": return tempoReal(need(q.get("jogoID"), "jogoID"));
            case "eventoModalidade/getClassificacaoGrupos": return classificacao(evtMod(s(j, "ID")));
            case "evento/getTorcidas": event(s(j, "ID")); return torcidas();
            case "evento/torcer": return torcer(j);
            case "evento/getNoticias": event(s(j, "ID")); return noticias(s(j, "universidadeID"));
            case "eventoComentario/getComentarios": event(s(j, "eventoID")); return comentarios(s(j, "jogoID"), s(j, "evtModID"));
            case "eventoComentario/inserir": return inserirComentario(j);
            case "evento/getJogadores": event(s(j, "eventoID")); return jogadores(s(j, "nome"));
            case "evento/getEstatisticasJogador": event(s(j, "eventoID"));
                return playerStats(found(row("jogadores", "ID", need(s(j, "jogadorID"), "jogadorID")), "jogador"));
            case "evento/getEstatisticasEquipe": event(s(j, "eventoID"));
                return teamStats(s(found(uniByEvt(need(s(j, "evtUniID"), "evtUniID")), "evtUniID"), "evtUnivID"));
            case "evento/getEstatisticasGerais": event(s(j, "eventoID")); return estatisticasGerais();
            case "site/destaquesStats": return destaques(evtMod(q.get("evtModID")), need(q.get("tipoMarcacaoID"), "tipoMarcacaoID"));
            case "fbuser/inserir": upsert("fbusers", "fbuserid", j, "nome", "email", "fbuserid", "eventoID", "userID"); return new JsonPrimitive("sucesso");
            case "appuser/cadastrar": return upsert("appusers", "userID", j, "userID", "eventoID", "universidadeID", "ativo");
            case "evento/showRegulamento": event(q.get("id"));
                return "<html><head><meta charset=\"utf-8\"><title>Regulamento</title></head><body><h1>" + s(evento(), "nome")
                        + "</h1><p>" + s(evento(), "regulamento") + "</p></body></html>";
            default: throw new HttpError(404, "unknown route: " + r);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject json(String text) {
        if (text == null) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new HttpError(400, "json is not a JSON object: " + text);
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(String v, String what) {
        if (v == null || v.isEmpty()) throw new HttpError(400, "missing " + what);
        return v;
    }

    private static <T> T found(T o, String what) {
        if (o == null) throw new HttpError(404, "no such " + what);
        return o;
    }

    private static JsonObject copy(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src != null && src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    private static JsonArray arr(Collection<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    private JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : table(name)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject row(String name, String key, String value) {
        for (JsonObject o : rows(name)) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    private JsonObject evento() {
        return db.getAsJsonObject("evento");
    }

    /** Checks the event id of a request: 400 without one, 404 for another event. */
    private String event(String id) {
        if (!need(id, "event id").equals(s(evento(), "ID"))) throw new HttpError(404, "no such event: " + id);
        return id;
    }

    private JsonObject evtMod(String id) {
        return found(row("evtMods", "evtModID", need(id, "evtModID")), "evtModID " + id);
    }

    private JsonObject modalidade(JsonObject em) {
        return row("modalidades", "ID", s(em, "modalidadeID"));
    }

    private JsonObject uniByEvt(String evtUniId) {
        return row("universidades", "evtUnivID", evtUniId);
    }

    private boolean individual(JsonObject em) {
        return "individual".equals(s(em, "tipo"));
    }

    private static boolean started(JsonObject g) {
        return "iniciado".equals(s(g, "status")) || finished(g);
    }

    private static boolean finished(JsonObject g) {
        return "finalizado".equals(s(g, "status"));
    }

    private static boolean involves(JsonObject g, String evtUniId) {
        return evtUniId != null && (evtUniId.equals(s(g, "adv1")) || evtUniId.equals(s(g, "adv2")));
    }

    private List<JsonObject> of(String name, String evtModId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows(name)) if (evtModId.equals(s(o, "evtModID"))) l.add(o);
        return l;
    }

    private static int num(JsonObject scores, String key) {
        JsonElement e = scores == null ? null : scores.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The team ahead (on points, then penalties; the present team in a W.O.), null on a tie or without two teams. */
    private static String leader(JsonObject g) {
        String a = s(g, "adv1"), b = s(g, "adv2"), wo = s(g, "wo");
        if (a == null || b == null) return null;
        if (wo != null) return wo.equals(a) ? b : a;
        int c = Integer.compare(num(g.getAsJsonObject("placar"), a), num(g.getAsJsonObject("placar"), b));
        if (c == 0) c = Integer.compare(num(g.getAsJsonObject("penaltis"), a), num(g.getAsJsonObject("penaltis"), b));
        return c > 0 ? a : c < 0 ? b : null;
    }

    private int torcida(String evtUniId) {
        return num(db.getAsJsonObject("torcidas"), evtUniId);
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : rows(table)) max = Math.max(max, Integer.parseInt(s(o, "ID")));
        return max + 1;
    }

    // ---------------------------------------------------------------- registration data

    private JsonArray universidades() {
        JsonArray out = new JsonArray();
        for (JsonObject u : rows("universidades")) {
            JsonObject o = copy(u, "ID", "nome", "cor", "corfonte", "evtUnivID");
            o.addProperty("torcida", String.valueOf(torcida(s(u, "evtUnivID"))));
            o.addProperty("divisao", s(row("divisoes", "ID", s(u, "divisaoID")), "nome"));
            out.add(o);
        }
        return out;
    }

    private JsonObject modalidades() {
        JsonObject out = new JsonObject();
        for (JsonObject em : rows("evtMods")) {
            JsonObject m = modalidade(em), d = row("divisoes", "ID", s(em, "divisaoID")), sx = row("sexos", "ID", s(em, "sexoID"));
            JsonObject mo = child(out, s(m, "ID"));
            copy(m, "ID", "nome", "imagemQuadraID", "imagemID").entrySet().forEach(e -> mo.add(e.getKey(), e.getValue()));
            JsonObject dv = child(child(mo, "divisoes"), s(d, "ID"));
            copy(d, "ID", "nome", "nomeExibicao").entrySet().forEach(e -> dv.add(e.getKey(), e.getValue()));
            JsonObject so = copy(sx, "ID", "nome", "nomeExibicao");
            copy(em, "evtModID", "tipo", "tipoMarcacao").entrySet().forEach(e -> so.add(e.getKey(), e.getValue()));
            child(dv, "sexo").add(s(sx, "ID"), so);
        }
        return out;
    }

    private JsonArray locais() {
        JsonArray out = new JsonArray();
        for (JsonObject l : rows("locais")) {
            JsonObject o = l.deepCopy();
            if (o.has("pracaesportiva")) { // the modalities played there, from the games and disputes
                Set<String> mods = new LinkedHashSet<>();
                for (String t : new String[] {"jogos", "disputas"})
                    for (JsonObject g : rows(t))
                        if (s(l, "ID").equals(s(g, "localID"))) mods.add(s(modalidade(evtMod(s(g, "evtModID"))), "ID"));
                o.getAsJsonObject("pracaesportiva").add("modalidades", arr(mods));
            }
            out.add(o);
        }
        return out;
    }

    private JsonArray versions(String eventoId) {
        JsonArray out = new JsonArray();
        for (JsonObject v : rows("versoes")) if (eventoId.equals(s(v, "eventoID"))) out.add(v.deepCopy());
        return out;
    }

    // ---------------------------------------------------------------- games

    private JsonObject adversario(String evtUniId, JsonObject detailedGame) {
        JsonObject u = uniByEvt(evtUniId), o = new JsonObject();
        if (u == null) {
            o.addProperty("nome", "A definir");
            return o;
        }
        o = copy(u, "ID", "evtUnivID", "nome", "cor");
        o.addProperty("torcida", torcida(evtUniId));
        if (detailedGame != null) {
            String jogoId = s(detailedGame, "ID");
            JsonObject jogadores = new JsonObject();
            for (JsonObject p : rows("jogadores"))
                if (evtUniId.equals(s(p, "evtUniID")) && p.getAsJsonArray("evtMods").contains(detailedGame.get("evtModID"))) {
                    JsonObject jp = copy(p, "ID", "pessoaID", "nome", "numero");
                    jp.addProperty("evento_universidadeID", evtUniId);
                    jp.addProperty("jogador_jogoID", jogoId + s(p, "ID"));
                    jogadores.add(jogoId + s(p, "ID"), jp);
                }
            JsonArray marcacoes = new JsonArray();
            if (detailedGame.has("marcacoes"))
                for (JsonElement e : detailedGame.getAsJsonArray("marcacoes")) {
                    JsonObject mk = e.getAsJsonObject();
                    if (!evtUniId.equals(s(row("jogadores", "ID", s(mk, "jogadorID")), "evtUniID"))) continue;
                    JsonObject o2 = copy(mk, "ID", "horario", "comentario");
                    o2.addProperty("jogoID", jogoId);
                    o2.addProperty("evento_universidadeID", evtUniId);
                    o2.addProperty("tipoMarcacaoID", mk.get("tipo").getAsInt());
                    o2.addProperty("jogador_jogoID", jogoId + s(mk, "jogadorID"));
                    o2.addProperty("jogo_tempoID", jogoId + s(mk, "tempo"));
                    marcacoes.add(o2);
                }
            o.add("jogadores", jogadores);
            o.add("marcacoes", marcacoes);
        }
        return o;
    }

    private JsonObject resultado(JsonObject g) {
        JsonObject r = new JsonObject();
        String a = s(g, "adv1"), b = s(g, "adv2"), win = "", lose = "";
        r.addProperty("status", s(g, "status"));
        if (started(g) && a != null && b != null) { // the app reads the score through vencedorID: a tie keeps adv1 first
            win = leader(g) == null ? a : leader(g);
            lose = win.equals(a) ? b : a;
        }
        r.addProperty("vencedorID", win);
        r.addProperty("perdedorID", lose);
        r.addProperty("tipo", s(g, "wo") != null ? "wo" : "normal");
        if (started(g)) {
            if (g.has("placar")) r.addProperty("pontos", g.get("placar").toString());
            if (g.has("penaltis")) r.addProperty("penalty", g.get("penaltis").toString());
            if (g.has("sets")) {
                JsonObject sets = new JsonObject();
                JsonArray list = g.getAsJsonArray("sets");
                for (int i = 0; i < list.size(); i++) sets.add(String.valueOf(i + 1), list.get(i).deepCopy());
                r.add("pontosSet", sets);
            }
            if (!finished(g) && !win.isEmpty())
                r.addProperty("_acirrada", String.valueOf(Math.abs(num(g.getAsJsonObject("placar"), a) - num(g.getAsJsonObject("placar"), b)) <= 1));
        }
        return r;
    }

    /** A game as DisplayJogo.fromJson reads it. */
    private JsonObject displayJogo(JsonObject g) {
        JsonObject em = evtMod(s(g, "evtModID")), o = new JsonObject(), jogo = copy(g, "ID", "nome", "data");
        o.addProperty("paiID", s(g, "paiID") == null ? "" : s(g, "paiID"));
        o.addProperty("nivel", s(g, "nivel"));
        o.addProperty("pracaesportivaID", s(g, "localID"));
        if (g.has("grupo")) o.addProperty("grupo", s(g, "grupo"));
        o.addProperty("divisao", s(row("divisoes", "ID", s(em, "divisaoID")), "nome"));
        jogo.add("adv1", adversario(s(g, "adv1"), null));
        jogo.add("adv2", adversario(s(g, "adv2"), null));
        jogo.add("resultado", resultado(g));
        o.add("jogo", jogo);
        o.add("sexo", copy(row("sexos", "ID", s(em, "sexoID")), "ID", "nome", "nomeExibicao"));
        o.add("modalidade", copy(modalidade(em), "ID", "nome"));
        return o;
    }

    private JsonArray displayList(List<JsonObject> games) {
        games.sort(Comparator.comparing((JsonObject g) -> s(g, "data")).thenComparing(g -> s(g, "ID")));
        JsonArray out = new JsonArray();
        games.forEach(g -> out.add(displayJogo(g)));
        return out;
    }

    private JsonElement resultados(Map<String, String> q) {
        List<JsonObject> games = new ArrayList<>();
        if (q.containsKey("evtModID")) {
            JsonObject em = evtMod(q.get("evtModID"));
            if (individual(em)) return jogoEspecifico(em);
            games.addAll(of("jogos", s(em, "evtModID")));
            return games.isEmpty() ? JsonNull.INSTANCE : displayList(games);
        }
        event(q.get("eventoID"));
        JsonObject uni = row("universidades", "ID", q.get("universidadeID"));
        for (JsonObject g : rows("jogos")) {
            JsonObject em = evtMod(s(g, "evtModID"));
            if (q.containsKey("universidadeID") && !involves(g, s(uni, "evtUnivID"))) continue;
            if (q.containsKey("modalidadeID") && !q.get("modalidadeID").equals(s(em, "modalidadeID"))) continue;
            if (q.containsKey("ginasioID") && !q.get("ginasioID").equals(s(g, "localID"))) continue;
            if (q.containsKey("divisaoID") && !q.get("divisaoID").equals(s(em, "divisaoID"))) continue;
            if (q.containsKey("status") && !q.get("status").equals(s(g, "status"))) continue;
            games.add(g);
        }
        return games.isEmpty() ? JsonNull.INSTANCE : displayList(games); // the backend answers null, not [], for no game
    }

    /** An individual modality with its disputes, as JogoEspecifico.fromJson reads it. */
    private JsonObject jogoEspecifico(JsonObject em) {
        JsonObject o = copy(em, "evtModID", "modalidadeID", "divisaoID", "sexoID");
        o.addProperty("modalidade", s(modalidade(em), "nome"));
        JsonArray disputas = new JsonArray();
        List<JsonObject> list = of("disputas", s(em, "evtModID"));
        list.sort(Comparator.comparing(d -> s(d, "data")));
        for (JsonObject d : list) {
            JsonObject od = copy(d, "ID", "data", "nome", "campo", "unidade", "status", "ordenamento", "linkStreaming");
            od.addProperty("pracaesportivaID", s(d, "localID"));
            Map<String, Integer> rank = places(d);
            JsonObject jogadores = new JsonObject();
            for (Map.Entry<String, JsonElement> a : d.getAsJsonObject("atletas").entrySet()) {
                JsonObject p = row("jogadores", "ID", a.getKey()), jp = copy(p, "ID", "nome");
                jp.addProperty("valor", a.getValue().getAsString());
                jp.addProperty("universidadeID", s(uniByEvt(s(p, "evtUniID")), "ID"));
                jp.add("classificacao", rank.containsKey(a.getKey()) ? new JsonPrimitive(String.valueOf(rank.get(a.getKey()))) : JsonNull.INSTANCE);
                jogadores.add(a.getKey(), jp);
            }
            od.add("jogadores", jogadores);
            disputas.add(od);
        }
        o.add("disputas", disputas);
        return o;
    }

    /** Places of a dispute's athletes that have a mark, by the dispute's ordering (ASC: lower is better). */
    private static Map<String, Integer> places(JsonObject d) {
        List<Map.Entry<String, JsonElement>> marked = new ArrayList<>();
        for (Map.Entry<String, JsonElement> a : d.getAsJsonObject("atletas").entrySet())
            if (!a.getValue().getAsString().isEmpty()) marked.add(a);
        Comparator<Map.Entry<String, JsonElement>> byValue = Comparator.comparingDouble(a -> Double.parseDouble(a.getValue().getAsString()));
        marked.sort("DESC".equalsIgnoreCase(s(d, "ordenamento")) ? byValue.reversed() : byValue);
        Map<String, Integer> rank = new HashMap<>();
        for (int i = 0; i < marked.size(); i++) rank.put(marked.get(i).getKey(), i + 1);
        return rank;
    }

    private JsonArray disputas(boolean live) {
        JsonArray out = new JsonArray();
        for (JsonObject d : rows("disputas")) {
            if (live && !"iniciado".equals(s(d, "status"))) continue;
            JsonObject em = evtMod(s(d, "evtModID")), m = modalidade(em), o = copy(d, "ID", "data", "localID", "evtModID");
            o.addProperty("modalidadeID", s(m, "ID"));
            o.addProperty("modalidadeNome", s(m, "nome"));
            o.addProperty("sexoID", s(em, "sexoID"));
            o.addProperty("sexoNome", s(row("sexos", "ID", s(em, "sexoID")), "nomeExibicao"));
            o.addProperty("divisaoID", s(em, "divisaoID"));
            o.addProperty("divisaoNome", s(row("divisoes", "ID", s(em, "divisaoID")), "nomeExibicao"));
            out.add(o);
        }
        return out;
    }

    /** One game's live page (DetailedJogo.fromJSON); a jogoID that is no number (the widget sends "{ID}") lists the live games. */
    private JsonElement tempoReal(String jogoId) {
        if (!jogoId.matches("\\d+")) {
            List<JsonObject> live = new ArrayList<>();
            for (JsonObject g : rows("jogos")) if ("iniciado".equals(s(g, "status"))) live.add(g);
            return displayList(live);
        }
        JsonObject g = found(row("jogos", "ID", jogoId), "jogo " + jogoId);
        JsonObject em = evtMod(s(g, "evtModID")), m = modalidade(em), d = row("divisoes", "ID", s(em, "divisaoID"));
        JsonObject res = resultado(g), jogo = copy(g, "ID", "nome", "data");
        jogo.addProperty("pracaesportivaID", s(g, "localID"));
        jogo.addProperty("evento_universidade_1ID", s(g, "adv1") == null ? "" : s(g, "adv1"));
        jogo.addProperty("evento_universidade_2ID", s(g, "adv2") == null ? "" : s(g, "adv2"));
        jogo.add("vencedorID", res.get("vencedorID"));
        jogo.add("perdedorID", res.get("perdedorID"));
        jogo.addProperty("modalidadeNome", s(m, "nome"));
        jogo.addProperty("modalidadeID", s(m, "ID"));
        jogo.addProperty("evento_modalidadeID", s(em, "evtModID"));
        jogo.addProperty("sexo", s(row("sexos", "ID", s(em, "sexoID")), "nomeExibicao"));
        jogo.add("resultado", res);
        for (JsonObject gr : of("grupos", s(em, "evtModID")))
            if (s(gr, "grupoNome").equals(s(g, "grupo"))) jogo.addProperty("grupoNome", s(gr, "grupoLabel"));
        jogo.addProperty("divisaoNome", s(d, "nomeExibicao"));
        jogo.addProperty("divisaoID", s(d, "ID"));
        jogo.addProperty("fase", s(g, "nivel"));
        String link = s(g, "linkStreaming");
        jogo.addProperty("tipoStreamingID", link == null ? "0" : streamingType(link));
        if (link != null) jogo.addProperty("linkStreaming", link);
        JsonObject tipos = new JsonObject();
        for (JsonElement t : m.getAsJsonArray("tipos")) tipos.add(t.getAsString(), found(row("tiposMarcacao", "ID", t.getAsString()), "tipo").deepCopy());
        jogo.addProperty("tipoMarcacao", tipos.toString());
        JsonObject tempos = new JsonObject();
        int upTo = g.has("tempoAtual") ? g.get("tempoAtual").getAsInt() : Integer.MAX_VALUE;
        if (started(g))
            for (JsonElement e : m.getAsJsonArray("tempos")) {
                JsonObject t = copy(e.getAsJsonObject(), "ID", "nome", "ordinal", "resultadoTipo", "duracao"), comentarios = new JsonObject();
                if (Integer.parseInt(s(t, "ordinal")) > upTo) continue;
                String jt = s(g, "ID") + s(t, "ordinal");
                t.addProperty("modalidadeID", s(m, "ID"));
                t.addProperty("jogo_tempoID", jt);
                JsonArray narracao = g.has("narracao") ? g.getAsJsonArray("narracao") : new JsonArray();
                for (int i = 0; i < narracao.size(); i++) {
                    JsonObject n = narracao.get(i).getAsJsonObject();
                    if (!s(n, "tempo").equals(s(t, "ordinal"))) continue;
                    JsonObject c = copy(n, "comentario", "horario");
                    c.addProperty("ID", s(g, "ID") + "-" + (i + 1));
                    c.addProperty("jogo_tempoID", jt);
                    c.addProperty("universidade", s(n, "universidade") == null ? "" : s(n, "universidade"));
                    comentarios.add(s(c, "ID"), c);
                }
                t.add("comentarios", comentarios);
                tempos.add(jt, t);
            }
        jogo.add("tempos", tempos);
        JsonObject arbitragem = new JsonObject();
        JsonArray refs = g.has("arbitragem") ? g.getAsJsonArray("arbitragem") : new JsonArray();
        for (int i = 0; i < refs.size(); i++) arbitragem.add(String.valueOf(i + 1), refs.get(i).deepCopy());
        jogo.add("arbitragem", arbitragem);
        JsonObject out = new JsonObject();
        out.add("jogo", jogo);
        out.add("adv1", adversario(s(g, "adv1"), g));
        out.add("adv2", adversario(s(g, "adv2"), g));
        return out;
    }

    private static String streamingType(String link) {
        for (String t : new String[] {"youtube", "twitch", "facebook"}) if (link.contains(t)) return t;
        return "mycujoo";
    }

    /** Group standings from the group's finished games: 3/1/0 points, then goal difference, then goals scored. */
    private JsonArray classificacao(JsonObject em) {
        JsonArray out = new JsonArray();
        for (JsonObject gr : of("grupos", s(em, "evtModID"))) {
            Map<String, int[]> t = new TreeMap<>(); // jogos, vitorias, empates, derrotas, pontos, gp, gc
            for (JsonElement u : gr.getAsJsonArray("evtUnivs")) t.put(u.getAsString(), new int[7]);
            for (JsonObject g : of("jogos", s(em, "evtModID"))) {
                if (!finished(g) || !s(gr, "grupoNome").equals(s(g, "grupo"))) continue;
                String w = leader(g);
                for (String[] side : new String[][] {{s(g, "adv1"), s(g, "adv2")}, {s(g, "adv2"), s(g, "adv1")}}) {
                    int[] r = t.get(side[0]);
                    if (r == null) continue;
                    r[0]++;
                    r[w == null ? 2 : w.equals(side[0]) ? 1 : 3]++;
                    r[4] += w == null ? 1 : w.equals(side[0]) ? 3 : 0;
                    r[5] += num(g.getAsJsonObject("placar"), side[0]);
                    r[6] += num(g.getAsJsonObject("placar"), side[1]);
                }
            }
            List<Map.Entry<String, int[]>> sorted = new ArrayList<>(t.entrySet());
            sorted.sort(Comparator.comparingInt((Map.Entry<String, int[]> e) -> -e.getValue()[4])
                    .thenComparingInt(e -> -(e.getValue()[5] - e.getValue()[6])).thenComparingInt(e -> -e.getValue()[5]));
            JsonArray unis = new JsonArray();
            for (int i = 0; i < sorted.size(); i++) {
                int[] r = sorted.get(i).getValue();
                JsonObject u = uniByEvt(sorted.get(i).getKey()), o = new JsonObject();
                o.addProperty("uniID", s(u, "ID"));
                o.addProperty("evtUniID", sorted.get(i).getKey());
                o.addProperty("nome", s(u, "nome"));
                String[] keys = {"jogos", "vitorias", "empates", "derrotas", "pontos"};
                for (int k = 0; k < keys.length; k++) o.addProperty(keys[k], r[k]);
                o.addProperty("posicao", i + 1);
                o.addProperty("saldo_gols", String.valueOf(r[5] - r[6]));
                o.addProperty("ordemCamposPersonalizados", "SG,GP,GC");
                o.addProperty("camposPersonalizadosRaw", (r[5] - r[6]) + "," + r[5] + "," + r[6]);
                unis.add(o);
            }
            JsonObject o = copy(gr, "grupoNome", "grupoLabel");
            o.add("evtUnivs", unis);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- home, news, fans, comments, players

    private JsonObject home(String universidadeId, String jogadorId) {
        JsonObject ev = evento(), o = copy(ev, "nome", "social", "cidade", "dataInicio", "dataTermino", "imagemID");
        JsonObject uni = row("universidades", "ID", universidadeId);
        String eu = s(uni, "evtUnivID");
        boolean totais = ev.has("card_totais") && ev.get("card_totais").getAsBoolean();
        o.addProperty("card_totais", String.valueOf(totais));
        if (totais) {
            JsonArray dados = new JsonArray();
            String[][] t = {{"Universidades", "universidades"}, {"Modalidades", "evtMods"}, {"Jogos", "jogos"}, {"Atletas", "jogadores"}};
            for (String[] r : t) {
                JsonObject d = new JsonObject();
                d.addProperty("label", r[0]);
                d.addProperty("valor", String.valueOf(table(r[1]).size() + ("jogos".equals(r[1]) ? table("disputas").size() : 0)));
                dados.add(d);
            }
            o.add("card_totais_dados", dados);
        }
        JsonArray news = noticias(null);
        if (uni != null) news.addAll(noticias(universidadeId));
        JsonObject newest = null;
        for (JsonElement n : news) if (newest == null || s(n.getAsJsonObject(), "hora").compareTo(s(newest, "hora")) > 0) newest = n.getAsJsonObject();
        o.add("ultimaNoticia", newest == null ? JsonNull.INSTANCE : newest);
        List<JsonObject> live = new ArrayList<>(), next = new ArrayList<>();
        for (JsonObject g : rows("jogos")) {
            if (uni != null && !involves(g, eu)) continue;
            if ("iniciado".equals(s(g, "status"))) live.add(g);
            if ("definido".equals(s(g, "status"))) next.add(g);
        }
        o.add("iniciado", displayList(live));
        o.add("definido", displayList(next));
        if (uni != null) o.add("pontuacao", pontuacao(eu));
        JsonObject festa = null, alojamento = null;
        for (JsonObject l : rows("locais")) {
            if (festa == null && l.has("festa")) festa = l;
            if (l.has("alojamento") && (alojamento == null || uni != null && l.getAsJsonObject("alojamento").getAsJsonArray("universidades").contains(new JsonPrimitive(universidadeId))))
                alojamento = l;
        }
        if (festa != null) o.add("festa", festa.deepCopy());
        if (alojamento != null) o.add("alojamento", alojamento.deepCopy());
        JsonObject player = row("jogadores", "ID", jogadorId);
        if (player != null) {
            JsonObject stats = playerStats(player);
            if (stats.size() > 0) o.add("estatisticas", stats);
        }
        return o;
    }

    /** The university's overall score: 3 per win, 1 per draw, over every modality; its place among all universities. */
    private JsonObject pontuacao(String evtUniId) {
        Map<String, int[]> all = new HashMap<>(); // pontos, vitorias, jogos
        for (JsonObject u : rows("universidades")) {
            int[] r = new int[3];
            for (JsonObject em : rows("evtMods")) {
                Tally t = tally(s(em, "evtModID"), s(u, "evtUnivID"), null);
                r[0] += 3 * t.ganhos.size() + t.empates.size();
                r[1] += t.ganhos.size();
                r[2] += t.jogos.size();
            }
            all.put(s(u, "evtUnivID"), r);
        }
        int[] mine = all.get(evtUniId);
        int place = 1;
        for (int[] r : all.values()) if (r[0] > mine[0]) place++;
        JsonObject o = new JsonObject();
        o.addProperty("classificacao", String.valueOf(place));
        o.addProperty("porcentagem", String.valueOf(mine[2] == 0 ? 0 : mine[1] * 100 / mine[2]));
        o.addProperty("pontos", String.valueOf(mine[0]));
        o.addProperty("penalidades", "0");
        o.addProperty("total", String.valueOf(mine[0]));
        return o;
    }

    /** Event-wide news (universidadeId null) or one university's, newest first. */
    private JsonArray noticias(String universidadeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : rows("noticias"))
            if (universidadeId == null ? !n.has("universidadeID") : universidadeId.equals(s(n, "universidadeID"))) list.add(n);
        list.sort(Comparator.comparing((JsonObject n) -> s(n, "hora")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : list) out.add(copy(n, "ID", "titulo", "texto", "hora", "eventoID", "responsavelID", "imagem", "link"));
        return out;
    }

    private JsonArray torcidas() {
        JsonArray out = new JsonArray();
        for (JsonObject u : rows("universidades")) {
            JsonObject o = new JsonObject();
            o.addProperty("evtUniID", s(u, "evtUnivID"));
            o.addProperty("torcida", String.valueOf(torcida(s(u, "evtUnivID"))));
            out.add(o);
        }
        return out;
    }

    private JsonObject torcer(JsonObject j) {
        String eu = s(found(uniByEvt(need(s(j, "evtUniID"), "evtUniID")), "evtUniID"), "evtUnivID");
        JsonObject counts = db.getAsJsonObject("torcidas");
        counts.addProperty(eu, torcida(eu) + 1);
        JsonObject o = new JsonObject();
        o.addProperty("evtUniID", eu);
        o.addProperty("torcida", String.valueOf(torcida(eu)));
        return o;
    }

    /** The event chat (no jogoID/evtModID), or the comments of a game or a modality, oldest first. */
    private JsonArray comentarios(String jogoId, String evtModId) {
        JsonArray out = new JsonArray();
        List<JsonObject> list = rows("comentarios");
        list.sort(Comparator.comparing(c -> s(c, "data")));
        for (JsonObject c : list) {
            boolean match = jogoId != null ? jogoId.equals(s(c, "jogoID"))
                    : evtModId != null ? evtModId.equals(s(c, "evtModID")) : !c.has("jogoID") && !c.has("evtModID");
            if (match) out.add(c.deepCopy());
        }
        return out;
    }

    private JsonPrimitive inserirComentario(JsonObject j) {
        JsonObject c = copy(j, "jogoID", "evtModID", "universidadeID", "fbuserid", "nomeCompleto", "comentario");
        c.addProperty("eventoID", event(s(j, "eventoID")));
        need(s(j, "comentario"), "comentario");
        if (c.has("jogoID")) found(row("jogos", "ID", s(c, "jogoID")), "jogo");
        if (c.has("evtModID")) evtMod(s(c, "evtModID"));
        for (String k : new String[] {"jogoID", "evtModID", "universidadeID"}) if (c.has(k)) c.addProperty(k, s(c, k));
        c.addProperty("ID", String.valueOf(nextId("comentarios")));
        c.addProperty("data", LocalDateTime.now().format(DATE));
        table("comentarios").add(c);
        return new JsonPrimitive("sucesso");
    }

    private JsonElement upsert(String table, String key, JsonObject j, String... fields) {
        need(s(j, key), key);
        JsonObject stored = row(table, key, s(j, key));
        if (stored == null) table(table).add(stored = new JsonObject());
        for (String f : fields) if (j.has(f)) stored.addProperty(f, s(j, f));
        return stored.deepCopy();
    }

    /** Players whose name contains {@code nome}, ignoring case. */
    private JsonArray jogadores(String nome) {
        if (nome == null) throw new HttpError(400, "missing nome");
        JsonArray out = new JsonArray();
        List<JsonObject> list = rows("jogadores");
        list.sort(Comparator.comparing(p -> s(p, "nome")));
        for (JsonObject p : list)
            if (s(p, "nome").toLowerCase(Locale.ROOT).contains(nome.trim().toLowerCase(Locale.ROOT))) {
                JsonObject o = copy(p, "evtUniID", "nome");
                o.addProperty("jogadorID", s(p, "ID"));
                out.add(o);
            }
        return out;
    }

    // ---------------------------------------------------------------- statistics

    /** What a team (or one of its players) did in one modality: games or disputes it took part in, and its marks. */
    private static final class Tally {
        final List<String> jogos = new ArrayList<>(), ganhos = new ArrayList<>(), empates = new ArrayList<>();
        final Map<String, Integer> marcacoes = new TreeMap<>();
        int derrotas, score;

        int eficiencia() {
            return jogos.isEmpty() ? 0 : ganhos.size() * 100 / jogos.size();
        }

        JsonObject marks() {
            JsonObject o = new JsonObject();
            marcacoes.forEach(o::addProperty);
            return o;
        }
    }

    /** Started games (or disputes) of the modality with team {@code evtUniId}; marks of the team, or only of {@code playerId}. */
    private Tally tally(String evtModId, String evtUniId, String playerId) {
        Tally t = new Tally();
        if (individual(evtMod(evtModId))) {
            for (JsonObject d : of("disputas", evtModId)) {
                if (!started(d)) continue;
                Integer best = null;
                boolean in = false;
                Map<String, Integer> rank = places(d);
                for (String athlete : d.getAsJsonObject("atletas").keySet())
                    if (playerId != null ? playerId.equals(athlete) : evtUniId.equals(s(row("jogadores", "ID", athlete), "evtUniID"))) {
                        in = true;
                        if (rank.containsKey(athlete) && (best == null || rank.get(athlete) < best)) best = rank.get(athlete);
                    }
                if (!in) continue;
                t.jogos.add(s(d, "ID"));
                if (finished(d) && Integer.valueOf(1).equals(best)) t.ganhos.add(s(d, "ID"));
                else if (finished(d)) t.derrotas++;
            }
            t.score = t.ganhos.size();
            return t;
        }
        for (JsonObject g : of("jogos", evtModId)) {
            if (!started(g) || !involves(g, evtUniId)) continue;
            t.jogos.add(s(g, "ID"));
            String w = leader(g);
            if (finished(g)) {
                if (w == null) t.empates.add(s(g, "ID"));
                else if (w.equals(evtUniId)) t.ganhos.add(s(g, "ID"));
                else t.derrotas++;
            }
            if (g.has("marcacoes"))
                for (JsonElement e : g.getAsJsonArray("marcacoes")) {
                    JsonObject mk = e.getAsJsonObject();
                    if (playerId != null ? !playerId.equals(s(mk, "jogadorID"))
                            : !evtUniId.equals(s(row("jogadores", "ID", s(mk, "jogadorID")), "evtUniID"))) continue;
                    t.marcacoes.merge(s(mk, "tipo"), 1, Integer::sum);
                    t.score += Integer.parseInt(s(row("tiposMarcacao", "ID", s(mk, "tipo")), "pontos"));
                }
        }
        return t;
    }

    private List<JsonObject> playersOf(String evtModId, String evtUniId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : rows("jogadores"))
            if (p.getAsJsonArray("evtMods").contains(new JsonPrimitive(evtModId)) && (evtUniId == null || evtUniId.equals(s(p, "evtUniID")))) l.add(p);
        return l;
    }

    /** The modality's players (of one team, or all) in ranking order, as the backend sends its player lists. */
    private List<JsonObject> ranked(String evtModId, String evtUniId) {
        List<JsonObject> l = playersOf(evtModId, evtUniId);
        Map<JsonObject, Integer> place = new IdentityHashMap<>();
        l.forEach(p -> place.put(p, ranking(evtModId, p)));
        l.sort(Comparator.comparingInt(place::get));
        return l;
    }

    /** A player's place in the modality by the points of his marks (individual: by disputes won). */
    private int ranking(String evtModId, JsonObject player) {
        int mine = tally(evtModId, s(player, "evtUniID"), s(player, "ID")).score, place = 1;
        for (JsonObject p : playersOf(evtModId, null)) if (tally(evtModId, s(p, "evtUniID"), s(p, "ID")).score > mine) place++;
        return place;
    }

    private JsonObject playerStats(JsonObject p) {
        JsonObject out = new JsonObject();
        for (JsonElement em : p.getAsJsonArray("evtMods")) {
            Tally t = tally(em.getAsString(), s(p, "evtUniID"), s(p, "ID"));
            if (t.jogos.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.add("jogos", arr(t.jogos));
            if (!t.marcacoes.isEmpty()) o.add("marcacoes", t.marks());
            o.add("jogosGanhos", arr(t.ganhos));
            o.addProperty("eficiencia", t.eficiencia());
            o.addProperty("ranking", ranking(em.getAsString(), p));
            o.addProperty("vitorias", t.ganhos.size());
            child(out, em.getAsString()).add(s(p, "ID"), o);
        }
        return out;
    }

    private JsonObject teamStats(String evtUniId) {
        JsonObject out = new JsonObject();
        for (JsonObject em : rows("evtMods")) {
            String id = s(em, "evtModID");
            Tally t = tally(id, evtUniId, null);
            if (t.jogos.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.add("jogos", arr(t.jogos));
            o.add("jogosGanhos", arr(t.ganhos));
            o.add("jogosEmpatados", arr(t.empates));
            if (!t.marcacoes.isEmpty()) o.add("marcacoes", t.marks());
            JsonArray destaques = new JsonArray();
            for (JsonObject p : ranked(id, evtUniId)) {
                Tally pt = tally(id, evtUniId, s(p, "ID"));
                JsonObject d = copy(p, "nome");
                d.addProperty("eficiencia", pt.eficiencia());
                d.addProperty("vitorias", pt.ganhos.size());
                d.addProperty("ranking", ranking(id, p));
                destaques.add(d);
            }
            o.add("destaques", destaques);
            o.addProperty("vitorias", t.ganhos.size());
            o.addProperty("empates", t.empates.size());
            o.addProperty("derrotas", t.derrotas);
            child(out, id).add(evtUniId, o);
        }
        return out;
    }

    private JsonObject estatisticasGerais() {
        JsonObject out = new JsonObject();
        for (JsonObject em : rows("evtMods")) {
            String id = s(em, "evtModID");
            JsonObject m = modalidade(em), d = row("divisoes", "ID", s(em, "divisaoID")), sx = row("sexos", "ID", s(em, "sexoID"));
            JsonObject dv = child(out, s(d, "ID"));
            dv.add("info", copy(d, "nomeExibicao"));
            JsonObject so = child(child(dv, "sexo"), s(sx, "ID"));
            so.add("info", copy(sx, "nomeExibicao"));
            JsonObject mo = child(child(so, "evtMods"), id), info = copy(m, "imagemQuadraID", "nome");
            info.addProperty("modID", s(m, "ID"));
            mo.add("info", info);
            JsonObject geral = new JsonObject(), unis = new JsonObject(), jogadores = new JsonObject(), marks = new JsonObject();
            String ataque = null, defesa = null;
            for (JsonObject u : rows("universidades")) {
                String eu = s(u, "evtUnivID");
                Tally t = tally(id, eu, null);
                t.marcacoes.forEach((k, v) -> marks.addProperty(k, (marks.has(k) ? marks.get(k).getAsInt() : 0) + v));
                int jogos = 0, pontos = 0, sofridos = 0;
                for (JsonObject g : of("jogos", id)) {
                    if (!finished(g) || !involves(g, eu) || !g.has("placar")) continue;
                    jogos++;
                    pontos += num(g.getAsJsonObject("placar"), eu);
                    sofridos += num(g.getAsJsonObject("placar"), eu.equals(s(g, "adv1")) ? s(g, "adv2") : s(g, "adv1"));
                }
                if (jogos == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("evtUniID", eu);
                o.addProperty("pontos", pontos);
                o.addProperty("pontosJogo", Math.round(pontos * 100.0 / jogos) / 100.0);
                o.addProperty("pontosSofridos", sofridos);
                o.addProperty("pontosSofridosJogo", Math.round(sofridos * 100.0 / jogos) / 100.0);
                if (ataque == null || o.get("pontosJogo").getAsDouble() > unis.getAsJsonObject(ataque).get("pontosJogo").getAsDouble()) ataque = eu;
                if (defesa == null || o.get("pontosSofridosJogo").getAsDouble() < unis.getAsJsonObject(defesa).get("pontosSofridosJogo").getAsDouble()) defesa = eu;
                unis.add(eu, o);
            }
            geral.add("marcacoes", marks);
            geral.add("melhorAtaque", ataque == null ? JsonNull.INSTANCE : new JsonPrimitive(ataque));
            geral.add("melhorDefesa", defesa == null ? JsonNull.INSTANCE : new JsonPrimitive(defesa));
            for (JsonObject p : ranked(id, null)) {
                Tally t = tally(id, s(p, "evtUniID"), s(p, "ID"));
                if (t.jogos.isEmpty()) continue;
                JsonObject o = copy(p, "nome");
                o.addProperty("ranking", ranking(id, p));
                o.addProperty("eficiencia", t.eficiencia());
                o.addProperty("evento_universidadeID", s(p, "evtUniID"));
                jogadores.add(s(p, "ID"), o);
            }
            JsonObject est = new JsonObject();
            est.add("geral", geral);
            est.add("universidades", unis);
            est.add("jogadores", jogadores);
            mo.add("estatisticas", est);
        }
        return out;
    }

    /** The modality's players ranked by how many marks of one type they have. */
    private JsonArray destaques(JsonObject em, String tipo) {
        String id = s(em, "evtModID");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : playersOf(id, null)) {
            int valor = tally(id, s(p, "evtUniID"), s(p, "ID")).marcacoes.getOrDefault(tipo, 0);
            if (valor == 0) continue;
            JsonObject o = copy(p, "nome");
            o.addProperty("ID", Integer.parseInt(s(p, "ID")));
            o.addProperty("univID", s(p, "evtUniID"));
            o.addProperty("uniID", s(uniByEvt(s(p, "evtUniID")), "ID"));
            o.addProperty("valor", valor);
            list.add(o);
        }
        list.sort(Comparator.comparingInt((JsonObject o) -> -o.get("valor").getAsInt()).thenComparing(o -> s(o, "nome")));
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            int rank = 1;
            for (JsonObject other : list) if (other.get("valor").getAsInt() > o.get("valor").getAsInt()) rank++;
            o.addProperty("rank", rank);
            out.add(o);
        }
        return out;
    }
}
