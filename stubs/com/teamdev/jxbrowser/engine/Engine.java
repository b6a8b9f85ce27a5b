// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;

public final class Engine {

    private Engine() {
    }

    /**
     * The rendering mode is ignored and no Chromium process starts.
     */
    public static Engine newInstance(RenderingMode renderingMode) {
        return new Engine();
    }

    public Browser newBrowser() {
        return new Browser();
    }
}
