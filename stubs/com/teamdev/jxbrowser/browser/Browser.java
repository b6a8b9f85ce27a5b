// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.download.Download;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadStarted;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loading a URL makes one HTTP GET in the background: an attachment goes to the
 * StartDownloadCallback (none cancels it), any other answer becomes the browser's URL.
 */
public final class Browser {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    private static final Pattern FILE_NAME = Pattern.compile("filename\\*?=(?:[^']*'[^']*')?\"?([^\";]+)");

    private final Navigation navigation;

    private volatile String url;

    private StartDownloadCallback startDownloadCallback;

    private CompletableFuture<Void> loading;

    public Browser() {
        this.navigation = new Navigation(this);
        this.url = "about:blank";
        this.startDownloadCallback = null;
        this.loading = null;
    }

    public Navigation navigation() {
        return this.navigation;
    }

    public String url() {
        return this.url;
    }

    public <C> void set(Class<C> callbackClass, C callback) {
        // This stub keeps only a StartDownloadCallback and silently ignores every other callback
        // class, unlike JxBrowser, where set registers callbacks of each type.
        if (callbackClass == StartDownloadCallback.class) {
            this.startDownloadCallback = (StartDownloadCallback) callback;
        }
    }

    /**
     * Here closing only cancels the pending request; in JxBrowser it also disposes of the browser.
     */
    public void close() {
        this.stopLoading();
    }

    /**
     * The stand-in's own, for Navigation.
     */
    public synchronized void load(String url) {
        this.stopLoading();
        this.navigation.fire(new LoadStarted());
        try {
            // Makes one plain GET with java.net.http, without running scripts or rendering
            // anything, unlike JxBrowser, which loads the page in Chromium.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).GET().build();
            this.loading = CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                    .handle((response, error) -> {
                        this.answer(url, response);
                        return null;
                    });
        } catch (IllegalArgumentException e) {
            // not an HTTP URL, such as about:blank
            this.answer(url, null);
        }
    }

    /**
     * The stand-in's own, for Navigation.
     */
    public synchronized void stopLoading() {
        if (this.loading != null) {
            this.loading.cancel(false);
            this.loading = null;
        }
    }

    private void answer(String url, HttpResponse<byte[]> response) {
        String disposition = response == null ? ""
                : response.headers().firstValue("Content-Disposition").orElse("");
        if (disposition.toLowerCase().startsWith("attachment")) {
            Matcher matcher = FILE_NAME.matcher(disposition);
            String path = response.uri().getPath();
            String name = matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8)
                    : path.substring(path.lastIndexOf('/') + 1);
            Download download = new Download(name, response.body());
            StartDownloadCallback.Action action = new StartDownloadCallback.Action(download);
            if (this.startDownloadCallback == null) {
                action.cancel();
            } else {
                this.startDownloadCallback.on(new StartDownloadCallback.Params(download), action);
            }
            return;
        }

        this.url = response == null ? url : response.uri().toString();
        this.navigation.fire(new NavigationFinished(this.url));
        this.navigation.fire(new LoadFinished());
    }
}
