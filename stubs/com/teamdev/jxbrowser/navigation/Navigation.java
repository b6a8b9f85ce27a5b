// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.event.Observable;

public final class Navigation extends Observable {

    private final Browser browser;

    public Navigation(Browser browser) {
        this.browser = browser;
    }

    public void loadUrl(String url) {
        this.browser.load(url);
    }

    public void reload() {
        this.browser.load(this.browser.url());
    }

    public void stop() {
        this.browser.stopLoading();
    }
}
