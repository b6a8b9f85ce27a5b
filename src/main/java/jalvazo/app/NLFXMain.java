/*
 * Launches the JavaFX application and keeps its first stage and host services in static fields, so
 * that dialogs built anywhere can use the main window as owner, load the shared stylesheet and
 * open URIs. start must run before the static helpers do anything: until then mainStage and
 * hostServices are null, and the helpers do nothing.
 */
package jalvazo.app;

import jalvazo.app.license.NLFXLicenseChecker;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;

public final class NLFXMain extends Application {

    private static final String STYLE_SHEET = "NLFXMain.css";

    private static Stage mainStage = null;

    private static HostServices hostServices = null;

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Shows the main window, then checks the licence after a delay.
     */
    @Override
    public void start(Stage stage) {
        mainStage = stage;
        hostServices = this.getHostServices();

        // The controller builds the scene on the stage, so it has to exist before the stage is
        // shown.
        final NLFXMainController controller = new NLFXMainController(stage);
        stage.show();

        NLFXLicenseChecker.getInstance(controller).checkLicenseLazy();
    }

    public static void initializeStyleSheets(DialogPane dialogPane) {
        if (dialogPane != null) {
            // The stylesheet is looked up on the classpath relative to this class's package.
            dialogPane.getStylesheets().add(NLFXMain.class.getResource(STYLE_SHEET).toExternalForm());
        }
    }

    public static void initializeStyleSheets(Dialog<?> dialog) {
        if (dialog != null) {
            initializeStyleSheets(dialog.getDialogPane());
        }
    }

    /**
     * The main window owns the dialog while it is showing.
     */
    public static void initializeDialogOwner(Dialog<?> dialog) {
        // A dialog made before the stage is shown, or after it has closed, gets no owner.
        if (dialog != null && mainStage != null && mainStage.isShowing()) {
            dialog.initOwner(mainStage);
        }
    }

    /**
     * Opens the URI (a web page, a mailto: message) through the application's host services.
     */
    public static void showDocument(String uri) {
        if (hostServices != null) {
            hostServices.showDocument(uri);
        }
    }
}
