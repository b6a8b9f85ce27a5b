/*
 * Generic layer that holds a browser engine of type E and, once the engine is set, starts the
 * first page load.
 */
package jalvazo.com.jupyter;

import javafx.application.Platform;
import javafx.scene.Node;

public abstract class JupyterViewBase<E> extends JupyterView {

    private static final long SLEEP_TIME = 500; // msec

    protected E engine;

    protected JupyterViewBase(Node viewNode, String url, String token, String uploadingPath,
            String uploadedFileName) {
        super(viewNode, url, token, uploadingPath, uploadedFileName);
        this.engine = null;
    }

    protected abstract void initializeEngine(E engine);

    /**
     * Stores and initializes the engine. A helper thread then waits 500 ms and calls load(false)
     * through Platform.runLater, so the load runs on the JavaFX application thread with the stored
     * URL rather than the factory's.
     */
    protected final void setEngine(E engine) {
        this.engine = engine;

        this.initializeEngine(engine);

        final Thread thread = new Thread(() -> {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Platform.runLater(() -> this.load(false));
        });
        thread.start();
    }
}
