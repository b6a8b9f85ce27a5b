/*
 * Decides license acceptance on Linux by reading encrypted per-product codes from the license
 * file, decrypting them and validating the decrypted records. Each decide method first calls
 * createSources, which reads, decrypts and checks the three products once and caches each outcome
 * in an accepted flag. Acceptance needs a base product, nanolabo or nanopro, plus a duplex monitor
 * value that is present and false. Pro mode needs nanopro, and Jupyter needs nanojupyter together
 * with a base product.
 */
package jalvazo.com.license.exabyte;

import jalvazo.com.crypt.Crypter;
import jalvazo.com.duplex.DuplexMonitor;
import jalvazo.com.env.Environments;
import jalvazo.com.license.License;
import jalvazo.com.license.LicenseFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Optional;

public final class ExabyteLicense extends License {

    private static final String CRYPT_KEY = "CRYPT_KEY_PLACEHOLDER";

    private ExabyteLicenseSource sourceNanoLabo = null;
    private ExabyteLicenseSource sourceNanoLaboPro = null;
    private ExabyteLicenseSource sourceJupyter = null;
    /**
     * A null flag means the product has not been checked yet; once set to true or false it is
     * never recomputed, so a license file changed later is not reread by this object.
     */
    private Boolean acceptedNanoLabo = null;
    private Boolean acceptedNanoLaboPro = null;
    private Boolean acceptedJupyter = null;

    /**
     * Only products whose flag is still null are processed, so repeated calls from the decide
     * methods cost one file read and one decryption per product in total. A product with no usable
     * source gets false.
     */
    private void createSources() {
        if (this.acceptedNanoLabo == null) {
            this.sourceNanoLabo = this.createSource("nanolabo");
            this.acceptedNanoLabo = this.sourceNanoLabo == null ? false : this.sourceNanoLabo.isCorrectSource();
        }

        if (this.acceptedNanoLaboPro == null) {
            this.sourceNanoLaboPro = this.createSource("nanopro");
            this.acceptedNanoLaboPro = this.sourceNanoLaboPro == null ? false : this.sourceNanoLaboPro.isCorrectSource();
        }

        if (this.acceptedJupyter == null) {
            this.sourceJupyter = this.createSource("nanojupyter");
            this.acceptedJupyter = this.sourceJupyter == null ? false : this.sourceJupyter.isCorrectSource();
        }
    }

    /**
     * Returns null on a blank product, an unreadable file, an empty code or a decryption failure;
     * exceptions from reading and decrypting are printed and swallowed, so callers only ever see a
     * missing source.
     */
    private ExabyteLicenseSource createSource(String product) {
        product = product == null ? null : product.trim();
        if (product == null || product.isEmpty()) {
            return null;
        }

        String code = null;
        try {
            code = this.readCode(product);
            code = code == null ? null : code.trim();
        } catch (IOException ex) {
            ex.printStackTrace();
            code = null;
        }

        if (code == null || code.isEmpty()) {
            return null;
        }

        String source = null;
        try {
            Crypter crypter = new Crypter(CRYPT_KEY);
            source =  crypter.decrypt(code);
            source = source == null ? null : source.trim();

        } catch (Exception ex) {
            ex.printStackTrace();
            source = null;
        }

        if (source == null || source.isEmpty()) {
            return null;
        }

        // The product asked for becomes the reference, so isCorrectSource rejects a decrypted
        // record that names a different product.
        ExabyteLicenseSource sourceObj = new ExabyteLicenseSource(product);
        sourceObj.setSource(source);

        return sourceObj;
    }

    @Override
    protected boolean decideAvailable() {
        if (Environments.isLinux()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean decideAccepted() {
        Optional<Boolean> duplex = DuplexMonitor.getInstance().getDuplex();
        // An absent Optional, a null result or a true value rejects the license before any file is
        // read.
        if (duplex != null && duplex.isPresent() && duplex.get().booleanValue() == false) {
            this.createSources();
            if (this.acceptedNanoLabo || this.acceptedNanoLaboPro) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected boolean decideProMode() {
        this.createSources();
        if (this.acceptedNanoLaboPro) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean decideWithJupyter() {
        this.createSources();
        if ( (this.acceptedNanoLabo || this.acceptedNanoLaboPro) && this.acceptedJupyter) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void stop() {
        // do nothing
    }

    @Override
    public void update() {
        // do nothing
    }

    // the license code is the line that follows the product's FEATURE line
    private String readCode(String product) throws IOException {
        product = product == null ? null : product.trim();
        if (product == null || product.isEmpty()) {
            return null;
        }

        // A missing path, a directory or an exception while checking the path gives null instead
        // of an exception.
        File file = LicenseFile.getInstance().getFile();
        try {
            if (file == null || (!file.isFile())) {
                return null;
            }

        } catch (Exception ex) {
            return null;
        }

        String code = null;
        String line = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                // Lines that do not start with FEATURE, including the code lines themselves, are
                // skipped; the second whitespace token, such as nanopro in "FEATURE nanopro ...",
                // must equal the product exactly.
                if (!line.startsWith("FEATURE")) {
                    continue;
                }
                String[] strList = line.split("\\s+");
                if (strList != null && strList.length > 1 && product.equals(strList[1])) {
                    break;
                }
            }

            // A null line means the file ended without a match, so null is returned; a match on
            // the very last line also gives null because the following read returns null.
            if (line != null) {
                code = reader.readLine();
                if (code != null) {
                    code = code.trim();
                }
            }

        } catch (FileNotFoundException ex) {
            throw ex;

        } catch (IOException ex) {
            throw ex;

        } finally {
            // A close failure is rethrown from finally, and in Java that replaces any exception
            // already leaving the try block.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    throw ex;
                }
            }
        }

        return code;
    }
}
