// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.view.javafx;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * Shows the browser's current URL in place of the page.
 */
public final class BrowserView extends StackPane {

    private final Label label;

    private BrowserView(Browser browser) {
        this.label = new Label();
        this.getChildren().add(this.label);
        this.show(browser.url());
        browser.navigation().on(NavigationFinished.class, event -> Platform.runLater(() -> this.show(event.url())));
    }

    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }

    private void show(String url) {
        this.label.setText("JxBrowser stand-in: nothing is rendered." + System.lineSeparator() + url);
    }
}
