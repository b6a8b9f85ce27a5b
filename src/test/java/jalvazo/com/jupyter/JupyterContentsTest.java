/*
 * Runs upload and download against a jupyter-server started once for the class in contents/root.
 * Before each test the settings are reset to point at that server with the right token. Each view
 * comes from JupyterViewFactory on the FX thread, so it uses the current settings, and files
 * asserted under the root show where the server stored them.
 */
package jalvazo.com.jupyter;

import static jalvazo.TestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.TestSupport;
import jalvazo.com.env.Environments;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Upload and download through the contents API of a real jupyter-server.
 */
class JupyterContentsTest {

    /**
     * Made absolute so the server root and the test's own paths name the same folder.
     */
    private static final File WORK_DIR = new File("contents").getAbsoluteFile();

    private static final File ROOT_DIR = new File(WORK_DIR, "root");

    private static TestSupport server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new TestSupport(ROOT_DIR);
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    @BeforeEach
    void setUp() {
        // Reset for each test because the upload test ends with a wrong token.
        Environments.getProp().setProperty("jupyter_url", server.url("/lab"));
        Environments.getProp().setProperty("jupyter_token", TestSupport.TOKEN);
        // Without a stored path the factory's default folder applies, which the test expects to be
        // nanolabo/.
        Environments.getProp().removeProperty("jupyter_uploading_path");
        Environments.getProp().removeProperty("jupyter_uploaded_file_name");
        Environments.getProp().setProperty("jupyter_nglview_for_molecule", false);
    }

    private static JupyterView newView() throws Exception {
        return onFX(() -> JupyterViewFactory.getInstance().getJupyterView());
    }

    @Test
    void uploadPutsTheFileUnderTheUploadFolder() throws Exception {
        File file = new File(WORK_DIR, "quartz.cif");
        // The source has a CRLF ending while the stored file must have LF, so the upload
        // normalises line endings.
        Files.writeString(file.toPath(), "data_quartz\r\n_cell_length_a 4.9\n");
        File uploaded = new File(ROOT_DIR, "nanolabo/quartz.cif");

        assertTrue(newView().uploadToJupyter(file, true));
        assertEquals("data_quartz\n_cell_length_a 4.9\n", Files.readString(uploaded.toPath()));
        // The name of the last uploaded file is kept in the settings.
        assertEquals("quartz.cif", Environments.getProp().getProperty("jupyter_uploaded_file_name", null));
        // Uploading with true turns the NGLView setting on; the later upload with false turns it
        // off.
        assertTrue(JupyterViewFactory.getInstance().isNGLViewForMolecule());

        Files.writeString(file.toPath(), "data_quartz_2\n");
        // A second upload of the same name replaces the file.
        assertTrue(newView().uploadToJupyter(file, false));
        assertEquals("data_quartz_2\n", Files.readString(uploaded.toPath()));
        assertFalse(JupyterViewFactory.getInstance().isNGLViewForMolecule());

        // A view built directly with its own upload folder, molecules, uses that folder instead of
        // the factory's.
        JupyterView view = onFX(() -> new JupyterViewFX(new Pane(), server.url("/lab"), TestSupport.TOKEN,
                "molecules", null));
        assertTrue(view.uploadToJupyter(file, false));
        assertEquals("data_quartz_2\n", Files.readString(new File(ROOT_DIR, "molecules/quartz.cif").toPath()));

        // With a wrong token the upload returns false and the stored file keeps its previous
        // content.
        Environments.getProp().setProperty("jupyter_token", "wrong-token");
        Files.writeString(file.toPath(), "data_quartz_3\n");
        assertFalse(newView().uploadToJupyter(file, true));
        assertEquals("data_quartz_2\n", Files.readString(uploaded.toPath()));
    }

    @Test
    void downloadReturnsTheFilesText() throws Exception {
        File file = new File(ROOT_DIR, "nanolabo/water.xyz");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "3\nwater\nO 0 0 0\n");

        JupyterView view = newView();
        // Leading spaces in the path are tolerated; the root path alone yields null instead of
        // text.
        assertEquals("3\nwater\nO 0 0 0\n", view.downloadFromJupyter(" /nanolabo/water.xyz"));
        assertNull(view.downloadFromJupyter(" / "));

        Environments.getProp().setProperty("jupyter_token", "wrong-token");
        // A wrong token also yields null.
        assertNull(newView().downloadFromJupyter("/nanolabo/water.xyz"));
    }
}
