/*
 * Gives one lazily made Utility whose rate lookup turns the Integer library id into text and
 * passes it, with the connection, to SimpleUtility's lookup.
 */
package reports.utility;

import java.sql.Connection;

public class Utility {

    private static Utility instance = null;

    public static synchronized Utility getInstance() {
        if (instance == null) {
            instance = new Utility();
        }
        return instance;
    }

    public double getConversionRateForCurrency(Integer libraryId, String currencyCode, Connection con) {
        return SimpleUtility.getConversionRateForCurrency(con, libraryId + "", currencyCode);
    }
}
