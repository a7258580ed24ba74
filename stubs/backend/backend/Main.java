/*
 * Stand-in for the app's servers (app.api.service.example, app.api.shopmall.example, api.payapp.example
 * and the other *.example hosts), which can't be had. It is written from what the app sends and what it
 * reads back, and it does the work for real: users, SMS codes, tokens and profiles are kept in memory and
 * computed from the requests.
 *
 * It is one HTTPS server on 127.0.0.1:443. Runs and tests reach it through jdk.net.hosts.file (every host
 * name the app calls mapped to 127.0.0.1) and a trust store holding its self-signed certificate
 * (target/test-tls, made by the pom). Requests are routed by the last path segment whatever the host,
 * because the app calls the same paths on several hosts, which share one state.
 *
 * Start it with BackendProcess.ensureStarted(), or by hand:
 *   java -cp <test class path> backend.Main
 * System properties: backend.keystore (default target/test-tls/server.jks), backend.sms (file the SMS
 * codes are written to, default target/backend/sms.log), backend.versionNo / backend.versionMsg /
 * backend.versionForce (the Android version on offer), backend.customerService.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Starts the HTTPS server and dispatches every request to the handler registered for its path. */
public final class Main {

    static final String HOST = System.getProperty("backend.ip", "127.0.0.1");
    static final int PORT = 443;
    static final String PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");

        Store store = new Store();
        final Routes routes = new Routes();
        new UserApi(store).register(routes);
        new AccountApi(store).register(routes);
        new AppApi().register(routes);
        new RestaurantApi(store).register(routes);
        new ShopApi(store).register(routes);
        new AggregateApi().register(routes);
        new CardsApi(store).register(routes);
        new TransitCardApi(store).register(routes);
        new OssImages().register(routes);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(
                System.getProperty("backend.keystore", "target/test-tls/server.jks"))));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(routes, exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend: listening on https://" + HOST + ":" + PORT);
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(Routes routes, HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = Request.read(exchange);
            Handler handler = routes.find(request.path);
            reply = handler == null ? Reply.notFound() : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.serverError();
        }
        System.out.println("backend: " + exchange.getRequestMethod() + " "
                + (request == null ? "" : request.host) + exchange.getRequestURI().getPath()
                + " -> " + reply.httpStatus + " " + reply.summary());
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
