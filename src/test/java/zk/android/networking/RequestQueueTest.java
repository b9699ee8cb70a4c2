package zk.android.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import zk.android.networking.request.HttpRequest;

/** Requests sent through the app's queue to an endpoint on this machine. */
public class RequestQueueTest {

    private HttpServer server;
    private final RequestManager manager = new RequestManager();
    /**
     * Callbacks may run on another thread, hence a list safe for concurrent appends and a volatile
     * error.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One count per test, since each test sends a single request.
     */
    private final CountDownLatch ended = new CountDownLatch(1);
    private volatile RequestError error;

    /**
     * A plain GET whose id is generated from this class.
     */
    static class Get extends HttpRequest {
        Get(String url) {
            super(generateRequestId(Get.class, false), url);
            setRequestMethod(RequestType.GET);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", ex -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // A 200 with the exact body length, five bytes.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            // A length of -1 sends the 404 with no body at all.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        manager.stopRequests();
    }

    private void send(String url) throws Exception {
        Request request = new Get(url);
        request.setRequestListener(new Request.RequestListener() {
            public void onStart(Request r) { events.add("start"); }
            // Counting down here lets send return; the expected lists put end last.
            public void onEnd(Request r) { events.add("end"); ended.countDown(); }
            public void onFail(Request r, RequestError e) { error = e; events.add("fail"); }
            public void onSuccess(Request r, Object data) {
                try {
                    // The success data is read as a stream; anything else records "unreadable" and
                    // breaks the expected list.
                    events.add("success:" + new String(((InputStream) data).readAllBytes(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    events.add("unreadable");
                }
            }
        });
        manager.addRequest(request, -1);
        // Fails if onEnd has not come within ten seconds.
        assertTrue("request ended", ended.await(10, TimeUnit.SECONDS));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void successHandsTheBodyOnBetweenStartAndEnd() throws Exception {
        send(url("/hello"));
        assertEquals(List.of("start", "success:hello", "end"), events);
    }

    @Test
    public void errorStatusFailsWithItsCode() throws Exception {
        send(url("/missing"));
        assertEquals(List.of("start", "fail", "end"), events);
        // A 404 fails as EXCEPTION, carrying the status code and an empty error code.
        assertEquals(RequestError.ErrorType.EXCEPTION, error.getErrorType());
        assertEquals(404, error.getResponseCode());
        assertEquals("", error.getErrorCode());
    }

    @Test
    public void refusedConnectionFails() throws Exception {
        int port;
        // Opens a socket on a free port and closes it straight away, leaving a port where nothing
        // listens.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        send("http://127.0.0.1:" + port + "/hello");
        assertEquals(List.of("start", "fail", "end"), events);
        assertEquals(RequestError.ErrorType.EXCEPTION, error.getErrorType());
        // The connection is refused before any response, so the response code stays 0.
        assertEquals(0, error.getResponseCode());
    }
}
