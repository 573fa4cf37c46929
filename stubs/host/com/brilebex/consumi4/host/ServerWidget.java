/*
 * Stand-in for the widget server's ad settings (plain http, not reachable here). A small HTTP server
 * on this machine that serves /admin/ans/consumi3app/attivapub.txt and adsopra.txt from a folder
 * given when it starts. The app reaches it through the JVM's standard http.proxyHost and
 * http.proxyPort settings (comeProxy), so its URLs stay as they are.
 */
package com.brilebex.consumi4.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServerWidget {

    private final HttpServer server;

    public ServerWidget(final File cartella) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/admin/ans/consumi3app/", scambio -> {
            String percorso = scambio.getRequestURI().getPath();
            File file = new File(cartella, percorso.substring(percorso.lastIndexOf('/') + 1));
            if (file.isFile()) {
                byte[] corpo = Files.readAllBytes(file.toPath());
                scambio.sendResponseHeaders(200, corpo.length);
                try (OutputStream out = scambio.getResponseBody()) {
                    out.write(corpo);
                }
            } else {
                scambio.sendResponseHeaders(404, -1);
                scambio.close();
            }
        });
        server.start();
    }

    /** Sends the JVM's plain-http requests to this server. */
    public void comeProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void ferma() {
        server.stop(0);
    }
}
