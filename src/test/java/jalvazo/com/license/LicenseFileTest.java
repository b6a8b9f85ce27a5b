/*
 * Writes licence text to the file LicenseFile reads and checks what it parses. The server name and
 * code come from the SERVER line, the user from HOSTID=USER=, and ending dates and counts from
 * FEATURE lines. The file is deleted after each test, so no test sees another's content.
 */
package jalvazo.com.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenseFileTest {

    private final LicenseFile licenseFile = LicenseFile.getInstance();

    /**
     * The path is LicenseFile's own file, so the tests overwrite and delete whatever is there.
     */
    private final Path path = this.licenseFile.getFile().toPath();

    @AfterEach
    void deleteFile() throws Exception {
        Files.deleteIfExists(this.path);
    }

    @Test
    void readsTheServerAndTheFeaturesOfAProFile() throws Exception {
        // FEATURE fields are product, vendor, version, ending date and count; a nanopro line marks
        // a pro licence and a nanojupyter line marks Jupyter.
        Files.writeString(this.path, "SERVER lab-host 0a1b2c3d4e5f 27000\nVENDOR vendor\n"
                + "FEATURE nanolabo vendor 1.0 1-jan-2030 1 SIGN=0\n"
                + "FEATURE nanopro vendor 1.0 31-dec-2030 5 HOSTID=USER=alice SIGN=1\n"
                + "FEATURE nanojupyter vendor 1.0 30-jun-2030 2 SIGN=2\n");

        assertEquals("lab-host", this.licenseFile.getHostName());
        assertEquals("0a1b2c3d4e5f", this.licenseFile.getHostCode());
        // The user name is the value after HOSTID=USER= on the nanopro line.
        assertEquals("alice", this.licenseFile.getUserName());
        assertTrue(this.licenseFile.isNanolaboPro());
        // When a nanopro line is present, the ending date and count come from it, not from the
        // nanolabo line (5 rather than 1).
        assertEquals("31-dec-2030", this.licenseFile.getEndingDate());
        assertEquals("5", this.licenseFile.getCount());
        assertTrue(this.licenseFile.isWithJupyter());
        assertEquals("30-jun-2030", this.licenseFile.getEndingDateJupyter());
        assertEquals("2", this.licenseFile.getCountJupyter());
    }

    @Test
    void aPlainFileHasNeitherProNorJupyter() throws Exception {
        // The date field is returned as text, so a word such as permanent passes through
        // unchanged.
        Files.writeString(this.path, "FEATURE nanolabo vendor 1.0 permanent 3 SIGN=0\n");

        assertFalse(this.licenseFile.isNanolaboPro());
        assertEquals("permanent", this.licenseFile.getEndingDate());
        assertEquals("3", this.licenseFile.getCount());
        assertFalse(this.licenseFile.isWithJupyter());
        // Missing Jupyter and SERVER lines give null.
        assertNull(this.licenseFile.getCountJupyter());
        assertNull(this.licenseFile.getHostName());
    }
}
