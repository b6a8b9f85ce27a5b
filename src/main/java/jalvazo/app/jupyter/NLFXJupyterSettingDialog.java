/*
 * Runs a modal settings dialog that loads its form from an FXML resource with itself as controller
 * and fills the form from the JupyterViewFactory singleton in initialize. It writes the values
 * back only when the user closes the dialog with OK. The constructor builds the pane and triggers
 * the FXML load, which injects the @FXML fields and then calls initialize. Every setup method and
 * getter checks its control for null, so a missing control is skipped on load and saved as null,
 * or false for the toggle. Callers use showAndSetProperties, which blocks until the dialog closes.
 */
package jalvazo.app.jupyter;

import jalvazo.app.NLFXMain;
import jalvazo.com.jupyter.JupyterViewFactory;
import jalvazo.com.ui.ToggleGraphics;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

/**
 * Dialog whose result is the pressed button; it is also the FXML controller for its own content.
 */
public final class NLFXJupyterSettingDialog extends Dialog<ButtonType> implements Initializable {

    /**
     * Inline style set on the NGL view toggle in setupNGLViewToggle; the two style class names
     * below are handed to ToggleGraphics for the selected and unselected graphics.
     */
    private static final String TOGGLE_STYLE = "-fx-base: transparent";

    private static final String TOGGLE_STYLE_ON = "toggle-graphic-on";

    private static final String TOGGLE_STYLE_OFF = "toggle-graphic-off";

    /**
     * Size passed to ToggleGraphics for both toggle graphics.
     */
    private static final double TOGGLE_WIDTH = 435.0;

    private static final double TOGGLE_HEIGHT = 24.0;

    /**
     * Injected by FXMLLoader during createContent; it stays null if the FXML has no matching
     * fx:id, which is why each helper tests for null.
     */
    @FXML
    private TextField urlField;

    @FXML
    private TextField tokenField;

    @FXML
    private TextField uploadPathField;

    @FXML
    private ComboBox<String> uploadFileCombo;

    @FXML
    private ToggleButton nglviewToggle;

    public NLFXJupyterSettingDialog() {
        super();

        final DialogPane dialogPane = this.getDialogPane();

        NLFXMain.initializeStyleSheets(dialogPane);

        NLFXMain.initializeDialogOwner(this);

        this.setResizable(false);

        this.setTitle("Setting of Jupyter Lab");

        dialogPane.setHeaderText("Set details of Jupyter Lab.");

        // Only OK and Cancel are offered; showAndSetProperties saves only when the result is
        // ButtonType.OK.
        dialogPane.getButtonTypes().clear();
        dialogPane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

        // If loading the FXML throws, the dialog still opens with an error label in place of the
        // form; pressing OK then saves whatever the getters return, null for any text control or
        // combo box that was not injected and false for the toggle.
        Node node = null;
        try {
            node = this.createContent();
        } catch (Exception e) {
            node = new Label("ERROR: cannot show NLFXJupyterSettingDialog.");
            e.printStackTrace();
        }
        dialogPane.setContent(node);

        // Passes the pressed button through unchanged, so showAndWait yields OK or CANCEL.
        this.setResultConverter(buttonType -> {
            return buttonType;
        });
    }

    private Node createContent() throws IOException {
        final FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("NLFXJupyterSettingDialog.fxml"));
        fxmlLoader.setController(this);

