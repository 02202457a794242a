/*
 * Stand-in for the app's backend server (REST + socket.io hub), written from the app's callers.
 *
 * StandInServer: starts the REST routes (JDK HTTP server) and the socket.io hub (netty-socketio)
 * behind one public port, so that a client set to "host:PORT" reaches both, and the log FTP server
 * (LogFtp) on its own port:
 *   java -jar stubs/server/target/server.jar [--port 8085] [--data stubs/server/data.json] [--bind 127.0.0.1] [--ftp-port 21]
 * Port: --port, else system property server.port (or SERVER_PORT), else env SERVER_PORT, else 8085.
 *
 * The public port is a small front that looks at each connection's first request: /socket.io/...
 * goes to the hub, everything else to the REST server. A connection whose first byte opens a TLS
 * handshake (the app's file uploads use https on the same setting) is decrypted with the
 * self-signed key in stand-in.p12 and routed the same way. The front also percent-encodes the
 * characters the app puts raw in its URLs ("assets/[1,2]"), which the JDK server would refuse.
 * Every request and hub event is logged on stdout, one line each; SIGTERM stops it cleanly.
 */
package com.quabevel.stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.sun.net.httpserver.HttpServer;

public class StandInServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    public static synchronized void log(String line) {
        System.out.println(LocalTime.now().format(TIME) + " " + line);
        System.out.flush();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.err");
        System.setProperty("java.awt.headless", "true");

