/*
 * Callback that, given a download's path and an isNGLViewForMolecule flag, may supply a local
 * target file.
 */
package jalvazo.com.jupyter;

import java.io.File;
import java.util.Optional;

@FunctionalInterface
public interface JupyterFileDownloading {

    public abstract Optional<File> onFileDownloading(String filePath, boolean isNGLViewForMolecule);

}
