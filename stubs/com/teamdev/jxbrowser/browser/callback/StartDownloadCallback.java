// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.download.Download;

import java.nio.file.Path;

@FunctionalInterface
public interface StartDownloadCallback {

    void on(Params params, Action tell);

    final class Params {

        private final Download download;

        public Params(Download download) {
            this.download = download;
        }

        public Download download() {
            return this.download;
        }
    }

    final class Action {

        private final Download download;

        public Action(Download download) {
            this.download = download;
        }

        /**
         * Writes the bytes that were already fetched, at once and on the calling thread, whereas
         * JxBrowser starts a transfer to that path.
         */
        public void download(Path destFilePath) {
            this.download.saveTo(destFilePath);
        }

        public void cancel() {
            this.download.cancel();
        }
    }
}
