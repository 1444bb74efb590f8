/*
 * Sends HttpClient requests to an in-process HttpServer on a free port of 127.0.0.1. The server
 * records the method, the X-Game and X-Url headers and the body of each request, then echoes the
 * body back. Each request helper waits until IsFinished becomes true before the test reads
 * ResponseCode, Result and ReturnedHeaders. The received list shows what actually reached the
 * server, and every failing request must finish with an empty Result.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Requests against a small server on 127.0.0.1, and the ways they end empty. */
public class HttpClientTest extends AppTestBase {
    private HttpServer server;
    /**
     * The server's handler thread appends to this list, and the tests read it only after their
     * requests have finished.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game")
                    + " " + exchange.getRequestHeaders().getFirst("X-Url") + " " + new String(body, StandardCharsets.UTF_8));
            // Only the path "/missing" gets a 404, with its own body, so that the error-body path
            // can be checked.
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] reply = (missing ? "no such page" : "echo:" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "yes");
            // Two Set-Cookie values make a repeated header name appear in the returned header
            // listing.
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            // For HEAD, a length of -1 tells HttpServer that no body follows, and the write below
            // is skipped to match.
            exchange.sendResponseHeaders(missing ? 404 : 200, exchange.getRequestMethod().equals("HEAD") ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!exchange.getRequestMethod().equals("HEAD")) {
                    out.write(reply);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static HttpClient request(String method, String url, String headers, String body) throws InterruptedException {
        HttpClient client = new HttpClient();
        // A null body stays a null array. The value 42 comes back unchanged as RequestPointer.
        client.HttpRequest(method, url, headers, body == null ? null : body.getBytes(StandardCharsets.UTF_8), 42, 5);
        // The request completes on another thread, so this waits until IsFinished is set.
        assertTrue(eventually(() -> client.IsFinished));
        return client;
    }

    private static String result(HttpClient client) {
        return client.ResponseCode + " " + new String(client.Result, StandardCharsets.UTF_8);
    }

    @Test
    public void getPostAndHeadFinishWithBodyCodeAndHeadersAndSendTheHeaders() throws InterruptedException {
        HttpClient get = request("GET", url("/"), "X-Game:mortar\r\nX-Url:http://a:b\n", null);
        assertEquals("200 echo:", result(get));
        assertTrue(get.ReturnedHeaders, get.ReturnedHeaders.contains("X-reply: yes"));
        // The status line is listed under a null key, so the listing begins "null: HTTP/1.1 200
        // OK".
        assertTrue(get.ReturnedHeaders.startsWith("null: HTTP/1.1 200 OK\n"));
        // Names come back with only the first letter capitalised, one line per value, so
        // Set-cookie appears twice; sorting makes the check independent of order.
        assertEquals(List.of("Content-length", "Date", "Set-cookie", "Set-cookie", "X-reply", "null"), Arrays.stream(get.ReturnedHeaders.split("\n"))
                .map(line -> line.substring(0, line.indexOf(':'))).sorted().collect(Collectors.toList()));
        assertEquals(42, get.RequestPointer);
        assertEquals("200 echo:score=5", result(request("POST", url("/"), null, "score=5")));
        // A HEAD reply has no body, so the result is just the code followed by a space.
        assertEquals("200 ", result(request("HEAD", url("/"), "", null)));
        // Headers that were not sent show up as null at the server.
        assertEquals(List.of("GET mortar http://a:b ", "POST null null score=5", "HEAD null null "), received);
    }

    @Test
    public void errorStatusGivesTheErrorBody() throws InterruptedException {
        assertEquals("404 no such page", result(request("GET", url("/missing"), null, null)));
    }

    @Test
    public void badRequestsAndUnreachableAddressesEndFinishedAndEmpty() throws InterruptedException, IOException {
        // Binding a socket and then closing it gives a port on which nothing is listening.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The cases are a PUT, a header with no colon, an empty name, an empty value, a closed
        // port, and a POST with a null body.
        String[][] requests = {{"PUT", url("/"), null}, {"GET", url("/"), "NoColon"}, {"GET", url("/"), ":value"},
                {"GET", url("/"), "key:"}, {"GET", "http://127.0.0.1:" + closedPort + "/", null}, {"POST", url("/"), null}};
        for (String[] bad : requests) {
            assertEquals(bad[0] + " " + bad[2], 0, request(bad[0], bad[1], bad[2], null).Result.length);
        }
        // The empty list shows that none of these requests reached the server.
        assertTrue(received.isEmpty());
    }
}
