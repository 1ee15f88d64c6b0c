// Stand-in for the app's web server (the PHP scripts under /selsalor/ that every screen POSTs to),
// which is not part of this repository. It keeps its state in memory, loads the league and one
// community from seed.txt beside it, and answers each script as ../shared/SERVER.md describes.
// Start it from the repository root with: java stubs/server/SelsalorServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelsalorServer {

    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long PRESUPUESTO_INICIAL = 1000000;
    static final int PORTEROS_EQUIPO = 2, JUGADORES_CAMPO_EQUIPO = 10;
    /** Name reserved for the free players of a community */
    static final String SIN_EQUIPO = "Sin equipo";

    static class Club { String nombre, escudo, camiseta; }

    static class Jugador {
        String id, nombre, apellidos, club;
        long valor;
        boolean portero;
        int[] puntos; // per played jornada, jornada 1 first
    }

    static class Jornada { int numero; LocalDateTime inicio, fin; }

    static class Partido { int jornada; String local, visitante, resultado; }

    static class Equipo { String nombre, usuario, comunidad; long presupuesto; }

    /** Who owns a player within one community */
    static class Ficha { String equipo; boolean transferible; LocalDateTime fecha; }

    static class Oferta { String comunidad, equipo, jugador; long puja; LocalDateTime fecha; }

    static class Noticia { String comunidad, mensaje; LocalDateTime fecha; }

    static class Alineacion { String[] ids; LocalDateTime fecha; }

    final Map<String, String[]> usuarios = new HashMap<>(); // name -> {password, e-mail}
    final Set<String> comunidades = new LinkedHashSet<>();
    final Map<String, Equipo> equipos = new LinkedHashMap<>();
    final Map<String, Club> clubes = new LinkedHashMap<>();
    final Map<String, Jugador> jugadores = new LinkedHashMap<>();
    final List<Jornada> jornadas = new ArrayList<>();
    final List<Partido> partidos = new ArrayList<>();
    final Map<String, Map<String, Ficha>> fichas = new HashMap<>(); // community -> player id -> owner
    final List<Oferta> ofertas = new ArrayList<>();
    final List<Noticia> noticias = new ArrayList<>();
    final Map<String, Alineacion> alineaciones = new HashMap<>(); // team + "|" + jornada
    private final Path dir;
    private HttpServer http;

    /** Loads seed.txt from dir (which also holds the escudo/ and camiseta/ images). */
    public SelsalorServer(Path dir) throws IOException {
        this.dir = dir;
        LocalDate hoy = LocalDate.now();
        for (String linea : Files.readAllLines(dir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] c = linea.split("\\|", -1);
            switch (c[0]) {
                case "club":
                    Club club = new Club();
                    club.nombre = c[1]; club.escudo = c[2]; club.camiseta = c[3];
                    clubes.put(club.nombre, club);
                    break;
                case "jugador":
                    Jugador j = new Jugador();
                    j.id = c[1]; j.nombre = c[2]; j.apellidos = c[3]; j.club = c[4];
                    j.valor = Long.parseLong(c[5]); j.portero = c[6].equals("1");
                    j.puntos = c[7].isEmpty() ? new int[0]
                            : Arrays.stream(c[7].split(",")).mapToInt(Integer::parseInt).toArray();
                    jugadores.put(j.id, j);
                    break;
                case "jornada":
                    Jornada jornada = new Jornada();
                    jornada.numero = Integer.parseInt(c[1]);
                    jornada.inicio = hoy.plusDays(Long.parseLong(c[2])).atStartOfDay();
                    jornada.fin = hoy.plusDays(Long.parseLong(c[3])).atTime(23, 59, 59);
                    jornadas.add(jornada);
                    break;
                case "partido":
                    Partido p = new Partido();
                    p.jornada = Integer.parseInt(c[1]); p.local = c[2]; p.visitante = c[3]; p.resultado = c[4];
                    partidos.add(p);
                    break;
                // the community's users, teams and lineups go through the scripts themselves
                case "usuario":
                    answer("registro", campos("txtUsuario", c[1], "txtContrasena", c[2], "txtCorreo", c[3]));
                    break;
                case "comunidad":
                    answer("insertar_comunidad", campos("txtComunidad", c[1], "txtUsuario", c[2]));
                    break;
                case "equipo":
                    answer("insertar_equipo", campos("txtComunidad", c[1], "txtUsuario", c[2], "txtEquipo", c[3]));
                    break;
                case "alineacion":
                    Map<String, String> f = campos("txtJornada", c[1], "txtEquipo", c[2]);
                    String[] ids = c[3].split(",", -1);
                    f.put("txtPortero", ids[0]);
                    for (int i = 1; i <= 10; i++) f.put("txtJugador" + i, ids[i]);
                    answer("guardar_alineacion", f);
                    break;
                default:
                    throw new IOException("seed.txt: unknown line " + linea);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        SelsalorServer server = new SelsalorServer(Paths.get(args.length > 0 ? args[0] : "stubs/server"));
        int port = portFromStrings(Paths.get("src/main/res/values/strings.xml"));
        server.start(port);
        System.out.println("Selsalor server replacement on http://localhost:" + port + "/selsalor/");
    }

    /** The port of ip_server (localhost:PORT) in the app's strings.xml */
    public static int portFromStrings(Path stringsXml) throws IOException {
        Matcher m = Pattern.compile("name=\"ip_server\">[^:<]*:(\\d+)<")
                .matcher(new String(Files.readAllBytes(stringsXml), StandardCharsets.UTF_8));
        if (!m.find()) throw new IOException("no ip_server port in " + stringsXml);
        return Integer.parseInt(m.group(1));
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/selsalor/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/selsalor/".length());
        byte[] body;
        int status = 200;
        Matcher imagen = Pattern.compile("(escudo|camiseta)/[A-Za-z0-9_-]+\\.png").matcher(path);
        if (path.endsWith(".php")) {
            Map<String, String> campos = new HashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String par : form.split("&")) {
                if (par.isEmpty()) continue;
                String[] kv = par.split("=", 2);
                campos.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String respuesta;
            synchronized (this) {
                respuesta = answer(path.substring(0, path.length() - 4), campos);
            }
            if (respuesta == null) {
                status = 404;
                respuesta = "";
            }
            body = respuesta.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        } else if (imagen.matches() && Files.isRegularFile(dir.resolve(path))) {
            body = Files.readAllBytes(dir.resolve(path));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> campos(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The answer of one script to the posted fields, null for an unknown script */
    String answer(String script, Map<String, String> f) {
        LocalDateTime ahora = LocalDateTime.now();
        String equipo = f.getOrDefault("txtEquipo", ""), jugador = f.getOrDefault("txtJugador", "");
        switch (script) {
            case "login": {
                String[] u = usuarios.get(f.get("txtUsuario"));
                return u != null && u[0].equals(f.get("txtContrasena")) ? "1" : "0";
            }
            case "registro":
                if (usuarios.containsKey(f.get("txtUsuario"))) return "0";
                usuarios.put(f.get("txtUsuario"), new String[]{f.get("txtContrasena"), f.get("txtCorreo")});
                return "1";
            case "equipo_comunidad": {
                List<Map<String, String>> filas = new ArrayList<>();
                for (Equipo e : equipos.values()) {
                    if (e.usuario.equals(f.get("txtUsuario"))) {
                        filas.add(campos("comunidad", e.comunidad, "usuario", e.usuario, "equipo", e.nombre));
                    }
                }
                return json(filas, "0");
            }
            case "comprobar_comunidad":
                return comunidades.contains(f.get("txtComunidad")) ? "1" : "0";
            case "comprobar_equipo":
                return equipos.containsKey(equipo) || equipo.equalsIgnoreCase(SIN_EQUIPO) ? "1" : "0";
            case "insertar_comunidad":
                if (!comunidades.add(f.get("txtComunidad"))) return "La comunidad ya existe";
                fichas.put(f.get("txtComunidad"), new HashMap<>());
                return "1";
            case "insertar_equipo":
                return insertarEquipo(f.get("txtComunidad"), f.get("txtUsuario"), equipo);
            case "presupuesto":
                return equipos.containsKey(equipo) ? String.valueOf(equipos.get(equipo).presupuesto) : "0";
            case "noticia": {
                List<Map<String, String>> filas = new ArrayList<>();
                for (int i = noticias.size() - 1; i >= 0; i--) {
                    Noticia n = noticias.get(i);
                    if (n.comunidad.equals(f.get("txtComunidad"))) {
                        filas.add(campos("fecha", n.fecha.format(FECHA), "mensaje", n.mensaje));
                    }
                }
                return json(filas, "0");
            }
            case "plantilla": {
                List<Map<String, String>> filas = new ArrayList<>();
                if (equipos.containsKey(equipo)) {
                    for (Map.Entry<String, Ficha> e : fichas.get(equipos.get(equipo).comunidad).entrySet()) {
                        if (!e.getValue().equipo.equals(equipo)) continue;
                        Jugador j = jugadores.get(e.getKey());
                        Map<String, String> fila = datos(j);
                        fila.put("transferible", e.getValue().transferible ? "1" : "0");
                        fila.put("equipo", j.club);
                        fila.put("camiseta", clubes.get(j.club).camiseta);
                        filas.add(fila);
                    }
                }
                return json(ordenadas(filas), "0");
            }
            case "camiseta_jugador":
                return jugadores.containsKey(jugador) ? clubes.get(jugadores.get(jugador).club).camiseta : "0";
            case "vender_jugador":
            case "quitar_mercado":
            case "despedir_jugador": {
                Ficha ficha = ficha(equipo, jugador);
                if (ficha == null) return "0";
                Equipo e = equipos.get(equipo);
                if (script.equals("vender_jugador")) {
                    ficha.transferible = true;
                    ficha.fecha = ahora;
                    return "1";
                }
                ofertas.removeIf(o -> o.comunidad.equals(e.comunidad) && o.jugador.equals(jugador));
                if (script.equals("quitar_mercado")) {
                    ficha.transferible = false;
                    return "1";
                }
                Jugador j = jugadores.get(jugador);
                long ganancia = Math.round(j.valor * 0.75);
                fichas.get(e.comunidad).remove(jugador);
                e.presupuesto += ganancia;
                noticia(e.comunidad, e.nombre + " ha despedido a " + j.nombre + " " + j.apellidos
                        + " y ha obtenido " + ganancia + " €");
                return "1";
            }
            case "mercado": {
                List<Map<String, String>> filas = new ArrayList<>();
                for (Map.Entry<String, Ficha> e : fichas.getOrDefault(f.get("txtComunidad"), Map.of()).entrySet()) {
                    if (!e.getValue().transferible) continue;
                    Jugador j = jugadores.get(e.getKey());
                    Map<String, String> fila = datos(j);
                    fila.put("equipo_real", j.club);
                    fila.put("equipo", e.getValue().equipo);
                    fila.put("fecha", e.getValue().fecha.format(FECHA));
                    filas.add(fila);
                }
                return json(ordenadas(filas), "0");
            }
            case "comprobar_oferta":
                return oferta(equipo, jugador) != null ? "1" : "0";
            case "realizar_oferta": {
                String comunidad = f.get("txtComunidad");
                Ficha ficha = fichas.getOrDefault(comunidad, Map.of()).get(jugador);
                if (ficha == null || !ficha.transferible) return "2";
                if (!ficha.equipo.equals(f.get("txtEquipoMercado"))) return "3";
                long puja = Long.parseLong(f.get("txtPuja"));
                if (puja > equipos.get(equipo).presupuesto) return "0";
                ofertas.remove(oferta(equipo, jugador));
                Oferta o = new Oferta();
                o.comunidad = comunidad; o.equipo = equipo; o.jugador = jugador; o.puja = puja; o.fecha = ahora;
                ofertas.add(o);
                return "1";
            }
            case "oferta_recibida":
            case "oferta_realizada": {
                boolean recibidas = script.equals("oferta_recibida");
                List<Map<String, String>> filas = new ArrayList<>();
                for (Oferta o : ofertas) {
                    String propietario = fichas.get(o.comunidad).get(o.jugador).equipo;
                    if (!o.comunidad.equals(f.get("txtComunidad"))
                            || !(recibidas ? propietario : o.equipo).equals(equipo)) continue;
                    Jugador j = jugadores.get(o.jugador);
                    Map<String, String> fila = datos(j);
                    fila.put("equipo", recibidas ? o.equipo : propietario);
                    fila.put("puja", String.valueOf(o.puja));
                    fila.put("fecha", o.fecha.format(FECHA));
                    fila.put("equipo_real", j.club);
                    filas.add(fila);
                }
                return json(filas, recibidas ? "[]" : "0");
            }
            case "aceptar_oferta": {
                Ficha ficha = ficha(f.get("txtEquipoActual"), jugador);
                Equipo vendedor = equipos.get(f.get("txtEquipoActual"));
                Equipo comprador = equipos.get(f.get("txtEquipoFichado"));
                long importe = Long.parseLong(f.get("txtOferta"));
                if (ficha == null || comprador == null || comprador.presupuesto < importe) return "0";
                ficha.equipo = comprador.nombre;
                ficha.transferible = false;
                vendedor.presupuesto += importe;
                comprador.presupuesto -= importe;
                ofertas.removeIf(o -> o.comunidad.equals(vendedor.comunidad) && o.jugador.equals(jugador));
                Jugador j = jugadores.get(jugador);
                noticia(vendedor.comunidad, comprador.nombre + " ha fichado a " + j.nombre + " " + j.apellidos
                        + " de " + vendedor.nombre + " por " + importe + " €");
                return "1";
            }
            case "rechazar_oferta":
            case "eliminar_oferta":
                return ofertas.remove(oferta(equipo, jugador)) ? "1" : "0";
            case "modificar_oferta": {
                Oferta o = oferta(equipo, jugador);
                long puja = Long.parseLong(f.get("txtOferta"));
                if (o == null || puja > equipos.get(equipo).presupuesto) return "0";
                o.puja = puja;
                return "1";
            }
            case "jornada":
            case "jornadas_puntuadas": {
                List<Map<String, String>> filas = new ArrayList<>();
                for (Jornada j : jornadas) {
                    if (script.equals("jornada") || j.fin.isBefore(ahora)) filas.add(datos(j));
                }
                return json(filas, "0");
            }
            case "jornada_actual": {
                String numero = f.getOrDefault("txtJornada", "");
                for (Jornada j : jornadas) {
                    if (numero.isEmpty() && j.inicio.isAfter(ahora)) return json(List.of(datos(j)), "0");
                    if (String.valueOf(j.numero).equals(numero)) return j.inicio.isAfter(ahora) ? "1" : "2";
                }
                return numero.isEmpty() ? "0" : "2";
            }
            case "calendario": {
                List<Map<String, String>> filas = new ArrayList<>();
                for (Partido p : partidos) {
                    if (!String.valueOf(p.jornada).equals(f.get("txtJornada"))) continue;
                    filas.add(campos("local", p.local, "visitante", p.visitante,
                            "escudo_local", clubes.get(p.local).escudo, "escudo_visitante", clubes.get(p.visitante).escudo,
                            "resultado", p.resultado));
                }
                return json(filas, "0");
            }
            case "guardar_alineacion": {
                Alineacion a = new Alineacion();
                a.ids = new String[11];
                a.ids[0] = f.getOrDefault("txtPortero", "");
                for (int i = 1; i <= 10; i++) a.ids[i] = f.getOrDefault("txtJugador" + i, "");
                a.fecha = ahora;
                alineaciones.put(equipo + "|" + f.get("txtJornada"), a);
                return "1";
            }
            case "ver_alineacion": {
                Alineacion a = alineaciones.get(equipo + "|" + f.get("txtJornada"));
                List<Map<String, String>> filas = new ArrayList<>();
                Jornada jornada = jornada(f.get("txtJornada"));
                for (int i = 0; a != null && i < a.ids.length; i++) {
                    Jugador j = jugadores.get(a.ids[i]);
                    if (j == null) continue;
                    filas.add(campos("posicion", i == 0 ? "Portero" : "Jugador", "nombre", j.nombre,
                            "apellidos", j.apellidos, "equipo", j.club,
                            "puntos", jornada != null && jornada.fin.isBefore(ahora)
                                    ? String.valueOf(puntos(j, jornada.numero)) : ""));
                }
                return json(filas, "0");
            }
            case "fecha_alineacion": {
                Alineacion a = alineaciones.get(equipo + "|" + f.get("txtJornada"));
                return a != null ? a.fecha.format(FECHA) : "0";
            }
            case "clasificacion":
            case "clasificacion_jornada": {
                if (!equipos.containsKey(equipo)) return "0";
                List<Map<String, String>> filas = new ArrayList<>();
                for (Equipo e : equipos.values()) {
                    if (!e.comunidad.equals(equipos.get(equipo).comunidad)) continue;
                    long total = 0;
                    for (Jornada j : jornadas) {
                        if (j.fin.isBefore(ahora) && (script.equals("clasificacion")
                                || String.valueOf(j.numero).equals(f.get("txtJornada")))) {
                            total += puntosEquipo(e.nombre, j.numero);
                        }
                    }
                    filas.add(campos("equipo", e.nombre, "usuario", e.usuario, "puntos", String.valueOf(total)));
                }
                filas.sort(Comparator.comparingLong((Map<String, String> m) -> Long.parseLong(m.get("puntos"))).reversed());
                return json(filas, "0");
            }
            default:
                return null;
        }
    }

    private String insertarEquipo(String comunidad, String usuario, String nombre) {
        for (Equipo e : equipos.values()) {
            if (e.comunidad.equals(comunidad) && e.usuario.equals(usuario)) return "0";
        }
        // the squad: the first free goalkeepers and field players, in seed order
        Map<String, Ficha> propias = fichas.get(comunidad);
        List<String> porteros = new ArrayList<>(), campo = new ArrayList<>();
        for (Jugador j : jugadores.values()) {
            if (propias.containsKey(j.id)) continue;
            if (j.portero && porteros.size() < PORTEROS_EQUIPO) porteros.add(j.id);
            if (!j.portero && campo.size() < JUGADORES_CAMPO_EQUIPO) campo.add(j.id);
        }
        if (porteros.size() < PORTEROS_EQUIPO || campo.size() < JUGADORES_CAMPO_EQUIPO) return "1";
        Equipo e = new Equipo();
        e.nombre = nombre; e.usuario = usuario; e.comunidad = comunidad; e.presupuesto = PRESUPUESTO_INICIAL;
        equipos.put(nombre, e);
        porteros.addAll(campo);
        for (String id : porteros) {
            Ficha ficha = new Ficha();
            ficha.equipo = nombre;
            propias.put(id, ficha);
        }
        noticia(comunidad, nombre + " (" + usuario + ") se ha unido a la comunidad");
        return "2";
    }

    /** The player's ownership when the team owns him, else null */
    private Ficha ficha(String equipo, String jugador) {
        Equipo e = equipos.get(equipo);
        Ficha ficha = e == null ? null : fichas.get(e.comunidad).get(jugador);
        return ficha != null && ficha.equipo.equals(equipo) ? ficha : null;
    }

    private Oferta oferta(String equipo, String jugador) {
        for (Oferta o : ofertas) {
            if (o.equipo.equals(equipo) && o.jugador.equals(jugador)) return o;
        }
        return null;
    }

    private Jornada jornada(String numero) {
        for (Jornada j : jornadas) {
            if (String.valueOf(j.numero).equals(numero)) return j;
        }
        return null;
    }

    private void noticia(String comunidad, String mensaje) {
        Noticia n = new Noticia();
        n.comunidad = comunidad; n.mensaje = mensaje; n.fecha = LocalDateTime.now();
        noticias.add(n);
    }

    static int puntos(Jugador j, int jornada) {
        return jornada <= j.puntos.length ? j.puntos[jornada - 1] : 0;
    }

    /** Points of a team's saved lineup in one jornada */
    private long puntosEquipo(String equipo, int jornada) {
        Alineacion a = alineaciones.get(equipo + "|" + jornada);
        long total = 0;
        for (int i = 0; a != null && i < a.ids.length; i++) {
            if (jugadores.containsKey(a.ids[i])) total += puntos(jugadores.get(a.ids[i]), jornada);
        }
        return total;
    }

    private Map<String, String> datos(Jugador j) {
        int total = 0;
        for (Jornada jornada : jornadas) {
            if (jornada.fin.isBefore(LocalDateTime.now())) total += puntos(j, jornada.numero);
        }
        return campos("id", j.id, "nombre", j.nombre, "apellidos", j.apellidos,
                "valor", String.valueOf(j.valor), "portero", j.portero ? "1" : "0", "puntos", String.valueOf(total),
                "escudo", clubes.get(j.club).escudo);
    }

    private static Map<String, String> datos(Jornada j) {
        return campos("jornada", String.valueOf(j.numero), "fecha_inicio", j.inicio.format(FECHA),
                "fecha_fin", j.fin.format(FECHA));
    }

    /** Players in seed order */
    private List<Map<String, String>> ordenadas(List<Map<String, String>> filas) {
        List<String> orden = new ArrayList<>(jugadores.keySet());
        filas.sort(Comparator.comparingInt(m -> orden.indexOf(m.get("id"))));
        return filas;
    }

    /** A JSON array of objects with string values, or the given answer for none */
    static String json(List<Map<String, String>> filas, String vacio) {
        if (filas.isEmpty()) return vacio;
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> fila : filas) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            boolean primero = true;
            for (Map.Entry<String, String> e : fila.entrySet()) {
                if (!primero) sb.append(',');
                primero = false;
                sb.append(texto(e.getKey())).append(':').append(texto(e.getValue()));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static String texto(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
