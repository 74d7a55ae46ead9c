package reports.utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers shared by the report screens.
 */
public class SimpleUtility {

    /**
     * Returns "" for null, else the text of the value.
     */
    public static String getTestedString(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    /**
     * Takes a date's milliseconds as text and gives it as yyyy-MM-dd.
     */
    public static String getDatabaseFormattedDate(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
    }

    /**
     * Returns the library's stored rate for the currency code, or 1 when none is stored, as for a
     * price in the local currency.
     */
    public static double getConversionRateForCurrency(Connection con, String libraryId, String currencyCode) {
        double rate = 1;
        try {
            PreparedStatement st = con.prepareStatement("SELECT conversion_rate FROM acq_currency_conversion where library_id = ? and currency_code = ?");
            st.setString(1, libraryId);
            st.setString(2, currencyCode);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                rate = rs.getDouble(1);
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Returns the vendor's name, or "" when the vendor is not found.
     */
    public static String getVendorName(Connection con, String vendorId, String libraryId) {
        String name = "";
        try {
            PreparedStatement st = con.prepareStatement("SELECT name FROM acq_vendor where vendor_id = ? and library_id = ?");
            st.setString(1, vendorId);
            st.setString(2, libraryId);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                name = rs.getString(1);
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
