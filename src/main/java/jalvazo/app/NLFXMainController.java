/*
 * Builds the main window's scene and wires each menu item to an action on the Jupyter view that
 * JupyterViewFactory hands out. lastJupyterView is the view opened most recently; Reload,
 * Setting... and Quit act on it, and it may be null until Open has been used. Open and Quit stop
 * the previous view before they replace it or exit. The status line follows the current view's
 * location and load progress.
 */
package jalvazo.app;

import jalvazo.app.jupyter.NLFXJupyterSettingDialog;
import jalvazo.app.license.NLFXLicenseChecker;
import jalvazo.com.jupyter.JupyterView;
import jalvazo.com.jupyter.JupyterViewFactory;
import jalvazo.com.license.License;
import jalvazo.com.life.Life;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * The main window: a menu bar, the Jupyter view in the centre and a status line.
 */
public final class NLFXMainController {

    private static final double WIDTH = 1000.0;

    private static final double HEIGHT = 700.0;

    private Stage stage;

    private BorderPane pane;

    private Label statusLabel;

    /**
     * Everything the window shows is built here, but the stage is not shown; NLFXMain.start does
     * that next.
     */
    public NLFXMainController(Stage stage) {
        if (stage == null) {
            throw new IllegalArgumentException("stage is null.");
        }

        this.stage = stage;
        this.statusLabel = new Label();

        final Menu fileMenu = new Menu("File", null, createMenuItem("Quit", () -> this.quitSystem()));
        final Menu jupyterMenu = new Menu("Jupyter", null,
                createMenuItem("Open", () -> this.openJupyterView()),
                createMenuItem("Reload", () -> this.reloadJupyterView()),
                createMenuItem("Setting...", () -> this.setJupyterView()));
        final Menu helpMenu = new Menu("Help", null,
                createMenuItem("License...", () -> NLFXLicenseChecker.getInstance(this).checkLicense()));

        this.pane = new BorderPane();
        this.pane.setTop(new MenuBar(fileMenu, jupyterMenu, helpMenu));
        this.pane.setBottom(this.statusLabel);

        this.stage.setTitle("Jalvazo");
        this.stage.setScene(new Scene(this.pane, WIDTH, HEIGHT));
    }

    /**
     * The ActionEvent is dropped, and each item only runs its Runnable.
     */
    private static MenuItem createMenuItem(String text, Runnable action) {
        final MenuItem menuItem = new MenuItem(text);
        menuItem.setOnAction(event -> action.run());
        return menuItem;
    }

    /**
     * A new view replaces the last one, which is stopped.
     */
    private void openJupyterView() {
        final JupyterView lastView = JupyterViewFactory.getInstance().lastJupyterView();
        if (lastView != null) {
            lastView.stopWithRequest();
        }

        final JupyterView jupyterView = JupyterViewFactory.getInstance().getJupyterView();
        // Both listeners redraw the same status line from the view's current state, whichever
        // event fired.
        jupyterView.setOnLocationChanged(location -> this.showStatus(jupyterView));
        jupyterView.setOnProgressChanged(progress -> this.showStatus(jupyterView));
        this.pane.setCenter(jupyterView);
    }

    private void showStatus(JupyterView jupyterView) {
        final String location = jupyterView.getLocation();
        final double progress = jupyterView.getProgress();
        // A null location shows as empty, and a negative progress hides the percentage; progress
        // 0.42 appends "  (42%)" after the location.
        this.statusLabel.setText((location == null ? "" : location)
                + (progress < 0.0 ? "" : String.format("  (%.0f%%)", 100.0 * progress)));
    }

    private void reloadJupyterView() {
        final JupyterView jupyterView = JupyterViewFactory.getInstance().lastJupyterView();
        if (jupyterView != null) {
            jupyterView.reload();
        }
    }

    /**
     * An open view is loaded again with the settings.
     */
    private void setJupyterView() {
        // The view is loaded again only after the dialog call returns, and only if a view has been
        // opened.
        new NLFXJupyterSettingDialog().showAndSetProperties();

        final JupyterView jupyterView = JupyterViewFactory.getInstance().lastJupyterView();
        if (jupyterView != null) {
            jupyterView.load(true);
        }
    }

    public void setMinimized(boolean minimized) {
        this.stage.setIconified(minimized);
    }

    public void quitSystem() {
        // Life and License are stopped before the view and the window, and Platform.exit comes
        // last, after the stage is closed.
        Life.getInstance().die();
        License.getInstance().stop();

        final JupyterView jupyterView = JupyterViewFactory.getInstance().lastJupyterView();
        if (jupyterView != null) {
            jupyterView.stopWithRequest();
        }

        this.stage.close();
        Platform.exit();
    }
}
