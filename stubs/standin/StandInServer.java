package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the product's web server and its KMS server, on loopback only.
 * HTTP: GET /_system/mobileinfoCustomize.php gives the mobile-info document;
 * GET /_system/checkkms.php?accesscode=N gives the KMS host ("127.0.0.1") for a known code, 404 otherwise.
 * KMS socket: each connection sends one line (the access code) and gets one line back, "0" for a known
 * code, else "3"; the connection then stays open until either side closes it.
 * Point the app at it with the URL scheme (urlAddr = getUrl(), kmsPort = getKmsPort()) or the
 * SERVER_URL setting.
 */
public class StandInServer {

    public static final String REFUSED = "3";

    private final String document;
    private final Set<Integer> codes = new HashSet<Integer>();
    private final List<Socket> openSockets = new ArrayList<Socket>();
    private HttpServer http;
    private ServerSocket kms;

    public StandInServer(String mobileInfoDocument) {
        this.document = mobileInfoDocument;
    }

    /** stubs/standin/mobileinfo.json from the working directory, else from the class path. */
    public static String defaultDocument() {
        try {
            File file = new File("stubs/standin/mobileinfo.json");
            InputStream in = file.exists() ? new FileInputStream(file)
                    : StandInServer.class.getResourceAsStream("/standin/mobileinfo.json");
            if (in == null)
                throw new IllegalStateException("stubs/standin/mobileinfo.json not found");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addCode(int code) {
        synchronized (codes) {
            codes.add(code);
        }
    }

    private boolean isKnown(String code) {
        try {
            synchronized (codes) {
                return codes.contains(Integer.parseInt(code.trim()));
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void start() throws java.io.IOException {
        start(0);
    }

    /** Starts with the KMS socket on the given port (0: any free port). */
    public void start(int kmsPort) throws java.io.IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/_system/mobileinfoCustomize.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                respond(exchange, 200, "application/json", document);
            }
        });
        http.createContext("/_system/checkkms.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String query = exchange.getRequestURI().getQuery();
                String code = "";
                if (query != null) {
                    for (String part : query.split("&")) {
                        if (part.startsWith("accesscode="))
                            code = part.substring("accesscode=".length());
                    }
                }
                if (isKnown(code))
                    respond(exchange, 200, "text/plain", "127.0.0.1");
                else
                    respond(exchange, 404, "text/plain", "unknown access code");
            }
        });
        http.start();

        kms = new ServerSocket();
        kms.bind(new InetSocketAddress("127.0.0.1", kmsPort));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!kms.isClosed()) {
                    try {
                        final Socket socket = kms.accept();
                        synchronized (openSockets) {
                            openSockets.add(socket);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serveKms(socket);
                            }
                        }).start();
                    } catch (java.io.IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "standin-kms");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serveKms(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String code = reader.readLine();
            OutputStream out = socket.getOutputStream();
            out.write(((code != null && isKnown(code) ? "0" : REFUSED) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Kept open until either side closes it.
            while (reader.readLine() != null) {
            }
        } catch (java.io.IOException e) {
            // closed
        } finally {
            try {
                socket.close();
            } catch (java.io.IOException e) {
            }
            synchronized (openSockets) {
                openSockets.remove(socket);
            }
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int getKmsPort() {
        return kms.getLocalPort();
    }

    /** Closes the open KMS connections, as a lost connection; new ones are still accepted. */
    public void dropConnections() {
        synchronized (openSockets) {
            for (Socket socket : openSockets) {
                try {
                    socket.close();
                } catch (java.io.IOException e) {
                }
            }
            openSockets.clear();
        }
    }

    /** Stops accepting first, so no connection is taken after the open ones are dropped. */
    public void stop() {
        if (http != null)
            http.stop(0);
        try {
            if (kms != null)
                kms.close();
        } catch (java.io.IOException e) {
        }
        dropConnections();
    }
}
