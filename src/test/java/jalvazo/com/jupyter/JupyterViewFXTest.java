/*
 * Selects the JavaFX WebView engine through jupyter_web_engine, points it at a server address, and
 * waits on futures completed by the location and progress listeners. The view must load the
 * address with the token appended and then stop on the FX thread. The engine property is removed
 * in finally, so other tests get the default view.
 */
package jalvazo.com.jupyter;

import static jalvazo.TestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.TestSupport;
import jalvazo.com.env.Environments;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The JavaFX WebView, chosen by the setting before the factory is first used.
 */
class JupyterViewFXTest {

    @Test
    void webViewLoadsTheServersPageAndStops() throws Exception {
        Environments.getProp().setProperty("jupyter_web_engine", "javafx");
        Environments.getProp().setProperty("jupyter_token", TestSupport.TOKEN);

        try (TestSupport server = new TestSupport(new File("webview/root").getAbsoluteFile())) {
            // The expected location shows that the token is appended as the query parameter token.
            Environments.getProp().setProperty("jupyter_url", server.url("/api/contents"));
            CompletableFuture<String> location = new CompletableFuture<String>();
            CompletableFuture<Double> loaded = new CompletableFuture<Double>();
            JupyterView view = onFX(() -> {
                JupyterView jupyterView = JupyterViewFactory.getInstance().getJupyterView();
                jupyterView.setOnLocationChanged(location::complete);
                jupyterView.setOnProgressChanged(progress -> {
                    // Progress is reported in fractions; only a full load completes the future.
                    if (progress >= 1.0) {
                        loaded.complete(progress);
                    }
                });
                return jupyterView;
            });

            assertTrue(view instanceof JupyterViewFX);
            // Each future is awaited for at most 20 seconds, so a page that never loads fails the
            // test instead of hanging it.
            assertEquals(server.url("/api/contents?token=" + TestSupport.TOKEN), location.get(20, TimeUnit.SECONDS));
            assertEquals(1.0, loaded.get(20, TimeUnit.SECONDS));
            assertTrue(onFX(() -> {
                view.stop();
                return view.isStopped();
            }));
        } finally {
            Environments.getProp().removeProperty("jupyter_web_engine");
        }
    }
}
