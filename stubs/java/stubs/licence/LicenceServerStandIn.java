// Stand-in for the licensing servers (licence REST API under /service-api/, Sof2Go activation and registration
// requests): it refuses every request. It listens on 127.0.0.1 only.
package stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenceServerStandIn {
    private final HttpServer server;
    /** The port the start and the tests use: the licensing SDK keeps the first server URL for the process's life. */
    public static final int PORT = 2324;

    /** @param port 0 for any free port */
    public LicenceServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the licensing-server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String type = "application/json";
        String body;
        if (method.equals("GET") && path.equals("/service-api/health")) {
            body = "";
        } else if (method.equals("GET") && path.startsWith("/service-api/VerifyLicense/")) {
            body = "{\"validationStatusName\":\"NO_LICENSE_AVAILABLE\",\"validationStatus\":3,\"succeeded\":true,\"error\":\"refused\"}";
        } else if (method.equals("GET") && path.startsWith("/service-api/AskForLicenseFile/")) {
            body = "{\"fileName\":null,\"fileContent\":null,\"generationStatusName\":\"NO_LICENSE_AVAILABLE\",\"generationStatus\":3,"
                    + "\"hasDeviceExtraInformations\":false,\"succeeded\":false,\"error\":\"refused\"}";
        } else if (method.equals("GET") && path.startsWith("/service-api/RevocationLicense/")) {
            body = "{\"validationStatusName\":\"UNKNOWN_CONTRACT_KEY\",\"validationStatus\":2,\"succeeded\":true,\"error\":\"refused\"}";
        } else if (method.equals("POST") && path.startsWith("/service-api/GetToken/")) {
            code = 403;
            body = "{\"succeeded\":false,\"error\":\"refused\",\"token\":null}";
        } else if (method.equals("POST") && (path.equals("/LicenseRequestAk.php") || path.equals("/LicenseRequestAkCP.php"))) {
            type = "text/html";
            body = "ERROR=1<BR>refused";
        } else {
            code = 404;
            type = "text/plain";
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
