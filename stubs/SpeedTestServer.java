// Stand-in for the speed test servers (www.speedtest.net config and server list, the
// cdn.jsdelivr.net test files, and the test servers on port 8080: localhost, and the app's bundled
// list's speedtest.example.net), for the tests and the
// start example. It is not the real service: the data is made up, the bytes are generated.
//
// Run: java stubs/SpeedTestServer.java <dir> [keystore-password]
//   HTTPS on 127.0.0.1:443 with the key in <dir>/server.p12 (made by stubs/speedtest-server.sh)
//   HTTP  on 127.0.0.1:8080
// Test files: a path ending in random<W>x<H>.jpg is answered with exactly W*H*2 bytes.
// One log line per request goes to stdout.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SpeedTestServer {

    static final int HTTPS_PORT = 443;
    static final int HTTP_PORT = 8080;
    static final long MAX_FILE_BYTES = 512L * 1024 * 1024;
    static final Pattern RANDOM_FILE = Pattern.compile(".*/random(\\d{1,5})x(\\d{1,5})\\.jpg");

    // 64 KiB of random bytes, written over and over to make the test files.
    static final byte[] BLOCK = new byte[64 * 1024];

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java SpeedTestServer.java <dir> [keystore-password]");
            System.exit(2);
        }
        Path dir = Path.of(args[0]);
        char[] password = (args.length > 1 ? args[1] : "changeit").toCharArray();
        new Random(42).nextBytes(BLOCK);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService pool = Executors.newFixedThreadPool(32);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", logged(SpeedTestServer::handleHttps));
        https.setExecutor(pool);

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 64);
        http.createContext("/", logged(SpeedTestServer::handleHttp));
        http.setExecutor(pool);

        https.start();
        http.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            https.stop(0);
            http.stop(0);
            pool.shutdownNow();
        }));
        System.out.println("speed test stand-in: https 127.0.0.1:" + HTTPS_PORT
                + ", http 127.0.0.1:" + HTTP_PORT);
    }

    // www.speedtest.net and cdn.jsdelivr.net (both names are on the one certificate).
    static int handleHttps(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/speedtest-config.php")) {
            return sendText(ex, 200, config(ex.getRemoteAddress().getAddress().getHostAddress()), "text/xml");
        }
        if (path.equals("/speedtest-servers-static.php")) {
            return sendText(ex, 200, SERVER_LIST, "text/xml");
        }
        return randomFileOr404(ex, path);
    }

    // The test servers on port 8080, whatever the host name. Any directory works, e.g. /speedtest/ or /ignored/.
    static int handleHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/upload.php") && ex.getRequestMethod().equals("POST")) {
            long count = 0;
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = ex.getRequestBody()) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    count += n;
                }
            }
            return sendText(ex, 200, "size=" + count, "text/plain");
        }
        if (path.endsWith("/latency.txt")) {
            return sendText(ex, 200, "test=test\n", "text/plain");
        }
        return randomFileOr404(ex, path);
    }

    static int randomFileOr404(HttpExchange ex, String path) throws IOException {
        Matcher m = RANDOM_FILE.matcher(path);
        if (!ex.getRequestMethod().equals("GET") || !m.matches()) {
            return sendText(ex, 404, "not found: " + path + "\n", "text/plain");
        }
        long length = Long.parseLong(m.group(1)) * Long.parseLong(m.group(2)) * 2;
        if (length > MAX_FILE_BYTES) {
            return sendText(ex, 404, "too large: " + path + "\n", "text/plain");
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, length);
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = length; left > 0; ) {
                int n = (int) Math.min(left, BLOCK.length);
                out.write(BLOCK, 0, n);
                left -= n;
            }
        }
        return 200;
    }

    // The app reads up to <licensekey> and takes the first ip=, lat=, lon=, ignoreids= and
    // notonmap= it finds, so <client> comes first, then <server-config>.
    static String config(String clientIp) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<settings>\n"
                + "<client ip=\"" + clientIp + "\" lat=\"59.9127\" lon=\"10.7461\" isp=\"Stub Net\""
                + " isprating=\"3.7\" rating=\"0\" ispdlavg=\"0\" ispulavg=\"0\" loggedin=\"0\" country=\"NO\"/>\n"
                + "<server-config threadcount=\"4\" ignoreids=\"1001,1002\" notonmap=\"1003\""
                + " forcepingid=\"\" preferredserverid=\"\"/>\n"
                + "<licensekey>stub-license-0000</licensekey>\n"
                + "<customer>stub</customer>\n"
                + "<times dl1=\"5000000\" dl2=\"35000000\" dl3=\"800000000\" ul1=\"1000000\" ul2=\"8000000\" ul3=\"35000000\"/>\n"
                + "<download testlength=\"10\" initialtest=\"250K\" mintestsize=\"250K\" threadsperurl=\"4\"/>\n"
                + "<upload testlength=\"10\" ratio=\"5\" initialtest=\"0\" mintestsize=\"32K\" threads=\"2\" maxchunksize=\"512K\" maxchunkcount=\"50\" threadsperurl=\"4\"/>\n"
                + "<latency testlength=\"10\" waittime=\"50\" timeout=\"20\"/>\n"
                + "</settings>\n";
    }

    // The nearest entries are the ones the config filters out (1001 ignoreids, 1003 notonmap,
    // under /ignored/), so the first one kept is 2001 under /speedtest/. Distances all differ.
    static final String SERVER_LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<settings>\n"
            + "<servers>\n"
            + server("http://localhost:8080/ignored/upload.php", "59.9127", "10.7461", "Oslo", "Norway", "NO", "Stub Ignored", 1001)
            + server("http://localhost:8080/ignored/upload.php", "59.9300", "10.7600", "Oslo", "Norway", "NO", "Stub Not On Map", 1003)
            + server("http://localhost:8080/speedtest/upload.php", "59.9500", "10.8000", "Oslo", "Norway", "NO", "Stub Near", 2001)
            + server("http://localhost:8080/speedtest/upload.php", "60.3913", "5.3221", "Bergen", "Norway", "NO", "Stub Far", 2002)
            + server("http://localhost:8080/speedtest/upload.php", "55.6761", "12.5683", "Copenhagen", "Denmark", "DK", "Stub Farther", 2003)
            + "</servers>\n"
            + "</settings>\n";

    static String server(String url, String lat, String lon, String name, String country, String cc,
                         String sponsor, int id) {
        return "<server url=\"" + url + "\" lat=\"" + lat + "\" lon=\"" + lon + "\" name=\"" + name
                + "\" country=\"" + country + "\" cc=\"" + cc + "\" sponsor=\"" + sponsor
                + "\" id=\"" + id + "\" host=\"localhost:8080\"/>\n";
    }

    static int sendText(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    interface Handler {
        int handle(HttpExchange ex) throws IOException;
    }

    static HttpHandler logged(Handler handler) {
        return ex -> {
            int status = -1;
            try {
                status = handler.handle(ex);
            } catch (IOException e) {
                status = -1; // client went away, e.g. a download stopped after 10 s
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                }
                status = 500;
            } finally {
                ex.close();
                System.out.println(LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + ex.getRemoteAddress().getAddress().getHostAddress()
                        + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                        + ex.getRequestURI() + " -> " + (status < 0 ? "aborted" : status));
            }
        };
    }
}
