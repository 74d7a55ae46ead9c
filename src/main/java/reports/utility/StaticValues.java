package reports.utility;

import java.io.InputStream;
import java.util.Properties;

/**
 * Values shared by the report screens for the whole run, and the settings they come from.
 */
public class StaticValues {

    private static StaticValues instance = null;
    private static Properties settings = null;
    private String loginLibraryId = "";

    public static synchronized StaticValues getInstance() {
        if (instance == null) {
            instance = new StaticValues();
        }
        return instance;
    }

    /**
     * Reads a setting from reports.properties on the class path. A system property of the same
     * name wins over the file.
     */
    public static synchronized String getSetting(String name) {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = StaticValues.class.getResourceAsStream("/reports.properties")) {
                settings.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return System.getProperty(name, settings.getProperty(name));
    }

    public String getLoginLibraryId() {
        return loginLibraryId;
    }

    public void setLoginLibraryId(String loginLibraryId) {
        this.loginLibraryId = loginLibraryId;
    }
}
