/*
 * Collects a URL, options and headers, then starts the curl program on each getInputStream call
 * and returns curl's output. Options come before headers and the URL comes last, each as its own
 * argument with no shell in between, so no quoting is needed.
 */
package jalvazo.com.curl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One request made by the curl program.
 */
public class Curl {

    private String url;

    private List<String> options;

    private List<String> headers;

    private File workDirectory;

    public Curl(String url) {
        this.url = url;
        this.options = new ArrayList<String>();
        this.headers = new ArrayList<String>();
        this.workDirectory = null;
    }

    public void addOptions(String... options) {
        for (String option : options) {
            this.options.add(option);
        }
    }

    public void addHeader(String header) {
        this.headers.add(header);
    }

    /**
     * Curl reads "-d @name" relative to this folder.
     */
    public void setWorkDirectory(File workDirectory) {
        this.workDirectory = workDirectory;
    }

    /**
     * Starts curl quietly and returns its standard output: the server's answer.
     */
    public InputStream getInputStream() throws IOException {
        List<String> command = new ArrayList<String>();
        command.add("curl");
        command.add("-s");
        command.addAll(this.options);
        // Each header becomes a separate -H pair, so "Content-Type: application/json" adds -H and
        // then that string.
        for (String header : this.headers) {
            command.add("-H");
            command.add(header);
        }
        command.add(this.url);

        ProcessBuilder builder = new ProcessBuilder(command);
        // A null folder, the default, runs curl in this program's working folder.
        builder.directory(this.workDirectory);
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);

        Process process = builder.start();
        // curl gets an empty standard input, and its errors are discarded; with -s there is no
        // progress meter either, so the stream holds only the response body.
        process.getOutputStream().close();
        return process.getInputStream();
    }
}
