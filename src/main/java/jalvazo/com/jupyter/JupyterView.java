/*
 * Base JavaFX pane that shows a Jupyter web UI in a browser node and also talks to the Jupyter
 * server's contents REST API. It holds the server URL, token, upload folder and last uploaded file
 * name. These come from the constructor and can be refreshed from JupyterViewFactory by
 * load(true), and a successful upload writes the new name back there. File transfers build a Curl
 * request against /api/contents/<path> with a token header, run it, and parse its JSON output into
 * a JupyterResponse with Gson. Subclasses supply the engine-specific loading and stopping and fire
 * the protected listener fields, which stay null until a setter is called.
 */
package jalvazo.com.jupyter;

import jalvazo.com.curl.Curl;
import jalvazo.com.env.Environments;
import jalvazo.com.io.JsonReaderWriter;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public abstract class JupyterView extends BorderPane {

    /**
     * Name of the temporary JSON request body that is written next to the file being uploaded and
     * deleted after the PUT.
     */
    private static final String UPLOAD_JSON_NAME = "jupyter_upload.json";

    /**
     * Server page URL as given, without the token; getURL adds the token and getContentsURL
     * derives the API base from it.
     */
    private String url;

    /**
     * May be null or empty, in which case neither a token query nor an Authorization header is
     * added.
     */
    private String token;

    /**
     * Upload folder relative to the contents API root; never null or empty after construction,
     * since load(true) only replaces it with a non-empty value.
     */
    private String uploadingPath;

    /**
     * Server-side name returned by the last successful upload; may be null.
     */
    private String uploadedFileName;

    /**
     * Listener fields stay null until set; subclasses check for null before firing them.
     */
    protected JupyterWindowOpened windowOpened;

    protected JupyterFileDownloading fileDownloading;

    protected JupyterFileDownloaded fileDownloaded;

    protected JupyterLocationChanged locationChanged;

    protected JupyterProgressChanged progressChanged;

    /**
     * viewNode, url and uploadingPath are required, and a missing one throws
     * IllegalArgumentException; token and uploadedFileName may be null. The node becomes the
     * center of this BorderPane.
     */
    protected JupyterView(Node viewNode, String url, String token, String uploadingPath,
            String uploadedFileName) {

        super();

        if (viewNode == null) {
            throw new IllegalArgumentException("viewNode is null.");
        }

        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url is empty.");
        }

        if (uploadingPath == null || uploadingPath.isEmpty()) {
            throw new IllegalArgumentException("uploadingPath is empty.");
        }

        super.setCenter(viewNode);

        this.url = url;
        this.token = token;
        this.uploadingPath = uploadingPath;
        this.uploadedFileName = uploadedFileName;

        this.windowOpened = null;
        this.fileDownloading = null;
        this.fileDownloaded = null;
        this.locationChanged = null;
        this.progressChanged = null;
    }

    public final String getURL() {
        String url = this.url;
        if ((this.token == null) || this.token.isEmpty() || url.contains(this.token)) {
            return url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url += "?token=";
        url += this.token;
        return url;
    }

    /**
     * Ensures a trailing slash so a file name can be appended directly, e.g. "nanolabo" becomes
     * "nanolabo/".
     */
    public final String getUploadingPath() {
        String uploadingPath = this.uploadingPath;
        if ((uploadingPath == null) || uploadingPath.isEmpty() || uploadingPath.endsWith("/")) {
            return uploadingPath;
        }
        return uploadingPath + "/";
    }

    public final String getUploadedFileName() {
        return this.uploadedFileName == null ? null : this.uploadedFileName.trim();
    }

    /**
     * Joins the upload folder and the trimmed uploaded name, e.g. "nanolabo/" and "a.POSCAR" give
     * "nanolabo/a.POSCAR"; returns null when no name is stored.
     */
    public final String getUploadedFilePath() {
        String uploadedFileName = this.getUploadedFileName();
        if ((uploadedFileName == null) || uploadedFileName.isEmpty()) {
            return null;
        }

        String uploadingPath = this.getUploadingPath();
        if ((uploadingPath == null) || uploadingPath.isEmpty()) {
            return uploadedFileName;
        }

        return uploadingPath + uploadedFileName;
    }

    /**
     * With withLatestURL, this takes the settings currently stored by the factory before loading.
     * They are applied only when the stored URL is non-empty. The token and uploaded name are then
     * replaced even by null, while the upload folder is kept if the stored one is empty.
     */
    public final void load(boolean withLatestURL) {
        if (withLatestURL) {
            String url = JupyterViewFactory.getInstance().getURL();
            String token = JupyterViewFactory.getInstance().getToken();
            String uploadPath = JupyterViewFactory.getInstance().getUploadingPath();
            String uploadedFileName = JupyterViewFactory.getInstance().getUploadedFileName();
            if ((url != null) && !url.isEmpty()) {
                this.url = url;
                this.token = token;
                this.uploadedFileName = uploadedFileName;
                if ((uploadPath != null) && !uploadPath.isEmpty()) {
                    this.uploadingPath = uploadPath;
                }
            }
        }

        this.load();
    }

    public abstract void stop();

    public abstract void stopWithRequest();

    public abstract boolean isStopped();

    public abstract void load();

    public abstract void cancelLoading();

    public abstract void reload();

    public abstract boolean isUsingDragAndDrop();

    public final void setOnWindowOpened(JupyterWindowOpened windowOpened) {
        this.windowOpened = windowOpened;
    }

    public abstract void cancelFileDownloading(File downloadFile);

    public final void setOnFileDownloading(JupyterFileDownloading fileDownloading) {
        this.fileDownloading = fileDownloading;
    }

    public final void setOnFileDownloaded(JupyterFileDownloaded fileDownloaded) {
        this.fileDownloaded = fileDownloaded;
    }

    public abstract String getLocation();

    public final void setOnLocationChanged(JupyterLocationChanged locationChanged) {
        this.locationChanged = locationChanged;
    }

    public abstract double getProgress();

    public final void setOnProgressChanged(JupyterProgressChanged progressChanged) {
        this.progressChanged = progressChanged;
    }

    /**
     * Fetches a file through the contents API with GET and returns the content field of the JSON
     * reply. It returns null for a blank path, a request that can't be built, or an IO failure.
     */
    public final String downloadFromJupyter(String pathOnJupyter) {
        String filePath = pathOnJupyter == null ? null : pathOnJupyter.trim();
        // Leading slashes are removed because the path is appended after "/api/contents/", e.g.
        // "/work/a.txt" becomes "work/a.txt".
        while ((filePath != null) && filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }

        if ((filePath == null) || filePath.isEmpty()) {
            return null;
        }

        Curl curl = this.createCurl(filePath);
        if (curl == null) {
            return null;
        }

        curl.addOptions("-X", "GET");

        JupyterResponse response = null;
        try {
            response = this.executeCurl(curl);
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }

        return response == null ? null : response.getContent();
    }

    /**
     * Uploads a local text file into the upload folder in this order: ensure the folder exists,
     * write the request body to a temporary JSON file, delete any server copy, PUT the new one,
     * then remove the temporary file. Returns true only when the server's reply names the saved
     * file.
     */
    public final boolean uploadToJupyter(File uploadFile, boolean isNGLViewForMolecule) {
        try {
            if ((uploadFile == null) || !uploadFile.isFile()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Stops before writing anything if the folder can't be created or confirmed.
        if (!this.mkdirUploadPath()) {
            return false;
        }

        File jsonFile = null;
        try {
            jsonFile = this.writeJsonFile(uploadFile);
        } catch (IOException e) {
            e.printStackTrace();
            jsonFile = null;
        }

        if (jsonFile == null) {
            return false;
        }

        JupyterResponse response = null;
        // The target is the upload folder plus the local file name, e.g. "nanolabo/x.POSCAR".
        String path = this.getUploadingPath() + uploadFile.getName();
        Curl curlDelete = this.createCurl(path);
        if (curlDelete != null) {
            curlDelete.addOptions("-X", "DELETE");
            // A failed DELETE is only printed, so the upload still proceeds when no old copy
            // exists.
            try {
                this.executeCurl(curlDelete);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Curl curlPut = this.createCurl(path);
        if (curlPut != null) {
            // The -d @name argument refers to the JSON file by name only, so the work directory
            // has to be its folder.
            curlPut.setWorkDirectory(jsonFile.getParentFile());
            curlPut.addOptions("-X", "PUT");
            curlPut.addOptions("-d", "@" + jsonFile.getName());

            try {
                response = this.executeCurl(curlPut);
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
        }

        // The temporary file is removed whether or not the PUT worked.
        try {
            jsonFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String name = response == null ? null : response.getName();
        name = name == null ? null : name.trim();
        if ((name == null) || name.isEmpty()) {
            return false;
        }

        // The name from the server's reply, not the local name, is stored here and in the factory,
        // so later views built from the factory see the same file. The isNGLViewForMolecule flag
        // is saved alongside it.
        this.uploadedFileName = name;

        JupyterViewFactory.getInstance().setUploadedFileName(this.uploadedFileName);
        JupyterViewFactory.getInstance().setNGLViewForMolecule(isNGLViewForMolecule);

        return true;
    }

    /**
     * Creates the upload folder with a PUT of {"type":"directory"} to its contents URL; success
     * means the reply has a non-blank name. Trailing slashes are removed first, e.g. "nanolabo/"
     * becomes "nanolabo".
     */
    private boolean mkdirUploadPath() {
        String path = this.uploadingPath;
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        Curl curl = this.createCurl(path);
        if (curl == null) {
            return false;
        }

        curl.addOptions("-X", "PUT");

        if (Environments.isWindows()) {
            curl.addOptions("-d", "{\\\"type\\\":\\\"directory\\\"}");
        } else {
            curl.addOptions("-d", "{\"type\":\"directory\"}");
        }

        JupyterResponse response = null;
        try {
            response = this.executeCurl(curl);
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }

        String name = response == null ? null : response.getName();
        name = name == null ? null : name.trim();
        if ((name == null) || name.isEmpty()) {
            return false;
        }

        return true;
    }

    private String getContentsURL(String path) {
        String url = this.url;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        while (url.endsWith("lab")) {
            url = url.substring(0, url.length() - "lab".length());
        }

        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        url += "/api/contents/";

        if ((path != null) && !path.isEmpty()) {
            url += path;
        }

        return url;
    }

    /**
     * Returns a request for the contents URL of path, with an Authorization header when a token is
     * set.
     */
    private Curl createCurl(String path) {
        String url = this.getContentsURL(path);
        if ((url == null) || url.isEmpty()) {
            return null;
        }

        Curl curl = new Curl(url);

        if ((this.token != null) && !this.token.isEmpty()) {
            curl.addHeader("Authorization: token " + this.token);
        }

        return curl;
    }

    /**
     * Runs the request, reads its output as JSON into a JupyterResponse and always closes the
     * reader. A null stream becomes an IOException. Any other non-IO exception, such as a Gson
     * parse error, is rethrown wrapped in IOException, so callers handle one type.
     */
    private JupyterResponse executeCurl(Curl curl) throws IOException {
        if (curl == null) {
            return null;
        }

        Reader reader = null;
        JupyterResponse response = null;
        try {
            InputStream input = curl.getInputStream();
            input = input == null ? null : new BufferedInputStream(input);
            if (input == null) {
                throw new IOException("input is null.");
            }

            reader = new InputStreamReader(input);

            Gson gson = new Gson();

            response = gson.fromJson(reader, JupyterResponse.class);

        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return response;
    }

    /**
     * Reads the file line by line and stores the text as a "text" format JupyterResponse in
     * UPLOAD_JSON_NAME in the same folder. Each line gets "\n" appended, so "a\r\nb" becomes
     * "a\nb\n".
     */
    private File writeJsonFile(File uploadFile) throws IOException {
        if (uploadFile == null) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(uploadFile));

            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
                strBuilder.append("\n");
            }

        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        JupyterResponse response = new JupyterResponse();
        response.setFormat("text");
        response.setContent(strBuilder.toString());

        File jsonFile = new File(uploadFile.getParentFile(), UPLOAD_JSON_NAME);

        JsonReaderWriter jsonRW = new JsonReaderWriter(jsonFile);

        jsonRW.write(response);

        return jsonFile;
    }
}
