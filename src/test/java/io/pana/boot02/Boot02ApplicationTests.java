/*
 * Exercises the web app's /user and /pic endpoints through MockMvc, and the two ImageUtil download
 * methods, against an in-process HTTP server on a free loopback port. The server starts once
 * before all tests and stops after them. It answers each request path with a fixed byte array, or
 * with 404. The /pic test sends plain HTTP through that server by setting the proxy system
 * properties, then through a port nobody listens on. It then counts the lines captured from
 * standard output.
 */
package io.pana.boot02;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;
import io.pana.boot02.util.ImageUtil;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class Boot02ApplicationTests {

    /**
     * BIG is 2 MiB plus 100 bytes (2,097,252) of random data, so an exact comparison catches a
     * copy cut short at a 1 MiB or 2 MiB boundary.
     */
    private static final byte[] BIG = new byte[1024 * 1024 * 2 + 100];
    /**
     * JPG and PNG stay all zero, since only their lengths, 300 and 500, appear in the checked
     * output lines.
     */
    private static final byte[] JPG = new byte[300];
    private static final byte[] PNG = new byte[500];
    private static final Map<String, byte[]> BODIES =
            Map.of("/big", BIG, "/sample-image.jpg", JPG, "/sample/card/sample-image.png", PNG);
    private static HttpServer server;

    @Autowired
    private MockMvc mvc;

    @BeforeAll
    static void startServer() throws IOException {
        // A fixed seed makes BIG the same on every run.
        new Random(2).nextBytes(BIG);
        // Port 0 lets the system pick a free port, which the tests read back with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = BODIES.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response so the client stops waiting for more bytes.
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Binds an ephemeral port and frees it when the try block ends, so connections to the returned
     * port are expected to be refused.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void userAnswers111() throws Exception {
        mvc.perform(get("/user")).andExpect(status().isOk()).andExpect(content().string("111"));
    }

    @Test
    void ioAndNioReturnTheServedBytesOrNull() throws IOException {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        int closedPort = closedPort();
        // Both download variants must behave alike: the exact bytes on 200, null on 404, and null
        // on a refused connection.
        for (Function<String, byte[]> download : List.<Function<String, byte[]>>of(
                ImageUtil::imageUrlToBytes, ImageUtil::imageUrlToBytesV2)) {
            assertArrayEquals(BIG, download.apply(base + "/big"));
            assertNull(download.apply(base + "/missing"));
            assertNull(download.apply("http://127.0.0.1:" + closedPort + "/big"));
        }
    }

    @Test
    void picPrintsBothSizesHundredTimesOrNullWhenTheHostRefuses(CapturedOutput output) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            mvc.perform(get("/pic")).andExpect(status().isOk());
            // In the second request each fetch fails, which the test expects to print "pic9 size :
            // null".
            System.setProperty("http.proxyPort", String.valueOf(closedPort()));
            mvc.perform(get("/pic")).andExpect(status().isOk());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The first request supplies the 100 lines of each size and the second supplies the 100
        // null lines.
        assertEquals(100, output.getOut().lines().filter(("pic9 size : " + JPG.length)::equals).count());
        assertEquals(100, output.getOut().lines().filter(("pic1 size : " + PNG.length)::equals).count());
        assertEquals(100, output.getOut().lines().filter("pic9 size : null"::equals).count());
    }
}
