package feedhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the parks feed's server (www.feed-host.example) and the site that holds the park
 * images (www.customer-site.example), neither of which can be reached here. It serves the files
 * under stubs/feed/ by their path over HTTPS on 127.0.0.1:443, for both names: stubs/hosts points
 * them at this machine and stubs/feed-host.p12 holds its certificate, which the test JVM trusts.
 */
public class FeedServer implements HttpHandler {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private final File root;
    private final HttpsServer server;

    private FeedServer(File root) throws Exception {
        this.root = root.getCanonicalFile();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/feed-host.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this);
        server.start();
    }

    /** Starts serving stubs/feed/ of the working folder, the project's root. */
    public static FeedServer start() throws Exception {
        return start(new File("stubs/feed"));
    }

    /** Starts serving the files under another folder. */
    public static FeedServer start(File root) throws Exception {
        return new FeedServer(root);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
