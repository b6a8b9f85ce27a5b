/*
 * A singleton whose concrete kind, ExabyteLicense or FlexNetLicense, is chosen on the first
 * getInstance call from the license_exabyte_platform setting and then kept for the whole run. The
 * four answers are computed lazily by the subclass's decide methods and cached in Boolean fields,
 * where null means not yet decided. Each answer is false, without asking the subclass, when the
 * answer it depends on is false.
 */
package jalvazo.com.license;

import jalvazo.com.env.Environments;
import jalvazo.com.license.exabyte.ExabyteLicense;
import jalvazo.com.license.flexnet.FlexNetLicense;

/**
 * The program's licence: its kind is fixed by the settings, and each answer is decided once.
 */
public abstract class License {

    private static final String PROP_EXABYTE_PLATFORM = "license_exabyte_platform";

    private static License instance = null;

    public static synchronized License getInstance() {
        if (instance == null) {
            // The setting is read only here, so a change to it takes effect on the next start.
            if (Environments.getProp().getBoolProperty(PROP_EXABYTE_PLATFORM, false)) {
                instance = new ExabyteLicense();
            } else {
                instance = new FlexNetLicense();
            }
        }

        return instance;
    }

    /**
     * Boolean rather than boolean so that null can mark an answer not yet decided; the fields are
     * private, so subclasses cannot clear a cached answer.
     */
    private Boolean available;

    private Boolean accepted;

    private Boolean proMode;

    private Boolean withJupyter;

    protected License() {
        this.available = null;
        this.accepted = null;
        this.proMode = null;
        this.withJupyter = null;
    }

    public final synchronized boolean isAvailable() {
        if (this.available == null) {
            this.available = this.decideAvailable();
        }

        return this.available;
    }

    /**
     * Nothing is accepted where the licence is not available.
     */
    public final synchronized boolean isAccepted() {
        if (this.accepted == null) {
            this.accepted = this.isAvailable() && this.decideAccepted();
        }

        return this.accepted;
    }

    public final synchronized boolean isProMode() {
        if (this.proMode == null) {
            // isAccepted runs first, so an unavailable licence gives false here without
            // decideAccepted or decideProMode being called.
            this.proMode = this.isAccepted() && this.decideProMode();
        }

        return this.proMode;
    }

    public final synchronized boolean isWithJupyter() {
        if (this.withJupyter == null) {
            this.withJupyter = this.isAccepted() && this.decideWithJupyter();
        }

        return this.withJupyter;
    }

    public final boolean onExabytePlatform() {
        return this instanceof ExabyteLicense;
    }

    public final boolean withFlexNet() {
        return this instanceof FlexNetLicense;
    }

    protected abstract boolean decideAvailable();

    protected abstract boolean decideAccepted();

    protected abstract boolean decideProMode();

    protected abstract boolean decideWithJupyter();

    public abstract void stop();

    public abstract void update();

    // FlexNet's client library, which FlexNetLicense loads with System.load, implements these.

    protected native void riLXiASUzf();

    protected native int wYiujwbS2e(String product, String version, int key);

    protected native void sYkN8EhGc3(String product);

    protected native void gZVQzTGHBP();

    protected native void EUctBnZtLZ();
}
