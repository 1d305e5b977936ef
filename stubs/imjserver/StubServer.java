// Stand-in for the app's servers (IMJConfig.HttpServer and the hosts the code names), which can't
// be had: one small HTTP server on 127.0.0.1 answering only the paths the app calls, in the JSON
// shapes its callers parse, from what earlier requests stored (see Store). Each part of the app
// adds its paths in its own imjserver.<Name>Area class, listed by name in AREAS.
package imjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start it from a test with StubServer.shared() (one server per JVM, on the port of imj.server)
 * or with start(port), from a shell with main. Paths are matched after a
 * leading "/prod-api" is dropped, so the named hosts' ".../prod-api/x" and HttpServer + "/x" reach
 * the same route. A route registered as "/a/*" takes every path under /a/.
 */
public class StubServer {
    /** the area classes, by name; a part whose class is not there yet is skipped */
    public static final String[] AREAS = {"Common", "Cloud", "Account", "Mall", "AppChain", "Pkg", "Misc"};

    public interface Route {
        void handle(Call call) throws Exception;
    }

    private static StubServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    public final Store store;
    private final File seedDir;

    private StubServer(int port) throws IOException {
        // the host of the setting imj.server: a loopback address of this machine (each test JVM has its own)
        String host = java.net.URI.create(System.getProperty("imj.server", "http://127.0.0.1:8090")).getHost();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "imjserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        String data = System.getProperty("imj.server.data");
        store = new Store(data == null ? null : new File(data));
        seedDir = new File(System.getProperty("imj.server.seed", "stubs/imjserver/seed"));
        for (String name : AREAS) {
            Class<?> cls;
            try {
                cls = Class.forName("imjserver." + name + "Area");
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Area) cls.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A new server on 127.0.0.1; port 0 takes a free port.
     */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /**
     * The one server of this JVM, started the first time on the port of the setting imj.server
     * (the address IMJConfig.HttpServer is), or on a free port without it.
     */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                String server = System.getProperty("imj.server");
                shared = start(server == null ? 0 : java.net.URI.create(server).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (StubServer.class) {
            if (shared == this) shared = null;
        }
    }

    /** for example http://127.0.0.1:8090 */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** the address a client downloads a stored file from */
    public String fileUrl(String key) {
        return key == null || key.isEmpty() ? "" : url() + "/files/" + key;
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** a file of the seed data that the areas start from, or null */
    public File seedFile(String relative) {
        File f = new File(seedDir, relative);
        return f.isFile() ? f : null;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/prod-api")) {
            path = path.substring("/prod-api".length());
        }
        Route route = routes.get(path);
        if (route == null) {
            for (int i = path.lastIndexOf('/'); i > 0 && route == null; i = path.lastIndexOf('/', i - 1)) {
                route = routes.get(path.substring(0, i) + "/*");
            }
        }
        Call call = null;
        try {
            call = new Call(this, ex, path);
            if (route == null) {
                call.status(404).json(Call.obj("code", "404", "msg", "no path " + path));
            } else {
                route.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (call != null && !call.answered()) {
                call.status(500).json(Call.obj("code", "FAIL", "msg", String.valueOf(e)));
            }
        } finally {
            ex.close();
        }
    }

    /** the port is the argument, else that of the setting imj.server (the app's HttpServer), else 8090 */
    public static void main(String[] args) throws IOException {
        String address = System.getProperty("imj.server", "http://127.0.0.1:8090");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : java.net.URI.create(address).getPort();
        StubServer server = start(port);
        System.out.println("server stand-in at " + server.url());
    }
}
