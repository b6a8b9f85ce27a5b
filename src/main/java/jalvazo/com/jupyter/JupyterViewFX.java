/*
 * JupyterView backed by a JavaFX WebEngine. It wires the engine's popups, location and progress to
 * the listener fields, and maps loading, reloading, cancelling and stopping to engine calls. Once
 * stop has cleared the engine, the engine-dependent methods do nothing or report a stopped state.
 */
package jalvazo.com.jupyter;

import java.io.File;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;

public final class JupyterViewFX extends JupyterViewBase<WebEngine> {

    protected JupyterViewFX(Node viewNode, String url, String token, String uploadingPath,
            String uploadedFileName) {
        super(viewNode, url, token, uploadingPath, uploadedFileName);
    }

    @Override
    protected void initializeEngine(WebEngine engine) {
        if (engine == null) {
            return;
        }

        // A popup with a menu asks the listener for a window with false, any other popup with
        // true. When no listener is set or it returns null, a new WebEngine that is not attached
        // to any view is returned instead.
        engine.setCreatePopupHandler((PopupFeatures config) -> {
            WebEngine webEngine = null;
            if (this.windowOpened != null) {
                if ((config != null) && config.hasMenu()) {
                    webEngine = this.windowOpened.onWindowOpened(false);
                } else {
                    webEngine = this.windowOpened.onWindowOpened(true);
                }
            }
            return webEngine == null ? new WebEngine() : webEngine;
        });

        // An invalidation listener, so it reads the current location through getLocation rather
        // than receiving the new value.
        engine.locationProperty().addListener((observable) -> {
            if (this.locationChanged != null) {
                this.locationChanged.onLocationChanged(this.getLocation());
            }
        });

        Worker<Void> worker = engine.getLoadWorker();
        if (worker != null) {
            // Likewise reports getProgress on each invalidation of the load worker's progress.
            worker.progressProperty().addListener((observable) -> {
                if (this.progressChanged != null) {
                    this.progressChanged.onProgressChanged(this.getProgress());
                }
            });
        }
    }

    /**
     * Blanks the page, then drops the engine, so isStopped becomes true and load, reload and
     * cancelLoading do nothing afterwards.
     */
    @Override
    public void stop() {
        if (this.engine != null) {
            this.engine.load("about:blank");
            this.engine = null;
        }
    }

    @Override
    public void stopWithRequest() {
        this.stop();
    }

    @Override
    public boolean isStopped() {
        if (this.engine == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads getURL, which carries the token as a query parameter.
     */
    @Override
    public void load() {
        if (this.engine == null) {
            return;
        }

        String url = this.getURL();
        if ((url == null) || url.isEmpty()) {
            return;
        }

        this.engine.load(url);
    }

    @Override
    public void cancelLoading() {
        Worker<Void> worker = this.engine == null ? null : this.engine.getLoadWorker();
        if (worker != null) {
            worker.cancel();
        }
    }

    @Override
    public void reload() {
        if (this.engine != null) {
            this.engine.reload();
        }
    }

    @Override
    public boolean isUsingDragAndDrop() {
        return false;
    }

    @Override
    public void cancelFileDownloading(File downloadFile) {
        // not implemented
    }

    @Override
    public String getLocation() {
        return this.engine == null ? null : this.engine.getLocation();
    }

    @Override
    public double getProgress() {
        // Returns 0.0 when stopped, otherwise the worker's value, which is -1 while progress is
        // indeterminate.
        Worker<Void> worker = this.engine == null ? null : this.engine.getLoadWorker();
        return worker == null ? 0.0 : worker.getProgress();
    }
}
