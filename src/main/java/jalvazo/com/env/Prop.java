/*
 * Wraps java.util.Properties backed by one file. The constructor loads the file if it exists, and
 * every set or remove rewrites the whole file at once. The typed getters read through the
 * synchronized getProperty and fall back to the default for anything missing or malformed; the
 * typed setters store the value's text form.
 */
package jalvazo.com.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings store: a properties file, loaded on first use and saved after every change.
 */
public final class Prop {

    private File file;

    private Properties properties;

    protected Prop(File file) {
        this.file = file;
        this.properties = new Properties();

        // A missing file, or one that fails to load, leaves the store empty instead of failing the
        // constructor.
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) {
                this.properties.load(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return this.properties.getProperty(key, defaultValue);
    }

    public int getIntProperty(String key, int defaultValue) {
        try {
            // A missing key gives null, whose trim throws NullPointerException, and bad text
            // throws NumberFormatException; both land in the catch, so " 42 " gives 42 and "4x"
            // gives the default.
            return Integer.parseInt(this.getProperty(key, null).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean getBoolProperty(String key, boolean defaultValue) {
        String value = this.getProperty(key, null);
        value = value == null ? null : value.trim();
        // After trimming, only true or false in any letter case count; "yes" gives the default.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public synchronized void setProperty(String key, String value) {
        this.properties.setProperty(key, value);
        this.save();
    }

    public void setProperty(String key, int value) {
        this.setProperty(key, Integer.toString(value));
    }

    public void setProperty(String key, boolean value) {
        this.setProperty(key, Boolean.toString(value));
    }

    public synchronized void removeProperty(String key) {
        this.properties.remove(key);
        this.save();
    }

    private void save() {
        this.file.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(this.file)) {
            this.properties.store(output, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
