/*
 * Tests the default web view against a jupyter-server started once for the class in
 * jxbrowser/root; the engine property is removed, so the factory returns JupyterViewJxB. One test
 * checks the loaded location, progress and stopping. The other points the view at a file download
 * and drives the downloading and downloaded listeners. Listener callbacks complete futures that
 * the test thread waits on.
 */
package jalvazo.com.jupyter;

import static jalvazo.TestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.TestSupport;
import jalvazo.com.env.Environments;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The default view, on the JxBrowser stand-in, against a real jupyter-server.
 */
class JupyterViewJxBTest {

    private static final File WORK_DIR = new File("jxbrowser").getAbsoluteFile();

    private static final File ROOT_DIR = new File(WORK_DIR, "root");

    private static TestSupport server;

    @BeforeAll
    static void startServer() throws Exception {
        // Without this property the factory chooses the default view.
        Environments.getProp().removeProperty("jupyter_web_engine");
        Environments.getProp().setProperty("jupyter_token", TestSupport.TOKEN);
        server = new TestSupport(ROOT_DIR);
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    @Test
    void viewLoadsTheURLWithTheTokenAndStops() throws Exception {
        Environments.getProp().setProperty("jupyter_url", server.url("/lab"));
        CompletableFuture<String> location = new CompletableFuture<String>();
        JupyterView view = onFX(() -> {
            JupyterView jupyterView = JupyterViewFactory.getInstance().getJupyterView();
            jupyterView.setOnLocationChanged(location::complete);
            return jupyterView;
        });

        assertTrue(view instanceof JupyterViewJxB);
        // The token is appended to the configured address as a query parameter.
        assertEquals(server.url("/lab?token=" + TestSupport.TOKEN), location.get(20, TimeUnit.SECONDS));
        // Read on the FX thread after the location is reported; 1.0 means fully loaded.
        assertEquals(1.0, onFX(() -> view.getProgress()));
        assertTrue(onFX(() -> {
            view.stop();
            return view.isStopped();
        }));
    }

    @Test
    void downloadGoesToTheFileTheListenerGives() throws Exception {
        // Does nothing when the folder already exists.
        Files.createDirectories(ROOT_DIR.toPath());
        Files.writeString(new File(ROOT_DIR, "salt.cif").toPath(), "data_NaCl\n");
        // The URL itself is a download, so loading it makes the view call the downloading
        // listener.
        Environments.getProp().setProperty("jupyter_url",
                server.url("/files/salt.cif?download=1&token=" + TestSupport.TOKEN));

        File target = new File(WORK_DIR, "downloaded.cif");
        CompletableFuture<String> asked = new CompletableFuture<String>();
        CompletableFuture<Boolean> downloaded = new CompletableFuture<Boolean>();
        onFX(() -> {
            JupyterView view = JupyterViewFactory.getInstance().getJupyterView();
            view.setOnFileDownloading((name, nglview) -> {
                asked.complete(name);
                // The listener picks where the file is saved; its second argument is not used
                // here.
                return Optional.of(target);
            });
            // Completes true only when the callback names the same file and reports success.
            view.setOnFileDownloaded((file, succeeded) -> downloaded.complete(file.equals(target) && succeeded));
            return view;
        });

        assertEquals("salt.cif", asked.get(20, TimeUnit.SECONDS));
        assertTrue(downloaded.get(20, TimeUnit.SECONDS));
        assertEquals("data_NaCl\n", Files.readString(target.toPath()));

        // Deleted so the second round shows that nothing is written when the listener declines.
        Files.delete(target.toPath());
        CompletableFuture<String> askedAgain = new CompletableFuture<String>();
        CompletableFuture<Boolean> downloadedAgain = new CompletableFuture<Boolean>();
        onFX(() -> {
            JupyterView view = JupyterViewFactory.getInstance().getJupyterView();
            view.setOnFileDownloading((name, nglview) -> {
                askedAgain.complete(name);
                // An empty answer declines the download.
                return Optional.empty();
            });
            view.setOnFileDownloaded((file, succeeded) -> downloadedAgain.complete(succeeded));
            return view;
        });

        assertEquals("salt.cif", askedAgain.get(20, TimeUnit.SECONDS));
        // An empty FX task lets events already queued on the FX thread run before the checks
        // below.
        onFX(() -> null);
        // A declined download reports nothing and writes no file.
        assertFalse(downloadedAgain.isDone());
        assertFalse(target.exists());
    }
}
