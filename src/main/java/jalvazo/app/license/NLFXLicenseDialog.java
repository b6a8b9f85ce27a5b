/*
 * Shows the host name, host ID and user reported by HostData, read-only in a monospace box, and
 * offers to send them by mail. showAndMail blocks until a button is chosen. Only Mail builds a
 * mailto: URI with the subject and the details percent-encoded and passes it to
 * NLFXMain.showDocument; Cancel or closing the dialog does nothing.
 */
package jalvazo.app.license;

import jalvazo.app.NLFXMain;
import jalvazo.com.env.Environments;
import jalvazo.com.license.HostData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;

/**
 * Shows what a licence request needs; Mail opens it as a message to the maker.
 */
public final class NLFXLicenseDialog extends Dialog<ButtonType> {

    private static final ButtonType BUTTON_TYPE_MAIL = new ButtonType("Mail", ButtonBar.ButtonData.OK_DONE);

    private static final String MAIL_SUBJECT = "License request";

    private static final double TEXTAREA_WIDTH = 480.0;

    private static final double TEXTAREA_HEIGHT = 120.0;

    private String details;

    public NLFXLicenseDialog() {
        super();

        final DialogPane dialogPane = this.getDialogPane();

        NLFXMain.initializeStyleSheets(dialogPane);

        // This runs in the constructor, so the main window becomes the owner only if it is already
        // showing at that moment.
        NLFXMain.initializeDialogOwner(this);

        this.setResizable(false);

        this.setTitle("License");

        dialogPane.setHeaderText("To get a license file, send the following details to "
                + Environments.getAdvanceSoft().getOfficialMail() + ".");

        // The default buttons are cleared so that only Mail and Cancel appear.
        dialogPane.getButtonTypes().clear();
        dialogPane.getButtonTypes().addAll(BUTTON_TYPE_MAIL, ButtonType.CANCEL);

        // The labels are padded so they line up in the monospace box, and the same text becomes
        // the mail body; a null host name or host code appears as the word null.
        this.details = " - Host Name : " + HostData.getInstance().getHostName();
        this.details += System.lineSeparator() + " - Host ID   : " + HostData.getInstance().getHostCode();
        this.details += System.lineSeparator() + " - User      : " + HostData.getInstance().getUser();

        final TextArea textArea = new TextArea(this.details);
        textArea.setEditable(false);
        textArea.setPrefWidth(TEXTAREA_WIDTH);
        textArea.setPrefHeight(TEXTAREA_HEIGHT);
        textArea.setStyle("-fx-font-family: monospace");
        dialogPane.setContent(textArea);

        // The chosen ButtonType passes straight through, so showAndWait yields Mail or CANCEL.
        this.setResultConverter(buttonType -> {
            return buttonType;
        });
    }

    public void showAndMail() {
        final Optional<ButtonType> optButtonType = this.showAndWait();

        if (optButtonType.isPresent() && optButtonType.get() == BUTTON_TYPE_MAIL) {
            NLFXMain.showDocument("mailto:" + Environments.getAdvanceSoft().getOfficialMail()
                    + "?subject=" + encode(MAIL_SUBJECT) + "&body=" + encode(this.details));
        }
    }

    private static String encode(String text) {
        // URLEncoder uses form encoding, which turns spaces into +, but mailto needs %20, so
        // "License request" becomes "License%20request"; a literal + is already encoded as %2B, so
        // the replace touches only spaces.
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
