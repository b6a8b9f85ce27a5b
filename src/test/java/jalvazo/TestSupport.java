/*
 * Test helper with two jobs. onFX starts the JavaFX toolkit on first use, runs a task on the FX
 * thread and hands its result or exception back to the waiting test thread. An instance launches
 * jupyter-server on a free loopback port with a fixed token and the given root folder, and the
 * constructor returns only after the server answers HTTP. Tests build addresses with url and call
 * close to destroy the process.
 */
package jalvazo;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * JavaFX on the test's side, and a jupyter-server on a free port of 127.0.0.1.
 */
public final class TestSupport implements AutoCloseable {

    /**
     * The token the server is started with; tests pass it in settings to be accepted.
     */
    public static final String TOKEN = "test-token";

    /**
     * Guarded by the class lock, because Platform.startup throws if called a second time.
     */
    private static boolean fxStarted = false;

    /**
     * Runs the task on the FX thread, starting JavaFX once, and returns its result.
     */
    public static <T> T onFX(Callable<T> task) throws Exception {
        synchronized (TestSupport.class) {
            if (!fxStarted) {
                Platform.startup(() -> {
                });
                // Keeps the toolkit running after the last window closes, so later tests can still
                // show windows.
                Platform.setImplicitExit(false);
                fxStarted = true;
            }
        }

        CompletableFuture<T> future = new CompletableFuture<T>();
        Platform.runLater(() -> {
            try {
                // Throwable is caught so errors also reach the caller; get then throws them
                // wrapped in an ExecutionException.
                future.complete(task.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        // A TimeoutException is thrown if the FX thread does not run the task within 30 seconds.
        return future.get(30, TimeUnit.SECONDS);
    }

    private final int port;

    private final Process process;

    /**
     * Starts jupyter-server on the folder and waits until it answers.
     */
    public TestSupport(File rootDir) throws Exception {
        rootDir.mkdirs();
        // Port 0 lets the system pick an unused port, which is released when the socket closes so
        // the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            this.port = socket.getLocalPort();
        }

        ProcessBuilder builder = new ProcessBuilder("jupyter-server", "--ip=127.0.0.1", "--port=" + this.port,
                "--ServerApp.token=" + TOKEN, "--ServerApp.root_dir=" + rootDir.getAbsolutePath(), "--no-browser",
                "--allow-root");
        builder.redirectErrorStream(true);
        // The log goes beside the root folder, not inside it, so it is not among the files the
        // server serves.
        builder.redirectOutput(new File(rootDir.getParentFile(), "jupyter-server.log"));
        this.process = builder.start();

        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder(URI.create(this.url("/api/status"))).build();
        // 600 tries 100 ms apart allow about a minute; any HTTP response, even an error status,
        // counts as answering, and only a failed connection retries.
        for (int i = 0; i < 600; i++) {
            try {
                client.send(request, HttpResponse.BodyHandlers.discarding());
                return;
            } catch (IOException e) {
                Thread.sleep(100L);
            }
        }
        // The process is destroyed before failing, so it does not outlive the test.
        this.close();
        throw new IllegalStateException("jupyter-server does not answer.");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + this.port + path;
    }

    @Override
    public void close() {
        this.process.destroy();
    }
}
