// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.download;

import com.teamdev.jxbrowser.download.event.DownloadCanceled;
import com.teamdev.jxbrowser.download.event.DownloadFinished;
import com.teamdev.jxbrowser.download.event.DownloadInterrupted;
import com.teamdev.jxbrowser.event.Observable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Download extends Observable {

    private final DownloadTarget target;

    private final byte[] body;

    private boolean done;

    public Download(String suggestedFileName, byte[] body) {
        this.target = new DownloadTarget(suggestedFileName);
        this.body = body;
        this.done = false;
    }

    public DownloadTarget target() {
        return this.target;
    }

    public void cancel() {
        if (this.finish()) {
            this.fire(new DownloadCanceled());
        }
    }

    /**
     * The stand-in's own: writes the body that was already received to the path.
     */
    public void saveTo(Path path) {
        if (!this.finish()) {
            return;
        }
        try {
            // Because the write is synchronous, DownloadFinished fires before saveTo returns,
            // unlike JxBrowser, where downloads progress in the background.
            Files.write(path, this.body);
            this.fire(new DownloadFinished());
        } catch (IOException e) {
            this.fire(new DownloadInterrupted());
        }
    }

    private synchronized boolean finish() {
        boolean wasRunning = !this.done;
        this.done = true;
        return wasRunning;
    }
}
