/*
 * Checks that ExabyteLicense refuses the licence when the licence file is absent, and when the
 * code lines under its FEATURE lines cannot be decrypted, for the main product and for Jupyter. It
 * first asserts that DuplexMonitor reports Optional.of(false), and it always deletes the file it
 * wrote.
 */
package jalvazo.com.license.exabyte;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import jalvazo.com.duplex.DuplexMonitor;
import jalvazo.com.license.LicenseFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ExabyteLicenseTest {

    @Test
    void noFileOrACodeThatDoesNotDecryptIsNotAccepted() throws Exception {
        // Stops the test at once when DuplexMonitor reports anything other than false.
        assertEquals(Optional.of(false), DuplexMonitor.getInstance().getDuplex());
        File file = LicenseFile.getInstance().getFile();
        Files.deleteIfExists(file.toPath());
        assertFalse(new ExabyteLicense().isAccepted());

        // Each FEATURE line is followed by a code line: the first is well-formed but does not
        // decrypt, and the second is not Base64 at all.
        Files.writeString(file.toPath(), "FEATURE nanolabo vendor 1.0 permanent 1\nbm90IGEgbGljZW5jZSBjb2Rl\n"
                + "FEATURE nanojupyter vendor 1.0 permanent 1\nnot-base64!\n");
        try {
            ExabyteLicense license = new ExabyteLicense();
            assertFalse(license.isAccepted());
            assertFalse(license.isWithJupyter());
        } finally {
            // Removed even when an assertion fails, so other tests do not read it.
            Files.delete(file.toPath());
        }
    }
}
