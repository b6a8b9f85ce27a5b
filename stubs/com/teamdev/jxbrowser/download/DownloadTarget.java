// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.download;

public final class DownloadTarget {

    private final String suggestedFileName;

    DownloadTarget(String suggestedFileName) {
        this.suggestedFileName = suggestedFileName;
    }

    public String suggestedFileName() {
        return this.suggestedFileName;
    }
}
