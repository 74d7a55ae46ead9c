package tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;

/**
 * A field for one date, shown as "MMM dd, yyyy". It starts with today.
 */
public class DateField extends JFormattedTextField {

    public DateField() {
        super(new SimpleDateFormat("MMM dd, yyyy"));
        setColumns(10);
        setDate();
    }

    /**
     * Shows today again.
     */
    public void setDate() {
        setValue(new Date());
    }

    /**
     * Returns the date shown, at midnight, or null when the text is not a date.
     */
    public Date getValueAsDate() {
        try {
            return new SimpleDateFormat("MMM dd, yyyy").parse(getText());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the milliseconds of the date shown, as text.
     */
    public String getDate() {
        return getValueAsDate().getTime() + "";
    }
}
