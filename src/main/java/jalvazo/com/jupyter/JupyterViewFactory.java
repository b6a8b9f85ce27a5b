/*
 * Shared singleton that keeps the Jupyter settings in the application properties and builds
 * JupyterView instances from them. Each getter trims the stored value and falls back to a default
 * where one exists. Each string setter removes the property for blank input, so the getter's
 * default applies again. getJupyterView reads the current settings, builds a JxBrowser-backed or a
 * JavaFX WebView-backed view depending on a property read once at class initialization, and
 * remembers the view as the last one. JupyterView reads URL, token, folder and uploaded name back
 * from here in load(true) and stores the uploaded name after an upload.
 */
package jalvazo.com.jupyter;

import jalvazo.com.env.Environments;
import jalvazo.com.jxbrowser.JxBrowserDriver;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public final class JupyterViewFactory {

    /**
     * Property keys under which the settings are stored in Environments.getProp().
     */
    private static final String PROP_JUPYTER_URL = "jupyter_url";

    private static final String PROP_JUPYTER_TOKEN = "jupyter_token";

    private static final String PROP_JUPYTER_UPLOADING_PATH = "jupyter_uploading_path";

    private static final String PROP_JUPYTER_UPLOADING_FILE_TYPE = "jupyter_uploading_file_type";

    private static final String PROP_JUPYTER_UPLOADED_FILE_NAME = "jupyter_uploaded_file_name";

    private static final String PROP_JUPYTER_USING_NGLVIEW = "jupyter_using_nglview";

    private static final String PROP_JUPYTER_NGLVIEW_FOR_MOLECULE = "jupyter_nglview_for_molecule";

    private static final String PROP_JUPYTER_WEB_ENGINE = "jupyter_web_engine";

    /**
     * Defaults used when the matching property is missing or blank.
     */
    private static final String DEFAULT_URL = "http://localhost:8888/lab";

    private static final String DEFAULT_UPLOAD_PATH = "nanolabo/";

    private static final String DEFAULT_UPLOAD_FILE_TYPE = ".POSCAR";

    /**
     * Read once when the class is initialized. "jxbrowser" in any case chooses JxBrowser and any
     * other value chooses the JavaFX WebView; later changes to the property have no effect in the
     * same run.
     */
    private static final String JUPYTER_WEB_ENGINE = Environments.getProp()
            .getProperty(PROP_JUPYTER_WEB_ENGINE, "jxbrowser");

    private static JupyterViewFactory instance = null;

    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static JupyterViewFactory getInstance() {
        if (instance == null) {
            instance = new JupyterViewFactory();
        }

        return instance;
    }

    /**
     * Last view built by getJupyterView; null before the first call.
     */
    private JupyterView jupyterView;

    private JupyterViewFactory() {
        this.jupyterView = null;
    }

    /**
     * Never returns null or empty: a missing or blank property gives DEFAULT_URL.
     */
    public String getURL() {
        String url = Environments.getProp().getProperty(PROP_JUPYTER_URL, null);
        url = url == null ? null : url.trim();

        if ((url == null) || url.isEmpty()) {
            url = DEFAULT_URL;
        }

        return url;
    }

    /**
     * May return null; a view given a null or empty token adds neither a token query nor a header.
     */
    public String getToken() {
        String token = Environments.getProp().getProperty(PROP_JUPYTER_TOKEN, null);
        token = token == null ? null : token.trim();

        return token;
    }

    /**
     * Normalizes to no leading slash and exactly one trailing slash, e.g. "/work/up//" becomes
     * "work/up/". A missing value, or one made only of slashes such as "///", gives
     * DEFAULT_UPLOAD_PATH.
     */
    public String getUploadingPath() {
        String uploadingPath = Environments.getProp().getProperty(PROP_JUPYTER_UPLOADING_PATH, null);
        uploadingPath = uploadingPath == null ? null : uploadingPath.trim();

        if ((uploadingPath != null) && !uploadingPath.isEmpty()) {
            while (uploadingPath.startsWith("/")) {
                uploadingPath = uploadingPath.substring(1);
            }

            while (uploadingPath.endsWith("/")) {
                uploadingPath = uploadingPath.substring(0, uploadingPath.length() - 1);
            }
        }

        if ((uploadingPath == null) || uploadingPath.isEmpty()) {
            uploadingPath = DEFAULT_UPLOAD_PATH;
        } else {
            uploadingPath += "/";
        }

        return uploadingPath;
    }

    public String getUploadingFileType() {
        String uploadingFileType = Environments.getProp().getProperty(PROP_JUPYTER_UPLOADING_FILE_TYPE, null);
        uploadingFileType = uploadingFileType == null ? null : uploadingFileType.trim();

        if ((uploadingFileType == null) || uploadingFileType.isEmpty()) {
            uploadingFileType = DEFAULT_UPLOAD_FILE_TYPE;
        }

        return uploadingFileType;
    }

    /**
     * Protected, so only classes in this package read and write the uploaded name; may return
     * null.
     */
    protected String getUploadedFileName() {
        String uploadedFileName = Environments.getProp().getProperty(PROP_JUPYTER_UPLOADED_FILE_NAME, null);
        uploadedFileName = uploadedFileName == null ? null : uploadedFileName.trim();

        return uploadedFileName;
    }

    public boolean isUsingNGLView() {
        return Environments.getProp().getBoolProperty(PROP_JUPYTER_USING_NGLVIEW, false);
    }

    public boolean isNGLViewForMolecule() {
        return Environments.getProp().getBoolProperty(PROP_JUPYTER_NGLVIEW_FOR_MOLECULE, false);
    }

    /**
     * Trimmed before storing; a blank or null value removes the property, so getURL returns
     * DEFAULT_URL again.
     */
    public void setURL(String url) {
        url = url == null ? null : url.trim();

        if ((url == null) || url.isEmpty()) {
            Environments.getProp().removeProperty(PROP_JUPYTER_URL);
        } else {
            Environments.getProp().setProperty(PROP_JUPYTER_URL, url);
        }
    }

    public void setToken(String token) {
        token = token == null ? null : token.trim();

        if ((token == null) || token.isEmpty()) {
            Environments.getProp().removeProperty(PROP_JUPYTER_TOKEN);
        } else {
            Environments.getProp().setProperty(PROP_JUPYTER_TOKEN, token);
        }
    }

    /**
     * Stored only trimmed; the slashes are normalized when getUploadingPath reads it.
     */
    public void setUploadingPath(String uploadingPath) {
        uploadingPath = uploadingPath == null ? null : uploadingPath.trim();

        if ((uploadingPath == null) || uploadingPath.isEmpty()) {
            Environments.getProp().removeProperty(PROP_JUPYTER_UPLOADING_PATH);
        } else {
            Environments.getProp().setProperty(PROP_JUPYTER_UPLOADING_PATH, uploadingPath);
        }
    }

    public void setUploadingFileType(String uploadingFileType) {
        uploadingFileType = uploadingFileType == null ? null : uploadingFileType.trim();

        if ((uploadingFileType == null) || uploadingFileType.isEmpty()) {
            Environments.getProp().removeProperty(PROP_JUPYTER_UPLOADING_FILE_TYPE);
        } else {
            Environments.getProp().setProperty(PROP_JUPYTER_UPLOADING_FILE_TYPE, uploadingFileType);
        }
    }

    /**
     * Called by JupyterView after a successful upload; a blank name removes the property.
     */
    protected void setUploadedFileName(String uploadedFileName) {
        uploadedFileName = uploadedFileName == null ? null : uploadedFileName.trim();

        if ((uploadedFileName == null) || uploadedFileName.isEmpty()) {
            Environments.getProp().removeProperty(PROP_JUPYTER_UPLOADED_FILE_NAME);
        } else {
            Environments.getProp().setProperty(PROP_JUPYTER_UPLOADED_FILE_NAME, uploadedFileName);
        }
    }

    public void setUsingNGLView(boolean usingNGLView) {
        Environments.getProp().setProperty(PROP_JUPYTER_USING_NGLVIEW, usingNGLView);
    }

    public void setNGLViewForMolecule(boolean nglviewForMolecule) {
        Environments.getProp().setProperty(PROP_JUPYTER_NGLVIEW_FOR_MOLECULE, nglviewForMolecule);
    }

    /**
     * Builds a new view on every call from the current settings and remembers it as the last one.
     */
    public JupyterView getJupyterView() {
        JupyterView jupyterView;

        String url = this.getURL();
        String token = this.getToken();
        String uploadingPath = this.getUploadingPath();
        String uploadedFileName = this.getUploadedFileName();

        if ("jxbrowser".equalsIgnoreCase(JUPYTER_WEB_ENGINE)) {

            // If no browser or browser view can be made, a red label is shown in place of the
            // browser, and the view is still built with that browser, which may be null.
            Browser browser = JxBrowserDriver.getInstance().newBrowser();
            Node browserView = (browser == null) ? null : BrowserView.newInstance(browser);
            if (browserView == null) {
                Label label = new Label("Cannot use JxBrowser !!");
                label.setStyle("-fx-text-fill: red");
                browserView = new StackPane(label);
            }

            JupyterViewJxB jupyterViewJxB = new JupyterViewJxB(browserView, url, token, uploadingPath,
                    uploadedFileName);
            jupyterViewJxB.setEngine(browser);

            jupyterView = jupyterViewJxB;

        } else {

            // Context menu is enabled and all drag handlers are cleared to null; this view's
            // isUsingDragAndDrop also returns false.
            WebView webView = new WebView();
            webView.setContextMenuEnabled(true);
            webView.setOnDragEntered(null);
            webView.setOnDragExited(null);
            webView.setOnDragOver(null);
            webView.setOnDragDropped(null);
            webView.setOnDragDetected(null);
            webView.setOnDragDone(null);

            JupyterViewFX jupyterViewFX = new JupyterViewFX(webView, url, token, uploadingPath, uploadedFileName);

            WebEngine webEngine = webView.getEngine();
            if (webEngine != null) {
                // A configured web-data folder becomes the engine's user data directory; otherwise
                // the engine keeps its default.
                String webdataPath = Environments.getWebsites().getWebdataPath();
                if ((webdataPath != null) && !webdataPath.isEmpty()) {
                    webEngine.setUserDataDirectory(new File(webdataPath));
                }

                webEngine.setJavaScriptEnabled(true);

                // setEngine wires the listeners and schedules the first load after 500 ms.
                jupyterViewFX.setEngine(webEngine);
            }

            jupyterView = jupyterViewFX;
        }

        this.jupyterView = jupyterView;
        return jupyterView;
    }

    /**
     * Returns the view from the last getJupyterView call without building one; null if none was
     * built.
     */
    public JupyterView lastJupyterView() {
        return this.jupyterView;
    }
}
