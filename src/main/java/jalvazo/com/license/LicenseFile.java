/*
 * Answers questions about license.dat by rereading the whole file on every call and splitting each
 * line on whitespace; nothing is cached. Lookups take only the first matching line. A missing or
 * unreadable file reads as no lines, so every getter then returns null and both boolean checks
 * return false.
 */
package jalvazo.com.license;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * The licence file in the working folder, read from its FlexNet-style lines:
 * "SERVER host-name host-id ...", "FEATURE product vendor version end-date count ...", and a
 * user-based host id "USER=name".
 */
public final class LicenseFile {

    private static final String FILE_NAME = "license.dat";

    private static final String PRODUCT = "nanolabo";

    private static final String PRODUCT_PRO = "nanopro";

    private static final String PRODUCT_JUPYTER = "nanojupyter";

    private static final String USER_ID = "USER=";

    private static final LicenseFile instance = new LicenseFile();

    public static LicenseFile getInstance() {
        return instance;
    }

    private LicenseFile() {
        // not used
    }

    /**
     * The name is resolved against the process's current working folder on every call.
     */
    public File getFile() {
        return new File(FILE_NAME).getAbsoluteFile();
    }

    public String getHostName() {
        return token(this.findLine("SERVER", null), 1);
    }

    public String getHostCode() {
        return token(this.findLine("SERVER", null), 2);
    }

    public String getUserName() {
        for (String line : this.readLines()) {
            for (String token : line.trim().split("\\s+")) {
                // lastIndexOf finds USER= anywhere within a token, so HOSTID=USER=abc gives abc;
                // the first such token in the file wins.
                int index = token.lastIndexOf(USER_ID);
                if (index >= 0) {
                    return token.substring(index + USER_ID.length());
                }
            }
        }

        return null;
    }

    public String getEndingDate() {
        // Reads the pro feature's line when one exists, otherwise the base product's line; in
        // "FEATURE nanopro v 1 E 5", token 4 is E and token 5, which getCount returns, is 5.
        return token(this.findLine("FEATURE", this.isNanolaboPro() ? PRODUCT_PRO : PRODUCT), 4);
    }

    public String getCount() {
        return token(this.findLine("FEATURE", this.isNanolaboPro() ? PRODUCT_PRO : PRODUCT), 5);
    }

    public String getEndingDateJupyter() {
        return token(this.findLine("FEATURE", PRODUCT_JUPYTER), 4);
    }

    public String getCountJupyter() {
        return token(this.findLine("FEATURE", PRODUCT_JUPYTER), 5);
    }

    public boolean isNanolaboPro() {
        return this.findLine("FEATURE", PRODUCT_PRO) != null;
    }

    public boolean isWithJupyter() {
        return this.findLine("FEATURE", PRODUCT_JUPYTER) != null;
    }

    /**
     * The first line that starts with the keyword and, when a product is given, names it next.
     */
    private String[] findLine(String keyword, String product) {
        for (String line : this.readLines()) {
            // The trim stops leading spaces from producing an empty first token; a blank line
            // splits into one empty token and never matches a keyword.
            String[] tokens = line.trim().split("\\s+");
            if (tokens[0].equals(keyword) && (product == null || product.equals(token(tokens, 1)))) {
                return tokens;
            }
        }

        return null;
    }

    private static String token(String[] tokens, int index) {
        // Returns null both for a missing line and for a line too short to have the token.
        return (tokens != null && tokens.length > index) ? tokens[index] : null;
    }

    private List<String> readLines() {
        try {
            return Files.readAllLines(this.getFile().toPath());
        } catch (IOException e) {
            return List.of();
        }
    }
}
