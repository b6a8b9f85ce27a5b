/*
 * Static lookups for the program's surroundings. The settings folder is .jalvazo under user.home
 * and is recomputed on every call, while the properties store inside it is created once, lazily,
 * under the class lock. Websites and Maker are small holders made fresh on each call; one gives
 * the webdata folder and the other the mail address.
 */
package jalvazo.com.env;

import java.io.File;

/**
 * The program's environment: the operating system and the settings folder under the user's home.
 */
public final class Environments {

    private static final String SETTINGS_DIR_NAME = ".jalvazo";

    private static final String PROP_FILE_NAME = "jalvazo.properties";

    private static final String WEBDATA_DIR_NAME = "webdata";

    // The maker's real address is not known: this is a placeholder in the reserved example.com
    // domain.
    private static final String OFFICIAL_MAIL = "license@example.com";

    private static Prop prop = null;

    private Environments() {
        // not used
    }

    public static synchronized Prop getProp() {
        if (prop == null) {
            // The file is read only on the first call, so later changes made to it outside the
            // program are not reread.
            prop = new Prop(new File(getSettingsPath(), PROP_FILE_NAME));
        }

        return prop;
    }

    public static File getSettingsPath() {
        return new File(System.getProperty("user.home"), SETTINGS_DIR_NAME);
    }

    public static boolean isWindows() {
        // os.name is lower-cased and matched by prefix, so "Windows 10" counts; a missing property
        // reads as empty and matches neither check.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
    }

    /**
     * Fixed in the code: in debug mode no licence rule is enforced.
     */
    public static boolean isDebug() {
        return false;
    }

    public static Websites getWebsites() {
        return new Websites();
    }

    public static Maker getAdvanceSoft() {
        return new Maker();
    }

    public static final class Websites {

        private Websites() {
            // not used
        }

        public String getWebdataPath() {
            return new File(getSettingsPath(), WEBDATA_DIR_NAME).getPath();
        }
    }

    public static final class Maker {

        private Maker() {
            // not used
        }

        public String getOfficialMail() {
            return OFFICIAL_MAIL;
        }
    }
}
