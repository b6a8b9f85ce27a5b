/*
 * Checks the license on demand or after a delay and reports the result through JavaFX alerts,
 * using a single shared instance. checkLicenseLazy starts a background thread that waits a stored,
 * clamped delay and then runs the same check that checkLicense runs at once. Both go through
 * checkLicenseKernel, which uses the checking flag to let only one check run at a time and shows
 * every dialog on the FX application thread. Outside debug mode it tests a required C library
 * link, platform support and license acceptance in that order, and any failure ends in exitSystem.
 * That method quits the main controller and exits the process after a wait of up to a second. The
 * instance's monitor is shared by the delay wait, the exit wait and the shutdown callback that
 * wakes them.
 */
package jalvazo.app.license;

import jalvazo.app.NLFXMain;
import jalvazo.app.NLFXMainController;
import jalvazo.app.sudo.NLFXSudoDialog;
import jalvazo.com.env.Environments;
import jalvazo.com.license.License;
import jalvazo.com.license.LicenseFile;
import jalvazo.com.license.flexnet.FlexNetLinux;
import jalvazo.com.life.Life;

import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;

public final class NLFXLicenseChecker {

    /**
     * Property under which the startup delay in milliseconds is read and written back.
     */
    private static final String PROP_LAZY_TIME = "license_lazy_time";

    /**
     * The delay is kept between 2000 and 30000 ms, and exitSystem scales it by two thirds when a
     * lazy check fails.
     */
    private static final int LAZY_TIME_MAX = 30000;

    private static final int LAZY_TIME_MIN = 2000;

    private static final double LAZY_TIME_DAMP = 0.6666666666666666;

    /**
     * Milliseconds the exit thread waits before calling System.exit.
     */
    private static final long EXIT_TIME = 1000L;

    private static final double TEXTAREA_WIDTH_SUCCESS = 400.0;

    private static final double TEXTAREA_HEIGHT_SUCCESS = 170.0;

    private static final double TEXTAREA_WIDTH_GLIBC = 545.0;

    private static final double TEXTAREA_HEIGHT_GLIBC = 110.0;

    /**
     * Extra button offered in the C library alert; choosing it runs the link command through
     * NLFXSudoDialog.
     */
    private static final ButtonType BUTTON_TYPE_EXE = new ButtonType("Execute", ButtonBar.ButtonData.YES);

    private static NLFXLicenseChecker instance = null;

    /**
     * The first call creates the instance and fixes its controller, and a null controller then
     * throws IllegalArgumentException from the constructor. Any later call with a different
     * controller throws a RuntimeException.
     */
    public static NLFXLicenseChecker getInstance(NLFXMainController mainController) {
        if (NLFXLicenseChecker.instance == null) {
            NLFXLicenseChecker.instance = new NLFXLicenseChecker(mainController);
        } else if (mainController != NLFXLicenseChecker.instance.mainController) {
            throw new RuntimeException("mainController is not consistent.");
        }

        return NLFXLicenseChecker.instance;
    }

    /**
     * Guarded by this instance's monitor; it is true from the start of checkLicenseKernel until
     * its FX task finishes.
     */
    private boolean checking;

    private NLFXMainController mainController;

    private NLFXLicenseChecker(NLFXMainController mainController) {
        super();

        if (mainController == null) {
            throw new IllegalArgumentException("mainController is null.");
        }

        this.checking = false;
        this.mainController = mainController;
    }

