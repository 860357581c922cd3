// Stand-in for the school's PHP web service, used by the tests and the start command.
// One in-process server on 127.0.0.1 answers every host the app names (school-portal.example,
// schoolportal.example, school-server.example, schoolserver.example, schoolapp.example,
// school.example): the JVM's proxy settings send the app's requests here, no app code changes.
package app.meldazo.schoolapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The school server replacement.
 *
 * <ul>
 *   <li>{@link #shared()} starts it once (HTTPS listener and a CONNECT front, both on 127.0.0.1
 *       with ephemeral ports) and points the JVM at it: https.proxyHost/Port (no http proxy: the
 *       school is served over HTTPS only), http.nonProxyHosts cleared (loopback stays direct), the default SSL
 *       context and HttpsURLConnection socket factory trusting its certificate, and
 *       javax.net.ssl.trustStore (JVM CAs + its certificate) for clients such as OkHttp.</li>
 *   <li>{@link #reset()} rebuilds the database from schema.sql + seed.sql and removes uploads.</li>
 *   <li>"Once" is per class loader: Robolectric loads this class in each sandbox (e.g. a
 *       different SDK or graphics mode), which then has its own server and database. shared()
 *       and reset() point the JVM back at the calling sandbox's server, so a test that resets
 *       first always talks to its own.</li>
 *   <li>{@link #query} / {@link #update} let tests look at (or change) what the server stored.</li>
 * </ul>
 * Endpoints are {@code /android_webservices/<name>.php} (see {@link SchoolApi}); any other GET
 * path is a file: seeded files from the class path folder {@code files/}, uploads under
 * {@code uploads/}.
 */
public final class SchoolServer {

    /** The app's hard-coded hosts; all of them are this server. */
    public static final List<String> SCHOOL_HOSTS = Arrays.asList(
            "school-portal.example", "schoolportal.example", "school-server.example",
            "schoolserver.example", "schoolapp.example", "school.example");

    private static final String JDBC_URL = "jdbc:h2:mem:school;DB_CLOSE_DELAY=-1";
    private static final String KEYSTORE = "/school-server.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String WEBSERVICES = "/android_webservices/";
    /** -Dschoolserver.log=true prints every request and its status to stderr. */
    private static final boolean LOG = Boolean.getBoolean("schoolserver.log");

    private static SchoolServer instance;

    private final Db db = new Db(JDBC_URL);
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final AtomicInteger active = new AtomicInteger();
    private final AtomicLong served = new AtomicLong();
    private final Path uploadDir;
    private final SchoolApi api;
    private final HttpsServer https;
    private final ConnectFront front;
    private final SSLContext clientContext;
    private final Path trustStore;

    /** The server of this JVM (class loader), started and seeded on first use. */
    public static synchronized SchoolServer shared() {
        if (instance == null) {
            try {
                instance = new SchoolServer();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("cannot start the school server: " + e, e);
            }
        }
        instance.pointJvmHere();
        return instance;
    }

    private SchoolServer() throws IOException, GeneralSecurityException {
        uploadDir = Files.createTempDirectory("school-server-uploads");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(uploadDir, true)));
        db.recreate("schema.sql", "seed.sql");
        api = new SchoolApi(db, uploadDir);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = SchoolServer.class.getResourceAsStream(KEYSTORE)) {
            if (in == null) {
                throw new IOException("missing class-path resource " + KEYSTORE);
            }
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        clientContext = clientContext(keyStore);
        trustStore = trustStoreFile(keyStore);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/", this::handle);
        https.setExecutor(executor("school-server-https"));
        https.start();

        front = new ConnectFront(https.getAddress().getPort(), SchoolServer::isSchoolHost);
    }

    /** Drops and reloads the whole database from schema + seed and removes uploaded files. */
    public void reset() {
        lock.writeLock().lock();
        try {
            db.recreate("schema.sql", "seed.sql");
            deleteTree(uploadDir, false);
        } finally {
            lock.writeLock().unlock();
        }
        pointJvmHere();
    }

    /** Holds back every request until the calling thread unlocks the returned lock (a test can leave a screen first). */
    public Lock holdRequests() {
        lock.writeLock().lock();
        return lock.writeLock();
    }

    /** Runs a SELECT with parameters; rows keyed by lower-case column label. */
    public List<Map<String, Object>> query(String sql, Object... params) {
        lock.readLock().lock();
        try {
            return db.query(sql, params);
        } finally {
            lock.readLock().unlock();
        }
    }

    /** Runs an INSERT / UPDATE / DELETE with parameters; the number of rows changed. */
    public int update(String sql, Object... params) {
        lock.readLock().lock();
        try {
            return db.update(sql, params);
        } finally {
            lock.readLock().unlock();
        }
    }

    /** Port of the TLS listener (reached through the CONNECT front). */
    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** Port of the CONNECT front (the https proxy). */
    public int connectPort() {
        return front.port();
    }

    /** Where uploaded files are kept (served as uploads/&lt;name&gt;). */
    public Path uploadDir() {
        return uploadDir;
    }

    /** Requests being answered right now. */
    public int activeRequests() {
        return active.get();
    }

    /** Requests answered since start. */
    public long servedRequests() {
        return served.get();
    }

    /** Points the JVM's proxies and default TLS trust at this server. */
    private void pointJvmHere() {
        System.clearProperty("http.proxyHost");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(connectPort()));
        System.clearProperty("http.nonProxyHosts");
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        // for clients that build their own trust manager from the JVM's trust store (OkHttp)
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(KEYSTORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** A trust store file with the JVM's trusted CAs plus this server's certificate. */
    private static Path trustStoreFile(KeyStore keyStore) throws GeneralSecurityException, IOException {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        int n = 0;
        for (X509Certificate ca : x509(null).getAcceptedIssuers()) {
            trust.setCertificateEntry("jvm-" + (n++), ca);
        }
        for (String alias : java.util.Collections.list(keyStore.aliases())) {
            if (keyStore.getCertificate(alias) != null) {
                trust.setCertificateEntry("school-" + alias, keyStore.getCertificate(alias));
            }
        }
        Path file = Files.createTempFile("school-server-trust", ".p12");
        file.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(file)) {
            trust.store(out, KEYSTORE_PASSWORD);
        }
        return file;
    }

    static boolean isSchoolHost(String host) {
        return SCHOOL_HOSTS.contains(host) || host.endsWith(".example");
    }

    /**
     * A client context that trusts the stub's certificate and, for any other host, what the JVM
     * trusts by default.
     */
    private static SSLContext clientContext(KeyStore keyStore) throws GeneralSecurityException,
            IOException {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        for (String alias : java.util.Collections.list(keyStore.aliases())) {
            if (keyStore.getCertificate(alias) != null) {
                trust.setCertificateEntry(alias, keyStore.getCertificate(alias));
            }
        }
        X509TrustManager school = x509(trust);
        X509TrustManager jvm = x509(null);
        X509TrustManager both = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                jvm.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                try {
                    school.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    jvm.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                List<X509Certificate> all = new ArrayList<>(Arrays.asList(school.getAcceptedIssuers()));
                all.addAll(Arrays.asList(jvm.getAcceptedIssuers()));
                return all.toArray(new X509Certificate[0]);
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{both}, null);
        return context;
    }

    private static X509TrustManager x509(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    private static ExecutorService executor(String name) {
        AtomicInteger n = new AtomicInteger();
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        active.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            if (path != null && path.startsWith(WEBSERVICES)) {
                answerEndpoint(ex, path.substring(WEBSERVICES.length()));
            } else {
                serveFile(ex, path == null ? "" : path);
            }
        } catch (Throwable t) {
            System.err.println("SchoolServer: " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + " failed: " + t);
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8",
                        String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
            served.incrementAndGet();
            active.decrementAndGet();
        }
    }

    private void answerEndpoint(HttpExchange ex, String endpoint) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        SchoolApi.Answer answer;
        lock.readLock().lock();
        try {
            answer = api.answer(endpoint, contentType, body);
        } finally {
            lock.readLock().unlock();
        }
        send(ex, answer.status, "application/json; charset=utf-8",
                answer.json.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        boolean head = method.equalsIgnoreCase("HEAD");
        if (!head && !method.equalsIgnoreCase("GET")) {
            send(ex, 405, "text/plain; charset=utf-8", "GET only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = readFile(path.startsWith("/") ? path.substring(1) : path);
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8",
                    ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(path));
        if (LOG) {
            System.err.println("SchoolServer: " + method + " " + ex.getRequestURI() + " -> 200");
        }
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** A seeded or uploaded file by its data path ("images/school.png", "uploads/x.pdf"), or null. */
    private byte[] readFile(String relative) throws IOException {
        if (relative.isEmpty() || relative.endsWith("/") || relative.contains("\\")
                || Arrays.asList(relative.split("/")).contains("..")) {
            return null;
        }
        if (relative.startsWith("uploads/")) {
            Path file = uploadDir.resolve(relative.substring("uploads/".length())).normalize();
            if (!file.startsWith(uploadDir) || !Files.isRegularFile(file)) {
                return null;
            }
            lock.readLock().lock();
            try {
                return Files.readAllBytes(file);
            } catch (IOException e) {
                return null;
            } finally {
                lock.readLock().unlock();
            }
        }
        URL url = SchoolServer.class.getResource("/files/" + relative);
        if (url == null) {
            return null;
        }
        if (url.getProtocol().equals("file")) {
            try {
                if (!Files.isRegularFile(Paths.get(url.toURI()))) {
                    return null;
                }
            } catch (URISyntaxException e) {
                return null;
            }
        }
        try (InputStream in = url.openStream()) {
            return readAll(in);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".pdf")) {
            return "application/pdf";
        } else if (p.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body)
            throws IOException {
        if (LOG) {
            System.err.println("SchoolServer: " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + " -> " + status);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void deleteTree(Path dir, boolean includingDir) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder())
                    .filter(p -> includingDir || !p.equals(dir))
                    .forEach(p -> {
                        try {
                            Files.deleteIfExists(p);
                        } catch (IOException ignored) {
                            // best effort
                        }
                    });
        } catch (IOException ignored) {
            // best effort
        }
    }
}
