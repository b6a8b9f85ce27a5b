// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.navigation.event;

public final class NavigationFinished {

    private final String url;

    public NavigationFinished(String url) {
        this.url = url;
    }

    public String url() {
        return this.url;
    }
}