    public void checkLicenseLazy() {
        final Thread thread = new Thread(() -> {
            // The stored delay is clamped and written back. An unset value reads as 0 and becomes
            // 2000; 45000 exceeds the maximum and is reset to 2000; 10000 stays 10000.
            int lazyTime = Environments.getProp().getIntProperty(PROP_LAZY_TIME, 0);
            if (lazyTime > LAZY_TIME_MAX) {
                lazyTime = LAZY_TIME_MIN;
            }
            lazyTime = Math.min(lazyTime, LAZY_TIME_MAX);
            lazyTime = Math.max(lazyTime, LAZY_TIME_MIN);
            Environments.getProp().setProperty(PROP_LAZY_TIME, lazyTime);

            // Waits on this instance's monitor. The onDead callback registered below calls
            // notifyAll on the same monitor, so a shutdown ends the wait early and the isAlive
            // test then skips the check.
            synchronized (this) {
                try {
                    this.wait(lazyTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (Life.getInstance().isAlive()) {
                // On the lazy path no success alert is shown unless a C library error was
                // resolved, and a failure shrinks the stored delay.
                this.checkLicenseKernel(false, true);
            }
        });

        Life.getInstance().addOnDead(() -> {
            synchronized (this) {
                this.notifyAll();
            }
        });

        thread.start();
    }

    /**
     * An explicit check always ends with the success alert when it passes and leaves the stored
     * delay unchanged.
     */
    public void checkLicense() {
        this.checkLicenseKernel(true, false);
    }

    private void checkLicenseKernel(boolean showSuccess, boolean editLazyTime) {
        // Test and set in one synchronized block, so a second call returns at once while a check
        // is queued or its dialogs are still open.
        synchronized (this) {
            if (this.checking) {
                return;
            }

            this.checking = true;
        }

        // Alerts must be built and shown on the FX thread, and the lazy check arrives from a
        // background thread. The finally block clears the flag after every early return as well.
        Platform.runLater(() -> {
            try {
                // Debug mode skips every check and only shows the success alert when asked for it.
                if (Environments.isDebug()) {
                    if (showSuccess) {
                        this.mainController.setMinimized(false);
                        if (License.getInstance().onExabytePlatform()) {
                            this.showLicenseSuccess(true);
                        } else {
                            this.showLicenseSuccess(false);
                        }
                    }
                    return;
                }

                boolean resolvedError = false;

                // The C library test applies only on Linux with withFlexNet. It passes only when
                // the user chooses Execute and the sudo dialog reports success, and that sets
                // resolvedError so the success alert appears even on the lazy path.
                if (Environments.isLinux() && License.getInstance().withFlexNet()) {
                    if (FlexNetLinux.getInstance().needAlternativeGlibc()) {
                        this.mainController.setMinimized(false);
                        resolvedError = this.showLicenseIncorrectGlibc();
                        if (!resolvedError) {
                            this.exitSystem(editLazyTime);
                            return;
                        }
                    }
                }

                if (!License.getInstance().isAvailable()) {
                    this.mainController.setMinimized(false);
                    resolvedError = false;
                    this.showLicenseNotSupported();
                    this.exitSystem(editLazyTime);
                    return;
                }

                // For an unaccepted license, NLFXLicenseDialog.showAndMail is shown after the
                // error alert unless onExabytePlatform() is true, and only then does the process
                // exit.
                if (!License.getInstance().isAccepted()) {
                    this.mainController.setMinimized(false);
                    resolvedError = false;
                    this.showLicenseError();
                    if (!License.getInstance().onExabytePlatform()) {
                        final NLFXLicenseDialog dialog = new NLFXLicenseDialog();
                        dialog.showAndMail();
                    }
                    this.exitSystem(editLazyTime);
                    return;
                }

                if (showSuccess || resolvedError) {
                    this.mainController.setMinimized(false);
                    if (License.getInstance().onExabytePlatform()) {
                        this.showLicenseSuccess(true);
                    } else {
                        this.showLicenseSuccess(false);
                    }
                }

            } finally {
                synchronized (this) {
                    this.checking = false;
                }
            }
        });
    }

    /**
     * Builds a monospace report in which only non-empty values are added. The flag picks the user
     * name or the host name and ID. Jupyter details go in parentheses on the same line; for
     * example, an empty ending date and a count of "3" give " #3", which trims to "(#3)".
     */
    private void showLicenseSuccess(boolean exabyte) {
        String message = System.lineSeparator();
        message += " Your license file is accepted.";
        message += System.lineSeparator();

        if (exabyte) {
            String userName = LicenseFile.getInstance().getUserName();
            if (userName != null && !userName.isEmpty()) {
                message += System.lineSeparator() + " - User Name          : " + userName;
            }
        } else {
            String hostName = LicenseFile.getInstance().getHostName();
            if (hostName != null && !hostName.isEmpty()) {
                message += System.lineSeparator() + " - Host Name          : " + hostName;
            }

            String hostCode = LicenseFile.getInstance().getHostCode();
            if (hostCode != null && !hostCode.isEmpty()) {
                message += System.lineSeparator() + " - Host ID            : " + hostCode;
            }
        }

        String endingDate = LicenseFile.getInstance().getEndingDate();
        if (endingDate != null && !endingDate.isEmpty()) {
            message += System.lineSeparator() + " - License end date   : " + endingDate;
        }

        String count = LicenseFile.getInstance().getCount();
        if (count != null && !count.isEmpty()) {
            message += System.lineSeparator() + " - Number of licenses : " + count;
        }

        boolean nanolaboPro = License.getInstance().isProMode();
        if (nanolaboPro) {
            message += System.lineSeparator() + " - NanoLabo Pro       : Yes";
        } else {
            message += System.lineSeparator() + " - NanoLabo Pro       : No";
        }

        boolean withJupyter = License.getInstance().isWithJupyter();
        if (withJupyter) {
            message += System.lineSeparator() + " - Jupyter Interface  : Yes";
            String messageJupyter = "";
            String endingDateJupyter = LicenseFile.getInstance().getEndingDateJupyter();
            if (endingDateJupyter != null && !endingDateJupyter.isEmpty()) {
                messageJupyter += endingDateJupyter;
            }
            String countJupyter = LicenseFile.getInstance().getCountJupyter();
            if (countJupyter != null && !countJupyter.isEmpty()) {
                messageJupyter += " #" + countJupyter;
            }
            messageJupyter = messageJupyter.trim();
            if (!messageJupyter.isEmpty()) {
                message += "(" + messageJupyter + ")";
            }

        } else {
            message += System.lineSeparator() + " - Jupyter Interface  : No";
        }

        // show() does not block, unlike the error alerts' showAndWait, so the checking flag is
        // cleared while this alert is still open.
        final Alert alert = new Alert(Alert.AlertType.INFORMATION);
        NLFXMain.initializeStyleSheets(alert);
        NLFXMain.initializeDialogOwner(alert);
        alert.setHeaderText("SUCCESS IN LICENSING.");

        DialogPane dialogPane = alert.getDialogPane();
        // Without a dialog pane the message falls back to plain content text.
        if (dialogPane != null) {
            final TextArea textArea = new TextArea(message);
            textArea.setEditable(false);
            textArea.setWrapText(false);
            textArea.setPrefWidth(TEXTAREA_WIDTH_SUCCESS);
            textArea.setPrefHeight(TEXTAREA_HEIGHT_SUCCESS);
            textArea.setStyle("-fx-font-family: monospace");
            dialogPane.setContent(new BorderPane(textArea));

        } else {
            alert.setContentText(message);
        }

        alert.show();
    }

    private void showLicenseNotSupported() {
        final Alert alert = new Alert(Alert.AlertType.ERROR);
        NLFXMain.initializeStyleSheets(alert);
        NLFXMain.initializeDialogOwner(alert);
        alert.setHeaderText("ERROR IN LICENSING.");
        alert.setContentText("This Platform or OS is not supported.");
        alert.showAndWait();
    }

    /**
     * Returns false off Linux. Missing library paths show as "????" in the command. The alert
     * displays the link command prefixed with sudo, while NLFXSudoDialog receives it without the
     * prefix. Cancel or closing the alert returns false.
     */
    private boolean showLicenseIncorrectGlibc() {
        if (!Environments.isLinux()) {
            return false;
        }

        String glibc = FlexNetLinux.getInstance().getGlibc();
        if (glibc == null || glibc.isEmpty()) {
            glibc = "????";
        }
        String altGlibc = FlexNetLinux.getInstance().getAlternativeGlibc();
        if (altGlibc == null || altGlibc.isEmpty()) {
            altGlibc = "????";
        }
        String command = "ln -s " + altGlibc + " " + glibc;

        String message = System.lineSeparator();
        message += " This machine do not have GNU C Library for licensing.";
        message += System.lineSeparator();
        message += " Please execute the following command as `root' :";
        message += System.lineSeparator();
        message += System.lineSeparator();
        message += " > sudo " + command;

        final Alert alert = new Alert(Alert.AlertType.ERROR);
        NLFXMain.initializeStyleSheets(alert);
        NLFXMain.initializeDialogOwner(alert);
        alert.setHeaderText("ERROR IN LICENSING.");
        alert.getButtonTypes().clear();
        alert.getButtonTypes().addAll(BUTTON_TYPE_EXE, ButtonType.CANCEL);

        DialogPane dialogPane = alert.getDialogPane();
        if (dialogPane != null) {
            final TextArea textArea = new TextArea(message);
            textArea.setEditable(false);
            textArea.setWrapText(false);
            textArea.setPrefWidth(TEXTAREA_WIDTH_GLIBC);
            textArea.setPrefHeight(TEXTAREA_HEIGHT_GLIBC);
            textArea.setStyle("-fx-font-family: monospace");
            dialogPane.setContent(new BorderPane(textArea));

        } else {
            alert.setContentText(message);
        }

        Optional<ButtonType> optButtonType = alert.showAndWait();
        if (optButtonType != null && optButtonType.isPresent()) {
            if (optButtonType.get() == BUTTON_TYPE_EXE) {
                NLFXSudoDialog sudoDialog = new NLFXSudoDialog(command);
                return sudoDialog.showAndSudo();

            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    private void showLicenseError() {
        String message = "You do not have license file,";
        message += System.lineSeparator();
        message += "or your license file may be broken";
        // The license server clause is added under the same condition as the C library test.
        if (Environments.isLinux() && License.getInstance().withFlexNet()) {
            message += ",";
            message += System.lineSeparator();
            message += "or license server has not started.";

        } else {
            message += ".";
        }

        final Alert alert = new Alert(Alert.AlertType.ERROR);
        NLFXMain.initializeStyleSheets(alert);
        NLFXMain.initializeDialogOwner(alert);
        alert.setHeaderText("ERROR IN LICENSING.");
        alert.setContentText(message);
        alert.showAndWait();
    }

    /**
     * The stored delay is multiplied by two thirds and truncated only on the lazy path. For
     * example, 10000 becomes 6666, while 2000 becomes 1333, which the next lazy start raises back
     * to 2000.
     */
    private void exitSystem(boolean editLazyTime) {
        System.out.println();
        System.out.println("Please buy license of Advance/NanoLabo ;-)");
        System.out.println("-> " + Environments.getAdvanceSoft().getOfficialMail());

        if (editLazyTime) {
            int lazyTime = Environments.getProp().getIntProperty(PROP_LAZY_TIME, 0);
            Environments.getProp().setProperty(PROP_LAZY_TIME, (int) (LAZY_TIME_DAMP * (double) lazyTime));
        }

        this.mainController.quitSystem();

        // The exit wait shares the instance monitor, so the onDead callback from checkLicenseLazy
        // can end it early. System.exit(1) then runs whatever quitSystem has done.
        final Thread thread = new Thread(() -> {
            synchronized (this) {
                try {
                    this.wait(EXIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            System.exit(1);
        });

        thread.start();
    }
}
