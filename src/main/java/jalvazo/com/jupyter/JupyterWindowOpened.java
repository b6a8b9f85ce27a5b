/*
 * Callback that answers each popup with a WebEngine.
 */
package jalvazo.com.jupyter;

import javafx.scene.web.WebEngine;

@FunctionalInterface
public interface JupyterWindowOpened {

    /**
     * Called for a popup: false when it has a menu, true otherwise. May return null.
     */
    public abstract WebEngine onWindowOpened(boolean withoutMenu);

}
