/*
 * Adapts a JxBrowser Browser to JupyterViewBase: the base class holds the engine, the URL and the
 * listener fields, and this class wires browser navigation and download events to those listeners.
 * A load start and a load finish set a flag that getProgress turns into 0 or 1. Each accepted
 * download is kept in a map, keyed by its target file, until it finishes, is canceled or is
 * interrupted, so cancelFileDownloading can find it. Once stop closes the browser and clears
 * engine, the other methods do nothing or report the view as stopped.
 */
package jalvazo.com.jupyter;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.download.Download;
import com.teamdev.jxbrowser.download.event.DownloadCanceled;
import com.teamdev.jxbrowser.download.event.DownloadFinished;
import com.teamdev.jxbrowser.download.event.DownloadInterrupted;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadStarted;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.scene.Node;

/**
 * JxBrowser view; it has drag-and-drop and handles downloads. JxBrowser's events come on its own
 * threads, so the listeners are called on the FX thread.
 */
public final class JupyterViewJxB extends JupyterViewBase<Browser> {

    /**
     * Written from JxBrowser's threads and read on the FX thread, so it is volatile.
     */
    private volatile boolean loading;

    /**
     * Concurrent because entries are added on the FX thread and removed from JxBrowser's download
     * event threads.
     */
    private Map<File, Download> downloads;

    protected JupyterViewJxB(Node viewNode, String url, String token, String uploadingPath,
            String uploadedFileName) {
        super(viewNode, url, token, uploadingPath, uploadedFileName);
        this.loading = false;
        this.downloads = new ConcurrentHashMap<File, Download>();
    }

    @Override
    protected void initializeEngine(Browser engine) {
        if (engine == null) {
            return;
        }

        // The flag is set at once on the event thread; only the listener call is posted to the FX
        // thread.
        engine.navigation().on(LoadStarted.class, event -> this.changeProgress(true));
        engine.navigation().on(LoadFinished.class, event -> this.changeProgress(false));
        engine.navigation().on(NavigationFinished.class, event -> Platform.runLater(() -> {
            if (this.locationChanged != null) {
                this.locationChanged.onLocationChanged(this.getLocation());
            }
        }));

        // The listener is asked on the FX thread; no listener, or an empty answer, cancels.
        engine.set(StartDownloadCallback.class, (params, tell) -> Platform.runLater(() -> {
            Download download = params.download();
            // A null Optional from the listener is treated the same as having no listener.
            Optional<File> optFile = this.fileDownloading == null ? null
                    : this.fileDownloading.onFileDownloading(download.target().suggestedFileName(),
                            JupyterViewFactory.getInstance().isNGLViewForMolecule());
            if (optFile == null || !optFile.isPresent()) {
                tell.cancel();
                return;
            }

            File file = optFile.get();
            // The entry is stored before tell.download starts the transfer, so the end events find
            // an entry to remove.
            this.downloads.put(file, download);
            download.on(DownloadFinished.class, event -> this.finishDownload(file, true));
            download.on(DownloadCanceled.class, event -> this.finishDownload(file, false));
            download.on(DownloadInterrupted.class, event -> this.finishDownload(file, false));
            tell.download(file.toPath());
        }));
    }

    private void changeProgress(boolean loading) {
        this.loading = loading;
        Platform.runLater(() -> {
            if (this.progressChanged != null) {
                this.progressChanged.onProgressChanged(this.getProgress());
            }
        });
    }

    private void finishDownload(File file, boolean succeeded) {
        // The entry is removed before the listener runs, so a cancel made from inside the listener
        // finds nothing.
        this.downloads.remove(file);
        Platform.runLater(() -> {
            if (this.fileDownloaded != null) {
                this.fileDownloaded.onFileDownloaded(file, succeeded);
            }
        });
    }

    @Override
    public void stop() {
        if (this.engine != null) {
            // Afterwards isStopped is true and load does nothing.
            this.engine.close();
            this.engine = null;
        }
    }

    @Override
    public void stopWithRequest() {
        // Here this is the same as stop; nothing else is sent before the browser closes.
        this.stop();
    }

    @Override
    public boolean isStopped() {
        return this.engine == null;
    }

    @Override
    public void load() {
        if (this.engine == null) {
            return;
        }

        String url = this.getURL();
        // A null or empty URL from the base class leaves the current page unchanged.
        if ((url == null) || url.isEmpty()) {
            return;
        }

        this.engine.navigation().loadUrl(url);
    }

    @Override
    public void cancelLoading() {
        if (this.engine != null) {
            this.engine.navigation().stop();
        }
    }

    @Override
    public void reload() {
        if (this.engine != null) {
            this.engine.navigation().reload();
        }
    }

    @Override
    public boolean isUsingDragAndDrop() {
        return true;
    }

    @Override
    public void cancelFileDownloading(File downloadFile) {
        // A file that is not in the map, such as one whose download has already ended, is ignored.
        Download download = downloadFile == null ? null : this.downloads.get(downloadFile);
        if (download != null) {
            download.cancel();
        }
    }

    @Override
    public String getLocation() {
        return this.engine == null ? null : this.engine.url();
    }

    /**
     * JxBrowser has no load progress: 0 while a page loads, 1 once it has; 0 once stopped.
     */
    @Override
    public double getProgress() {
        return (this.engine == null || this.loading) ? 0.0 : 1.0;
    }
}
