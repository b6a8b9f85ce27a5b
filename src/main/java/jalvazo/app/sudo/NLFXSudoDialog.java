/*
 * Asks for a password in a modal dialog and, if OK is chosen, runs the given command through sudo,
 * passing the password on sudo's standard input. The command is shown exactly as given and is
 * passed whole to sh -c. The command's output is thrown away, and the result is reduced to one
 * boolean.
 */
package jalvazo.app.sudo;

import jalvazo.app.NLFXMain;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.GridPane;

/**
 * Asks for the password and runs a command as root with sudo.
 */
public final class NLFXSudoDialog extends Dialog<ButtonType> {

    private String command;

    private PasswordField passwordField;

    public NLFXSudoDialog(String command) {
        super();

        this.command = command;

        final DialogPane dialogPane = this.getDialogPane();

        NLFXMain.initializeStyleSheets(dialogPane);

        NLFXMain.initializeDialogOwner(this);

        this.setResizable(false);

        this.setTitle("Execute as root");

        dialogPane.setHeaderText("Enter your password to execute the command with sudo.");

        dialogPane.getButtonTypes().clear();
        dialogPane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

        this.passwordField = new PasswordField();

        final GridPane gridPane = new GridPane();
        gridPane.setHgap(10.0);
        gridPane.setVgap(10.0);
        gridPane.addRow(0, new Label("Command"), new Label(command));
        gridPane.addRow(1, new Label("Password"), this.passwordField);
        dialogPane.setContent(gridPane);

        this.setResultConverter(buttonType -> {
            return buttonType;
        });
    }

    /**
     * True only when OK was chosen and the command exits with 0.
     */
    public boolean showAndSudo() {
        final Optional<ButtonType> optButtonType = this.showAndWait();

        if (!optButtonType.isPresent() || optButtonType.get() != ButtonType.OK) {
            return false;
        }

        try {
            // -S makes sudo read the password from standard input, and -p "" blanks its prompt, so
            // only the password travels on the pipe.
            final ProcessBuilder builder = new ProcessBuilder("sudo", "-S", "-p", "", "sh", "-c", this.command);
            // Nothing here reads the child's streams, so stderr is merged into the discarded
            // output to keep the child from blocking on a full pipe.
            builder.redirectErrorStream(true);
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            final Process process = builder.start();

            // Closing the stream after one line sends end of input, so after a wrong password sudo
            // cannot wait for a second attempt.
            try (OutputStream input = process.getOutputStream()) {
                input.write((this.passwordField.getText() + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // sudo may have ended without reading the password.
            }

            // Waits on the thread that showed the dialog, so this method returns only after sudo
            // and the command have ended.
            return process.waitFor() == 0;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
