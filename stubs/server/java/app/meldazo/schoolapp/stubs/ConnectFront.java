// Stand-in for the school's PHP web service, used by the tests and the start command:
// the HTTPS proxy front. It answers CONNECT for the school hosts and pipes the tunnel to the
// stub's TLS listener; any other host gets 502.
package app.meldazo.schoolapp.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Predicate;

final class ConnectFront {

    private final ServerSocket serverSocket;
    private final int tlsPort;
    private final Predicate<String> isSchoolHost;

    ConnectFront(int tlsPort, Predicate<String> isSchoolHost) throws IOException {
        this.tlsPort = tlsPort;
        this.isSchoolHost = isSchoolHost;
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "school-server-connect");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Thread t = new Thread(() -> tunnel(client), "school-server-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String head = readHead(in);
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            if (requestLine.length < 2 || !requestLine[0].equalsIgnoreCase("CONNECT")) {
                out.write(("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            String authority = requestLine[1];
            int colon = authority.lastIndexOf(':');
            String host = colon > 0 ? authority.substring(0, colon) : authority;

            Socket upstream = new Socket();
            try {
                if (!isSchoolHost.test(host.toLowerCase(Locale.ROOT))) {
                    throw new IOException("not a school host: " + host);
                }
                upstream.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), tlsPort), 10_000);
            } catch (IOException e) {
                upstream.close();
                out.write(("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            try (Socket up = upstream) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread back = new Thread(() -> pipe(up, c), "school-server-tunnel-back");
                back.setDaemon(true);
                back.start();
                pipe(c, up);
                back.join(60_000);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage: nothing to answer
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Copies from one socket to the other until EOF, then half-closes the target. */
    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[16 * 1024];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed on the other side
        } finally {
            try {
                if (!to.isClosed()) {
                    to.shutdownOutput();
                }
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    /** Reads the request head byte by byte (so no tunnel bytes are consumed). */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int state = 0;
        while (state < 4) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            head.write(b);
            if (head.size() > 16 * 1024) {
                throw new IOException("request head too long");
            }
            if ((state == 0 || state == 2) && b == '\r') {
                state++;
            } else if ((state == 1 || state == 3) && b == '\n') {
                state++;
            } else {
                state = b == '\r' ? 1 : 0;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }
}
