/*
 * Checks that a newly constructed FlexNetLicense reports isAvailable as true, while isAccepted,
 * isProMode and isWithJupyter are all false.
 */
package jalvazo.com.license.flexnet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FlexNetLicenseTest {

    @Test
    void withoutItsLibraryTheLicenceIsNotAccepted() {
        FlexNetLicense license = new FlexNetLicense();
        assertTrue(license.isAvailable());
        assertFalse(license.isAccepted());
        assertFalse(license.isProMode());
        assertFalse(license.isWithJupyter());
    }
}
