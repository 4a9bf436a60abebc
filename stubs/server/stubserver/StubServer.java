// Stand-in HTTP server on 127.0.0.1 for the game's servers (ad server, purchase verification,
// expansion files, analytics): it answers each path with the file of that name from the folder it
// is given (404 without one; "name.gz" is sent as gzip) and keeps every request it received.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer implements AutoCloseable {
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    public final List<Request> received = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    public StubServer(File folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(),
                    new String(body, StandardCharsets.UTF_8)));
            File file = new File(folder, path);
            File gzipped = new File(folder, path + ".gz");
            if (!file.isFile() && gzipped.isFile()) {
                // A file "name.gz" answers "name" as it is, declared as gzip.
                file = gzipped;
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        mServer.start();
    }

    /** The server's address, as http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
