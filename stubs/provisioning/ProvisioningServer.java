/*
 * Stand-in for the operator's provisioning server, which can't be had here. It answers
 * GET /config.php?code=N with the Base64 of the file N.xml in its folder (stubs/provisioning),
 * and with "99" for an operator it has no file for. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings; its own URL stays as it is.
 */
package provisioning;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class ProvisioningServer {

    /* Serves the operator files in folder on 127.0.0.1:port (0 for a free port) */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String code = query == null ? "" : query.replaceFirst("^(.*&)?code=([^&]*).*$", "$2");
            Path file = folder.resolve(code + ".xml");
            byte[] answer = code.matches("\\d+") && Files.isRegularFile(file)
                    ? Base64.getEncoder().encode(Files.readAllBytes(file))
                    : "99".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
        return server;
    }
}
