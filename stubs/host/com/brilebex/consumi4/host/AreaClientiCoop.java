/*
 * Stand-in for the CoopVoce customer area, which can't be reached here. A small HTTP server on this
 * machine: /login checks user and password against a data file (stubs/coopvoce-conti.txt) and gives
 * a session cookie; /area-clienti shows the account of that session, or the login page without one.
 * The app is pointed at it with the system property coopvoce.url.
 */
package com.brilebex.consumi4.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AreaClientiCoop {

    private static final String PAGINA_LOGIN = "<html><body><form method=\"post\" action=\"/login\">"
            + "<input name=\"user\"><input name=\"pass\" type=\"password\"><button>Accedi</button></form></body></html>";

    /** utente -> utente;password;numero;credito;rinnovo;minuti;sms;dati */
    private final Map<String, String[]> conti = new HashMap<>();
    /** sessione -> utente */
    private final Map<String, String> sessioni = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AreaClientiCoop(File dati) throws IOException {
        for (String riga : Files.readAllLines(dati.toPath(), StandardCharsets.UTF_8)) {
            if (!riga.isBlank() && !riga.startsWith("#")) {
                String[] campi = riga.split(";");
                conti.put(campi[0], campi);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", this::login);
        server.createContext("/area-clienti", this::areaClienti);
        server.start();
    }

    /** The value for coopvoce.url. */
    public String indirizzo() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void ferma() {
        server.stop(0);
    }

    private void login(HttpExchange scambio) throws IOException {
        Map<String, String> modulo = new HashMap<>();
        for (String coppia : new String(scambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = coppia.split("=", 2);
            if (kv.length == 2) {
                modulo.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String[] conto = conti.get(modulo.get("user"));
        if ("POST".equals(scambio.getRequestMethod()) && conto != null && conto[1].equals(modulo.get("pass"))) {
            String sessione = UUID.randomUUID().toString();
            sessioni.put(sessione, conto[0]);
            scambio.getResponseHeaders().add("Set-Cookie", "SESSIONE=" + sessione + "; Path=/");
            rispondi(scambio, "<html><body><p>Accesso eseguito</p></body></html>");
        } else {
            rispondi(scambio, PAGINA_LOGIN);
        }
    }

    private void areaClienti(HttpExchange scambio) throws IOException {
        String cookie = scambio.getRequestHeaders().getFirst("Cookie");
        String utente = cookie == null ? null : sessioni.get(cookie.replaceAll(".*SESSIONE=([^;]*).*", "$1"));
        if (utente == null) {
            rispondi(scambio, PAGINA_LOGIN);
            return;
        }
        String[] c = conti.get(utente);
        rispondi(scambio, "<html><body><h1>Area clienti</h1><div id=\"dati-conto\"><h2>" + c[2] + "</h2>"
                + "<p>Credito residuo: " + c[3] + "</p><p>Rinnovo offerta: " + c[4] + "</p>"
                + "<p>Minuti: " + c[5] + "</p><p>SMS: " + c[6] + "</p><p>Dati: " + c[7] + "</p></div></body></html>");
    }

    private static void rispondi(HttpExchange scambio, String html) throws IOException {
        byte[] corpo = html.getBytes(StandardCharsets.UTF_8);
        scambio.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        scambio.sendResponseHeaders(200, corpo.length);
        try (OutputStream out = scambio.getResponseBody()) {
            out.write(corpo);
        }
    }
}
