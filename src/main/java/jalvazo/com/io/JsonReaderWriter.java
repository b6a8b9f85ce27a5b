/*
 * Writes any object to one fixed file as UTF-8 JSON using Gson.
 */
package jalvazo.com.io;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class JsonReaderWriter {

    private File file;

    public JsonReaderWriter(File file) {
        this.file = file;
    }

    /**
     * Writes the object as JSON (UTF-8), replacing the file.
     */
    public void write(Object object) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(this.file), StandardCharsets.UTF_8)) {
            new Gson().toJson(object, writer);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