        return fxmlLoader.load();
    }

    /**
     * Called by FXMLLoader after injection; each step reads the current value from the factory
     * singleton.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.setupUrlField();
        this.setupTokenField();
        this.setupUploadPathField();
        this.setupUploadFileCombo();
        this.setupNGLViewToggle();
    }

    private void setupUrlField() {
        if (this.urlField == null) {
            return;
        }

        final String url = JupyterViewFactory.getInstance().getURL();
        // A null stored value is shown as an empty field rather than left unset.
        this.urlField.setText((url == null) ? "" : url);
    }

    /**
     * Returns the trimmed text, for example "  abc  " becomes "abc", or null when the field was
     * not injected.
     */
    private String getUrlFieldText() {
        if (this.urlField == null) {
            return null;
        }

        final String value = this.urlField.getText();
        return (value == null) ? null : value.trim();
    }

    private void setupTokenField() {
        if (this.tokenField == null) {
            return;
        }

        final String token = JupyterViewFactory.getInstance().getToken();
        this.tokenField.setText((token == null) ? "" : token);
    }

    private String getTokenFieldText() {
        if (this.tokenField == null) {
            return null;
        }

        final String value = this.tokenField.getText();
        return (value == null) ? null : value.trim();
    }

    private void setupUploadPathField() {
        if (this.uploadPathField == null) {
            return;
        }

        final String uploadPath = JupyterViewFactory.getInstance().getUploadingPath();
        this.uploadPathField.setText((uploadPath == null) ? "" : uploadPath);
    }

    private String getUploadPathFieldText() {
        if (this.uploadPathField == null) {
            return null;
        }

        final String value = this.uploadPathField.getText();
        return (value == null) ? null : value.trim();
    }

    /**
     * The same cell class is used for the button area and the drop-down list, so the chosen value
     * and the list entries render alike.
     */
    private void setupUploadFileCombo() {
        if (this.uploadFileCombo == null) {
            return;
        }

        this.uploadFileCombo.setButtonCell(new FileTypeCell());
        this.uploadFileCombo.setCellFactory((ListView<String> listView) -> new FileTypeCell());

        // The list is rebuilt with three fixed extensions each time this runs, so repeated calls
        // do not add duplicates.
        this.uploadFileCombo.getItems().clear();
        this.uploadFileCombo.getItems().add(".cif");
        this.uploadFileCombo.getItems().add(".xyz");
        this.uploadFileCombo.getItems().add(".POSCAR");

        String uploadFileType = JupyterViewFactory.getInstance().getUploadingFileType();
        // A stored type that is not one of the three, including null, falls back to ".cif"; for
        // example, a stored ".pdb" shows ".cif".
        if (this.uploadFileCombo.getItems().contains(uploadFileType)) {
            this.uploadFileCombo.setValue(uploadFileType);

        } else {
            this.uploadFileCombo.setValue(".cif");
        }
    }

    private String getUploadFileComboValue() {
        if (this.uploadFileCombo == null) {
            return null;
        }

        String value = this.uploadFileCombo.getValue();
        return (value == null) ? null : value.trim();
    }

    private void setupNGLViewToggle() {
        if (this.nglviewToggle == null) {
            return;
        }

        this.nglviewToggle.setText("");
        this.nglviewToggle.setStyle(TOGGLE_STYLE);
        // The selection is set before the listener is added, so the explicit update call below
        // draws the first graphic.
        this.nglviewToggle.setSelected(JupyterViewFactory.getInstance().isUsingNGLView());

        this.updateNGLViewToggle();
        this.nglviewToggle.selectedProperty().addListener((Observable o) -> this.updateNGLViewToggle());

        // An event filter runs before the control's own handlers; Enter flips the selection and is
        // consumed so that the key press goes no further.
        this.nglviewToggle.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            if (event != null && event.getCode() == KeyCode.ENTER) {
                this.nglviewToggle.setSelected(!this.nglviewToggle.isSelected());
                event.consume();
            }
        });
    }

    /**
     * Replaces the graphic to match the selection: "yes" with the on style class when selected,
     * otherwise "no" with the off style class.
     */
    private void updateNGLViewToggle() {
        if (this.nglviewToggle == null) {
            return;
        }

        if (this.nglviewToggle.isSelected()) {
            this.nglviewToggle.setGraphic(ToggleGraphics.getGraphic(TOGGLE_WIDTH, TOGGLE_HEIGHT,
                    true, "yes", false, TOGGLE_STYLE_ON));
        } else {
            this.nglviewToggle.setGraphic(ToggleGraphics.getGraphic(TOGGLE_WIDTH, TOGGLE_HEIGHT,
                    false, "no", false, TOGGLE_STYLE_OFF));
        }
    }

    private boolean isNGLViewToggleSelected() {
        if (this.nglviewToggle == null) {
            return false;
        }

        return this.nglviewToggle.isSelected();
    }

    /**
     * Blocks until the dialog closes and returns without saving on Cancel or when there is no
     * result.
     */
    public void showAndSetProperties() {
        final Optional<ButtonType> optButtonType = this.showAndWait();

        if (optButtonType == null || !optButtonType.isPresent()) {
            return;
        }

        if (optButtonType.get() != ButtonType.OK) {
            return;
        }

        // Each text value is trimmed and an empty result is stored as null; for example, a field
        // holding "   " trims to "" and calls setURL(null).
        final String url = this.getUrlFieldText();
        if (url == null || url.isEmpty()) {
            JupyterViewFactory.getInstance().setURL(null);
        } else {
            JupyterViewFactory.getInstance().setURL(url);
        }

        final String token = this.getTokenFieldText();
        if (token == null || token.isEmpty()) {
            JupyterViewFactory.getInstance().setToken(null);
        } else {
            JupyterViewFactory.getInstance().setToken(token);
        }

        final String uploadPath = this.getUploadPathFieldText();
        if (uploadPath == null || uploadPath.isEmpty()) {
            JupyterViewFactory.getInstance().setUploadingPath(null);

        } else {
            JupyterViewFactory.getInstance().setUploadingPath(uploadPath);
        }

        final String uploadFileType = this.getUploadFileComboValue();
        if (uploadFileType == null || uploadFileType.isEmpty()) {
            JupyterViewFactory.getInstance().setUploadingFileType(null);
        } else {
            JupyterViewFactory.getInstance().setUploadingFileType(uploadFileType);
        }

        // The toggle state is always written, as false when the toggle is missing.
        JupyterViewFactory.getInstance().setUsingNGLView(this.isNGLViewToggleSelected());
    }

    /**
     * Renders each string as a centered Label inside a BorderPane graphic and clears the cell
     * text; empty or null items get an empty label instead of no graphic.
     */
    private static class FileTypeCell extends ListCell<String> {

        public FileTypeCell() {
            super();
        }

        @Override
        protected void updateItem(String value, boolean empty) {
            super.updateItem(value, empty);

            String text = null;
            if (value == null || empty) {
                text = "";
            } else {
                text = value;
            }

            final Label label = new Label(text);
            label.setStyle("-fx-text-fill: black; -fx-font-size: 1.083333em");
            BorderPane.setAlignment(label, Pos.CENTER);

            final BorderPane pane = new BorderPane();
            pane.setCenter(label);

            this.setGraphic(pane);
            this.setText(null);
        }
    }
}
