/*
 * Gson fills and reads the private fields directly, so the accessors serve only callers: name and
 * content can be read, and format and content can be set.
 */
package jalvazo.com.jupyter;

/**
 * The contents model of the Jupyter server's contents API; Gson leaves null fields out.
 */
public class JupyterResponse {

    private String name;

    private String format;

    private String content;

    public String getName() {
        return this.name;
    }

    public String getContent() {
        return this.content;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
