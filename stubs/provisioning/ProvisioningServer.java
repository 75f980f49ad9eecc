/*
 * Stand-in for the operator's provisioning server, which can't be had here. It answers
 * GET /config.php?code=N with the Base64 of the file N.xml in its folder (stubs/provisioning),
 * and with "99" for an operator it has no file for. The app reaches it over HTTPS through the TLS
 * tunnel below, which the JVM's https.proxyHost/https.proxyPort settings point at; its own URL stays
 * as it is.
 */
package provisioning;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class ProvisioningServer {

    /* The server started last: the tunnel hands its connections on to it */
    private static volatile HttpServer last;
    private static ServerSocket tunnel;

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
        last = server;
        return server;
    }

    /* TLS with the stand-in's certificate for provisioning.example in provisioning.p12: its key, and trust in it */
    public static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "provisioning".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/provisioning/provisioning.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /*
     * Port of the tunnel in front of the server started last: it takes the CONNECT that a proxied
     * HTTPS request opens with, ends the TLS and hands the plain request on.
     */
    public static synchronized int tunnel() throws IOException, GeneralSecurityException {
        if (tunnel == null) {
            SSLContext tls = tls();
            tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    Socket client = null;
                    try {
                        client = tunnel.accept();
                        InputStream head = client.getInputStream();
                        for (int matched = 0, b; matched < 4 && (b = head.read()) != -1; ) {
                            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
                        }
                        client.getOutputStream().write(
                                "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, 0, true);
                        secure.setUseClientMode(false);
                        Socket plain = new Socket(InetAddress.getLoopbackAddress(), last.getAddress().getPort());
                        pipe(secure, plain);
                        pipe(plain, secure);
                    } catch (IOException e) {
                        // the server is stopped or the client gone: the client sees its connection end
                        try {
                            if (client != null) {
                                client.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
        return tunnel.getLocalPort();
    }

    /* Copies from one socket to the other until either closes, then closes both */
    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // the other direction closed them
            }
        });
        copy.setDaemon(true);
        copy.start();
    }
}
