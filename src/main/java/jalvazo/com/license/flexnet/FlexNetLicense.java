/*
 * Decides license acceptance through a native library on Windows or Linux. decideAvailable must
 * run first, since it sets the library path that decideAccepted loads. Loading then checks out the
 * base product and, if the license file asks for it, the Jupyter product, storing the pro and
 * Jupyter outcomes that decideProMode and decideWithJupyter merely return. stop releases the same
 * products that were checked out and then cleans up.
 */
package jalvazo.com.license.flexnet;

import jalvazo.com.env.Environments;
import jalvazo.com.license.License;
import jalvazo.com.license.LicenseFile;

import java.io.File;

public final class FlexNetLicense extends License {

    private String libPath;
    private boolean proLicenseFile;
    private boolean acceptedJupyter;

    public FlexNetLicense() {
        this.libPath = null;
        this.proLicenseFile = false;
        this.acceptedJupyter = false;
    }

    @Override
    protected boolean decideAvailable() {
        boolean available = false;

        if (Environments.isWindows()) {
            available = true;
            File execDir = new File("exec.WIN");
            File flexDir = new File(execDir, "flex");
            // The path is relative, so it resolves against the working directory and the library
            // is found only when the program runs from the directory holding exec.WIN or
            // exec.LINUX.
            this.libPath = new File(flexDir, "flex.dll").getAbsolutePath();

        } else if (Environments.isLinux()) {
            available = true;
            File execDir = new File("exec.LINUX");
            File flexDir = new File(execDir, "flex");
            this.libPath = new File(flexDir, "libflex.so").getAbsolutePath();

        } else {
            available = false;
            this.libPath = null;
        }

        return available;
    }

    @Override
    protected boolean decideAccepted() {
        boolean accepted = false;

        try {
            // A missing library file leaves accepted false without a load attempt; any Throwable,
            // including link errors from System.load or the native calls, is printed and also
            // gives false.
            if (this.libPath != null && (!this.libPath.isEmpty())
                    && new File(this.libPath).isFile()) {

                System.load(this.libPath);
                accepted = this.initialize();
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            accepted = false;
        }

        return accepted;
    }

    @Override
    protected boolean decideProMode() {
        return this.proLicenseFile;
    }

    @Override
    protected boolean decideWithJupyter() {
        return this.acceptedJupyter;
    }

    private boolean initialize() {
        // On Linux the server must start before any product is checked out; if it fails, the pro
        // and Jupyter fields are left as they were.
        if (Environments.isLinux()) {
            boolean status = FlexNetLinux.getInstance().startServer();
            if (status == false) {
                return false;
            }
        }

        boolean acceptedNanoLabo = false;
        // The license file chooses nanopro or nanolabo, and the choice is kept in proLicenseFile
        // so stop releases the same product.
        this.proLicenseFile = LicenseFile.getInstance().isNanolaboPro();
        String product = null;
        if (this.proLicenseFile == false) {
            product = "nanolabo";
        } else {
            product = "nanopro";
        }
        acceptedNanoLabo = this.initLicense(product);

        // Jupyter is checked out only after the base product succeeds.
        if (acceptedNanoLabo && LicenseFile.getInstance().isWithJupyter()) {
            this.acceptedJupyter = this.initLicense("nanojupyter");
        } else {
            this.acceptedJupyter = false;
        }

        return acceptedNanoLabo;
    }

    @Override
    public void stop() {
        try {
            String product = null;
            if (this.proLicenseFile == false) {
                product = "nanolabo";
            } else {
                product = "nanopro";
            }
            this.releaseLicense(product);

            // Jupyter is released only if it was checked out; any Throwable is printed, so stop
            // never throws.
            if (this.acceptedJupyter == true) {
                this.releaseLicense("nanojupyter");
            }
            this.cleanupLicense();

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    // the native check answers a random challenge; the answer is verified by modular exponentiation
    private boolean initLicense(String product) {
        // Formatting 0.0 and trimming gives "0.000000" where the default locale uses a dot, and
        // that string is the version sent with every check.
        String version = String.format("%10.6f", 0.0d);
        version = version.trim();
        super.riLXiASUzf();
        // key lies between 0 and 25196; the check passes only if the value returned for this key,
        // raised to 271 modulo 25199, equals key again.
        int key = (int) Math.floor(Math.random() * 25197.0d);
        if (this.power(super.wYiujwbS2e(product, version, key), 271, 25199) == key) {
            return true;
        } else {
            return false;
        }
    }

    private void releaseLicense(String product) {
        super.sYkN8EhGc3(product);
    }

    private void cleanupLicense() {
        super.gZVQzTGHBP();
    }

    @Override
    public void update() {
        super.EUctBnZtLZ();
    }

    // computes (a ^ k) mod n by square-and-multiply
    private int power(int a, int k, int n) {
        // A zero base or zero modulus returns 0, and k of 0 returns 1 % n, which is 0 when n is 1.
        // Example: power(3, 5, 7) starts with value 3 for the low bit, squares 3 to 2 and then to
        // 4, multiplies 3 by 4 to get 12 % 7 = 5, and indeed 3^5 = 243 = 34 * 7 + 5.
        if (a == 0 || n == 0) {
            return 0;
        }
        if (k == 0) {
            return 1 % n;
        }

        int currentMod = a % n;
        int currentValue = (k & 1) > 0 ? currentMod : 1;
        k = k >>> 1;
        while (k > 0) {
            // Each product is below n squared, so with n of 25199 it stays under 635 million and
            // fits in an int.
            currentMod = (currentMod * currentMod) % n;
            if ((k & 1) > 0) {
                currentValue = (currentValue * currentMod) % n;
            }
            k = k >>> 1;
        }

        return currentValue;
    }
}