        String port = System.getProperty("server.port", System.getProperty("SERVER_PORT", System.getenv("SERVER_PORT")));
        String data = null, bind = "127.0.0.1", ftpPort = "21";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = a.contains("=") ? a.substring(a.indexOf('=') + 1) : (i + 1 < args.length ? args[i + 1] : null);
            boolean inline = a.contains("=");
            if (a.startsWith("--port")) port = v;
            else if (a.startsWith("--data")) data = v;
            else if (a.startsWith("--bind")) bind = v;
            else if (a.startsWith("--ftp-port")) ftpPort = v;
            else {
                System.err.println("usage: java -jar server.jar [--port 8085] [--data data.json] [--bind 127.0.0.1] [--ftp-port 21]");
                System.exit(2);
            }
            if (!inline) i++;
        }
        int publicPort = port == null || port.isBlank() ? 8085 : Integer.parseInt(port.trim());
        Path dataFile = data != null ? Paths.get(data) : defaultDataFile();
        LogFtp.start(bind, Integer.parseInt(ftpPort));

        Store store = new Store(dataFile);
        int hubPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            hubPort = probe.getLocalPort();
        }
        Hub hub = new Hub(store, hubPort);
        hub.start();

        ExecutorService restPool = Executors.newCachedThreadPool(daemon("rest"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
        http.createContext("/", new Rest(store, hub, publicPort));
        http.setExecutor(restPool);
        http.start();

        Front front = new Front(new InetSocketAddress(InetAddress.getByName(bind), publicPort),
                http.getAddress().getPort(), hubPort, tls());
        Thread watcher = new Thread(() -> watch(store, hub), "data-watcher");
        watcher.setDaemon(true);

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log("stopping");
            front.close();
            http.stop(0);
            hub.stop();
            restPool.shutdownNow();
            log("stopped");
        }, "shutdown"));
        // SIGTERM and SIGINT end with status 0 (the shutdown hook above closes the ports)
        for (String sig : new String[]{"TERM", "INT"}) {
            try {
                sun.misc.Signal.handle(new sun.misc.Signal(sig), s -> System.exit(0));
            } catch (Throwable ignored) {
                // the default handling still runs the shutdown hook
            }
        }

        front.start();
        watcher.start();
        log("stand-in server (REST + socket.io hub) on http://" + bind + ":" + publicPort + "/  data " + dataFile.toAbsolutePath().normalize());
        log("server setting for the app: " + ("0.0.0.0".equals(bind) ? "127.0.0.1" : bind) + ":" + publicPort
                + "  (users: " + store.data().optJSONArray("users").length() + ", assets: " + store.data().optJSONArray("assets").length() + ")");
    }

    /** data.json beside the jar's folder (stubs/server/target/server.jar), else ./stubs/server, else ./ */
    private static Path defaultDataFile() {
        try {
            Path jar = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path p = jar.getParent().getParent().resolve("data.json");
            if (Files.isRegularFile(p)) return p;
        } catch (Exception ignored) {
        }
        Path p = Paths.get("stubs", "server", "data.json");
        return Files.isRegularFile(p) ? p : Paths.get("data.json");
    }

    /** The TLS side of the front: the self-signed key in stubs/server/src/main/resources/stand-in.p12 (password stand-in). */
    private static SSLSocketFactory tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServer.class.getResourceAsStream("/stand-in.p12")) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stand-in".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    /** Reloads the data file when it changes and tells the hub's clients. */
    private static void watch(Store store, Hub hub) {
        long last = modified(store.dataFile);
        while (true) {
            try {
                Thread.sleep(2000);
                long now = modified(store.dataFile);
                if (now == last) continue;
                last = now;
                List<Store.Out> events = store.reload();
                log("DATA reloaded " + store.dataFile.getFileName());
                hub.emit(events);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                log("DATA not reloaded: " + e.getMessage());
            }
        }
    }

    private static long modified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return -1;
        }
    }

    static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    // ---------------------------------------------------------------------------------------------
    // Front: one public port for REST and hub
    // ---------------------------------------------------------------------------------------------

    static final class Front {
        private final ServerSocket server;
        private final int restPort, hubPort;
        private final SSLSocketFactory tls;
        private final ExecutorService pool = Executors.newCachedThreadPool(daemon("front"));

        Front(InetSocketAddress address, int restPort, int hubPort, SSLSocketFactory tls) throws IOException {
            this.server = new ServerSocket();
            this.server.setReuseAddress(true);
            this.server.bind(address, 128);
            this.restPort = restPort;
            this.hubPort = hubPort;
            this.tls = tls;
        }

        void start() {
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket c = server.accept();
                        pool.execute(() -> serve(c));
                    } catch (IOException e) {
                        if (!server.isClosed()) log("FRONT accept failed: " + e);
                    }
                }
            }, "front-accept");
            t.start();
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            pool.shutdownNow();
            try {
                pool.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }

        /** Peeks at the first byte: 0x16 opens a TLS handshake, whose decrypted stream is served as plain HTTP is. */
        private void serve(Socket socket) {
            try (socket) {
                socket.setTcpNoDelay(true);
                PushbackInputStream peek = new PushbackInputStream(socket.getInputStream());
                int first = peek.read();
                if (first == 0x16) {
                    log("FRONT TLS connection from " + socket.getRemoteSocketAddress());
                    Socket decrypted = tls.createSocket(socket, new ByteArrayInputStream(new byte[]{0x16}), true);
                    serve(decrypted, decrypted.getInputStream());
                } else if (first >= 0) {
                    peek.unread(first);
                    serve(socket, peek);
                }
            } catch (IOException ignored) {
                // connection reset by one side: nothing to do
            }
        }

        private void serve(Socket client, InputStream raw) {
            try (client) {
                InputStream in = new BufferedInputStream(raw);
                byte[] head = readHead(in);
                if (head == null) return;
                String line = new String(head, 0, Math.max(0, indexOf(head, "\r\n".getBytes(), 0)), StandardCharsets.ISO_8859_1);
                String[] parts = line.split(" ");
                boolean toHub = parts.length > 1 && (parts[1].startsWith("/socket.io/") || parts[1].equals("/socket.io"));
                try (Socket back = new Socket(InetAddress.getLoopbackAddress(), toHub ? hubPort : restPort)) {
                    back.setTcpNoDelay(true);
                    OutputStream up = back.getOutputStream();
                    InputStream down = back.getInputStream();
                    OutputStream clientOut = client.getOutputStream();
                    pool.execute(() -> {
                        try {
                            down.transferTo(clientOut);
                        } catch (IOException ignored) {
                        } finally {
                            try {
                                client.close();
                            } catch (IOException ignored) {
                            }
                        }
                    });
                    if (toHub) {
                        // the hub keeps its HTTP connection open for long polls: pass it through as it is
                        up.write(head);
                        up.flush();
                        in.transferTo(up);
                    } else {
                        while (head != null) {
                            forwardRequest(head, in, up);
                            head = readHead(in);
                        }
                    }
                    back.shutdownOutput();
                    // wait until the backend has answered and closed, or the client is gone
                    while (!client.isClosed() && !back.isClosed() && !back.isInputShutdown()) Thread.sleep(20);
                }
            } catch (IOException | InterruptedException ignored) {
                // connection reset by one side: nothing to do
            }
        }

        /** Reads one request head (up to and including the blank line); null at end of stream. */
        private static byte[] readHead(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c, n = 0;
            while ((c = in.read()) >= 0) {
                b.write(c);
                n = (c == '\r' || c == '\n') ? n + 1 : 0;
                if (n >= 4 && endsWithBlankLine(b)) return b.toByteArray();
                if (b.size() > 65536) throw new IOException("request head too long");
            }
            return null; // end of stream (a cut-off head is dropped)
        }

        private static boolean endsWithBlankLine(ByteArrayOutputStream b) {
            byte[] a = b.toByteArray();
            int l = a.length;
            return a[l - 4] == '\r' && a[l - 3] == '\n' && a[l - 2] == '\r' && a[l - 1] == '\n';
        }

        private static int indexOf(byte[] a, byte[] what, int from) {
            outer:
            for (int i = from; i <= a.length - what.length; i++) {
                for (int k = 0; k < what.length; k++) if (a[i + k] != what[k]) continue outer;
                return i;
            }
            return -1;
        }

        /** Writes one request with its target made acceptable to java.net.URI, then its body. */
        private static void forwardRequest(byte[] head, InputStream in, OutputStream up) throws IOException {
            String text = new String(head, StandardCharsets.ISO_8859_1);
            int eol = text.indexOf("\r\n");
            String[] line = text.substring(0, eol).split(" ", 3);
            StringBuilder target = new StringBuilder();
            for (char ch : (line.length > 1 ? line[1] : "/").toCharArray()) {
                if (ch > 126 || ch < 33 || "[]|{}\"<>\\^`".indexOf(ch) >= 0) target.append(String.format("%%%02X", (int) ch));
                else target.append(ch);
            }
            String fixed = line[0] + " " + target + (line.length > 2 ? " " + line[2] : "") + text.substring(eol);
            up.write(fixed.getBytes(StandardCharsets.ISO_8859_1));
            long length = 0;
            boolean chunked = false;
            for (String h : text.substring(eol + 2).split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-length:")) length = Long.parseLong(h.substring(15).trim());
                if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) chunked = true;
            }
            if (chunked) {
                while (true) {
                    String size = readLine(in);
                    up.write((size + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    long n = Long.parseLong(size.split(";")[0].trim(), 16);
                    if (n == 0) {
                        String trailer;
                        do {
                            trailer = readLine(in);
                            up.write((trailer + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        } while (!trailer.isEmpty());
                        break;
                    }
                    copy(in, up, n + 2);
                }
            } else {
                copy(in, up, length);
            }
            up.flush();
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') sb.append((char) c);
            if (c < 0) throw new IOException("end of stream in chunked body");
            return sb.toString();
        }

        private static void copy(InputStream in, OutputStream out, long n) throws IOException {
            byte[] buf = new byte[65536];
            while (n > 0) {
                int r = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (r < 0) throw new IOException("end of stream in body");
                out.write(buf, 0, r);
                n -= r;
            }
        }
    }
}
