/*
 * Checks the Jupyter setting dialog against values written through JupyterViewFactory: its fields
 * show the stored settings, and an edit confirmed with OK is written back. The dialog is built on
 * the FX thread and shown through runLater. Later FX tasks edit it and press OK, and the test then
 * reads the factory again.
 */
package jalvazo.app.jupyter;

import static jalvazo.TestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.jupyter.JupyterViewFactory;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

class NLFXJupyterSettingDialogTest {

    @Test
    void dialogShowsTheSettingsAndOkStoresAnEdit() throws Exception {
        JupyterViewFactory factory = JupyterViewFactory.getInstance();
        factory.setURL("http://127.0.0.1:9999/lab");
        factory.setToken("abc");
        factory.setUploadingPath("up");
        factory.setUploadingFileType(".xyz");
        factory.setUsingNGLView(false);

        NLFXJupyterSettingDialog dialog = onFX(() -> new NLFXJupyterSettingDialog());
        DialogPane pane = dialog.getDialogPane();
        assertTrue(pane.getContent() instanceof GridPane);
        TextField urlField = (TextField) pane.lookup("#urlField");
        ToggleButton nglviewToggle = (ToggleButton) pane.lookup("#nglviewToggle");
        assertEquals("http://127.0.0.1:9999/lab", urlField.getText());
        assertEquals("abc", ((TextField) pane.lookup("#tokenField")).getText());
        // The factory reads the path back with a trailing slash, so "up" shows as "up/".
        assertEquals("up/", ((TextField) pane.lookup("#uploadPathField")).getText());
        assertEquals(".xyz", ((ComboBox<?>) pane.lookup("#uploadFileCombo")).getValue());
        assertFalse(nglviewToggle.isSelected());

        // Posted with runLater, not onFX, so the test thread is not held while the dialog is open;
        // the following onFX tasks run while it shows.
        Platform.runLater(() -> dialog.showAndSetProperties());
        assertTrue(onFX(() -> {
            // The surrounding spaces check that the URL is stored trimmed.
            urlField.setText("  http://127.0.0.1:8000/lab ");
            nglviewToggle.requestFocus();
            // Enter on the focused toggle must flip it without closing the dialog; the returned
            // value checks both.
            nglviewToggle.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return nglviewToggle.isSelected() && dialog.isShowing();
        }));
        onFX(() -> {
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return null;
        });

        // Pressing OK must close the dialog.
        assertFalse(onFX(() -> dialog.isShowing()));
        assertEquals("http://127.0.0.1:8000/lab", factory.getURL());
        // Fields that were not edited keep their stored values.
        assertEquals("abc", factory.getToken());
        assertEquals("up/", factory.getUploadingPath());
        assertEquals(".xyz", factory.getUploadingFileType());
        assertTrue(factory.isUsingNGLView());
    }
}
