/*
 * Lazily creates one shared JxBrowser Engine in hardware-accelerated mode and opens every browser
 * from it. getInstance and newBrowser are both synchronized, so once an engine has been made, no
 * second one is created.
 */
package jalvazo.com.jxbrowser;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.RenderingMode;

/**
 * Makes one JxBrowser engine on first use and the browsers of it.
 */
public final class JxBrowserDriver {

    private static JxBrowserDriver instance = null;

    public static synchronized JxBrowserDriver getInstance() {
        if (instance == null) {
            instance = new JxBrowserDriver();
        }

        return instance;
    }

    private Engine engine;

    private JxBrowserDriver() {
        this.engine = null;
    }

    /**
     * Null when the engine cannot be made.
     */
    public synchronized Browser newBrowser() {
        try {
            if (this.engine == null) {
                this.engine = Engine.newInstance(RenderingMode.HARDWARE_ACCELERATED);
            }
            return this.engine.newBrowser();

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
