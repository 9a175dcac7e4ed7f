// Stand-in for the material and music servers (the mediastudio.example hosts), run on the host:
// a local HTTP server on 127.0.0.1 (free port) that serves the files of its data folder
// (stubs/server-data). A request path maps to the file of that path, or to that path plus ".json";
// the query is ignored. In .json files "{base}" becomes this server's base URL, so the URLs in the
// lists point back here. Point the app at it with the system property "material.base.url" = baseUrl().
package mediastudio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

public final class MaterialServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final File root;

    private MaterialServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts on a free port.
     */
    public static MaterialServer start(File root) throws IOException {
        return new MaterialServer(root);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            File file = find(exchange.getRequestURI().getPath());
            if (file == null || !"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = read(file);
            String name = file.getName();
            if (name.endsWith(".json")) {
                body = new String(body, UTF8).replace("{base}", baseUrl()).getBytes(UTF8);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(name));
            // A fixed length sends Content-Length, which the app's downloader uses for progress.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /**
     * The file for a request path, or null when there is none or it lies outside the data folder.
     */
    private File find(String path) throws IOException {
        if (path == null) {
            return null;
        }
        String[] candidates = {path, path + ".json"};
        for (String candidate : candidates) {
            File file = new File(root, candidate).getCanonicalFile();
            if (file.getPath().startsWith(root.getPath() + File.separator) && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }
}
