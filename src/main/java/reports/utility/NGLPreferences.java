package reports.utility;

import java.util.prefs.Preferences;

/**
 * The user's preferences of the reports module.
 */
public class NGLPreferences {

    public static Preferences getUserRoot() {
        return Preferences.userNodeForPackage(NGLPreferences.class);
    }
}
