/*
 * Checks how JupyterViewFactory stores settings in Environments properties, and how its getters
 * normalise them or fall back to defaults when they are blank.
 */
package jalvazo.com.jupyter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jalvazo.com.env.Environments;

import org.junit.jupiter.api.Test;

class JupyterViewFactoryTest {

    @Test
    void settingsAreStoredTrimmedAndReadBackNormalised() {
        JupyterViewFactory factory = JupyterViewFactory.getInstance();

        factory.setURL("  http://127.0.0.1:9999/lab ");
        factory.setToken(" abc ");
        // Example: " /work/data// " is stored trimmed as "/work/data//" and read back as
        // "work/data/", with the leading slash dropped and the trailing slashes collapsed.
        factory.setUploadingPath(" /work/data// ");
        assertEquals("http://127.0.0.1:9999/lab", factory.getURL());
        assertEquals("abc", factory.getToken());
        assertEquals("work/data/", factory.getUploadingPath());
        assertEquals("/work/data//", Environments.getProp().getProperty("jupyter_uploading_path", null));

        // Blank or null values remove the property; the getters then give their defaults, and a
        // null token.
        factory.setURL(" ");
        factory.setToken("");
        factory.setUploadingPath(null);
        factory.setUploadingFileType(" ");
        assertNull(Environments.getProp().getProperty("jupyter_url", null));
        assertNull(Environments.getProp().getProperty("jupyter_uploading_path", null));
        assertEquals("http://localhost:8888/lab", factory.getURL());
        assertNull(factory.getToken());
        assertEquals("nanolabo/", factory.getUploadingPath());
        assertEquals(".POSCAR", factory.getUploadingFileType());
    }
}
