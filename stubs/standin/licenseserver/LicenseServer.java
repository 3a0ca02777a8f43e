/*
 * Stand-in for the AsCameraX licence server (the activation service that LicenseServerTask posts
 * licence requests to), which cannot be had. It listens on loopback and refuses every request with
 * 403 Forbidden, sending no licence. Point the SDK at it with the system property
 * ascamerax.license.server set to LicenseServer.url().
 */
package standin.licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenseServer implements AutoCloseable {

    private final HttpServer server;
    private final AtomicInteger refused = new AtomicInteger();

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                body.readAllBytes();
            }
            refused.incrementAndGet();
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/flexnet/deviceservices";
    }

    /** how many licence requests were refused */
    public int refusedRequests() {
        return refused.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
