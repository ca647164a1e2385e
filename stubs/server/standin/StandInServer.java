package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the company's dashboard server, which the driver app (its
 * {@code api/v1/driverMobile/...} endpoints) and driver onboarding talk to and which can't be had
 * here. A small working replacement on the JDK's HTTP server, listening on 127.0.0.1 only, its
 * data in memory ({@link Data}, seeded from {@code standin/seed.json} on the class path). Each
 * endpoint does the real work from the request: issuing and checking an OTP, opening and closing
 * a duty session, keeping positions, a wallet, bookings.
 *
 * <p>Endpoints live in one class per area (DriverAccountApi, ...), each with a
 * {@code register(StandInServer)} that calls {@link #handle} once per path; {@link #registerAreas}
 * lists the areas. Run alone: {@code main(port)} (0 = a free port) prints the base URL; in a test:
 * {@code StandInServer s = StandInServer.start(0)}, then point the app's setting
 * ({@code maalgaadi.base.url}) at {@code s.baseUrl()} and {@code s.stop()} at the end.
 */
public final class StandInServer {

    /** The seed on the class path. */
    public static final String SEED = "standin/seed.json";

    private final Data data;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new TreeMap<String, Handler>());
    private final List<Request> requests = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final boolean quiet = Boolean.getBoolean("standin.quiet");

    private StandInServer(int port, Data data) throws IOException {
        this.data = data;
        registerAreas();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Each area of endpoints registers its paths here; one line per area. */
    private void registerAreas() {
        new DriverAccountApi(data).register(this);
        OnboardingApi.of(data).register(this);
        new PaymentApi(data).register(this);
        new HomeApi(data).register(this);
        new PushApi(data).register(this);
        new TripApi(data).register(this);
    }

    /** Starts a server on 127.0.0.1 at {@code port} (0 = a free one), seeded from {@link #SEED}. */
    public static StandInServer start(int port) throws IOException {
        return start(port, Data.fromClassPath(SEED));
    }

    /** Starts a server on 127.0.0.1 at {@code port} (0 = a free one) with the given data. */
    public static StandInServer start(int port, Data data) throws IOException {
        return new StandInServer(port, data);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        final StandInServer server = start(port);
        System.out.println("Stand-in server running at " + server.baseUrl());
        System.out.println("Endpoints: " + server.paths());
        System.out.flush();
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
                stopped.countDown();
            }
        }));
        try {
            stopped.await();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    /** {@code http://127.0.0.1:<port>/}, with the trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Data data() {
        return data;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Registers the handler for a path, given from the root with or without its leading slash
     * (e.g. {@code "api/v1/driverMobile/generateOtp"}). A later registration replaces an earlier one.
     */
    public void handle(String path, Handler handler) {
        routes.put(Request.normalizePath(path), handler);
    }

    /** The registered paths. */
    public List<String> paths() {
        synchronized (routes) {
            return new ArrayList<>(routes.keySet());
        }
    }

    /** The requests received so far, oldest first (for a test that checks what the app sent). */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received so far for a path (as given to {@link #handle}). */
    public List<Request> requests(String path) {
        String wanted = Request.normalizePath(path);
        List<Request> found = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equals(wanted)) {
                found.add(r);
            }
        }
        return found;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = Request.parse(exchange);
            synchronized (requests) {
                requests.add(request);
            }
            Handler handler = routes.get(request.path);
            if (handler == null) {
                reply = Reply.error("No such endpoint: " + request.path).withStatus(404);
            } else {
                synchronized (data) {
                    reply = handler.handle(request);
                }
            }
        } catch (Request.MissingParam e) {
            reply = Reply.error(e.getMessage());
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("standin: " + request + " failed\n" + trace);
            reply = Reply.error("Server error: " + e).withStatus(500);
        }
        if (!quiet) {
            System.err.println("standin: " + (request == null ? exchange.getRequestURI() : request)
                    + " -> " + reply.status);
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean noBody = reply.body.length == 0 || "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }
}
