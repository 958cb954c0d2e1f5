/*
 * Replacement for the recording-share server that CommManager.uploadRec posts to, which can't be
 * had here. It takes the multipart upload, stores every part it received, file or text, under
 * its part name in a folder of its own, serves the stored files back, and answers
 * "1,<link to the stored recording>" when a recording part came, "0" otherwise. It speaks HTTPS
 * as HOST, with a certificate that keytool makes for it and that this JVM's HTTPS connections
 * are set to trust; its port takes HTTPS proxy requests (CONNECT) and tunnels them to it. Plain
 * JDK code, started in-process by the tests and the start command.
 */
package shareserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ShareServer implements HttpHandler {
    public static final String HOST = "mobile.app-backend.example";
    private static final String UPLOADS_PATH = "/uploads/";
    private static final char[] KEY_PASSWORD = "share-server".toCharArray();
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final File storeDir;
    private final AtomicInteger uploadCount = new AtomicInteger();

    public ShareServer(int port, File storeDir) throws Exception {
        this.storeDir = storeDir;
        SSLContext tls = tlsFor(HOST);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this);
        server.start();
        proxy = new ServerSocket(port, 50, server.getAddress().getAddress());
        new Thread(this::acceptTunnels, "share-server-proxy").start();
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** A key and self-signed certificate for host, made by the JDK's keytool; trusted as well. */
    private static SSLContext tlsFor(String host) throws Exception {
        File keyStoreFile = new File(Files.createTempDirectory("share-server-key").toFile(), "key.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", host, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host,
                "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(KEY_PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the share server's key");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return tls;
    }

    /** Answers each CONNECT on the proxy port and then passes the bytes both ways to the server. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client), "share-server-tunnel").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket clientSide = client; Socket serverSide = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
            InputStream in = clientSide.getInputStream();
            // the CONNECT request ends with an empty line: its last four bytes are CR LF CR LF
            int last4 = 0;
            while (last4 != 0x0d0a0d0a) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last4 = (last4 << 8) | b;
            }
            clientSide.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread upstream = new Thread(() -> pipe(in, serverSide), "share-server-upstream");
            upstream.start();
            pipe(serverSide.getInputStream(), clientSide);
            upstream.join();
        } catch (Exception e) {
            // the connection ended
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = from.read(buffer)) != -1) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, receiveUpload(exchange).getBytes(StandardCharsets.UTF_8));
            } else {
                serveStoredFile(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private String receiveUpload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return "0";
        }
        File uploadDir = new File(storeDir, String.valueOf(uploadCount.incrementAndGet()));
        uploadDir.mkdirs();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                try (OutputStream out = new FileOutputStream(new File(uploadDir, name.group(1)))) {
                    out.write(content);
                }
            }
            start = next;
        }
        if (!new File(uploadDir, "recording").exists()) {
            return "0";
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "1,https://" + host + UPLOADS_PATH + uploadDir.getName() + "/recording";
    }

    private void serveStoredFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = path.startsWith(UPLOADS_PATH) ? new File(storeDir, path.substring(UPLOADS_PATH.length())) : null;
        if (file == null || !file.isFile()) {
            answer(exchange, 404, new byte[0]);
        } else {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
