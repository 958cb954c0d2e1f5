/*
 * Replacement for the recording-share server that CommManager.uploadRec posts to, which can't be
 * had here. It takes the multipart upload, stores every part it received, file or text, under
 * its part name in a folder of its own, serves the stored files back, and answers
 * "1,<link to the stored recording>" when a recording part came, "0" otherwise. Plain JDK code,
 * started in-process by the tests and the start command.
 */
package shareserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareServer implements HttpHandler {
    private static final String UPLOADS_PATH = "/uploads/";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final File storeDir;
    private final AtomicInteger uploadCount = new AtomicInteger();

    public ShareServer(int port, File storeDir) throws IOException {
        this.storeDir = storeDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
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
        return "1,http://" + host + UPLOADS_PATH + uploadDir.getName() + "/recording";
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
