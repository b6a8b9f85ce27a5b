/*
 * Callback reporting the local file of a finished download and whether it succeeded.
 */
package jalvazo.com.jupyter;

import java.io.File;

@FunctionalInterface
public interface JupyterFileDownloaded {

    public abstract void onFileDownloaded(File downloadedFile, boolean succeeded);

}
