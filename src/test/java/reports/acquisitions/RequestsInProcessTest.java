/*
 * Checks the Requests In Process screen end to end against a reset database. The dates go into its
 * first two formatted fields, a CSV path is typed or chosen, and Generate Report is pressed until
 * its progress bar reads "Report generated". One test checks the written rows and the progress
 * counts. The other checks the dialogs and file name rules around the file field, and that a
 * Cancel before a run does not stop it.
 */
package reports.acquisitions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static reports.ScreenTestSupport.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RequestsInProcessTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RequestsInProcess openWithDates(String from, String to) throws Exception {
        RequestsInProcess screen = open("Acquisitions", "Requests In Process", RequestsInProcess.class);
        List<JFormattedTextField> dates = find(screen, JFormattedTextField.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        onEdt(() -> {
            dates.get(0).setValue(format.parse(from));
            dates.get(1).setValue(format.parse(to));
            return null;
        });
        return screen;
    }

    /**
     * A JFormattedTextField is a JTextField too, so the two date fields count in this list and the
     * file field is the third text field found.
     */
    private static JTextField fileField(RequestsInProcess screen) {
        return find(screen, JTextField.class).get(2);
    }

    @Test
    public void generateReportWritesTheRequestsInRange() throws Exception {
        // Gamma lies on the last day of the range and Delta one day after it, so only Delta is
        // expected to be left out. USD has a stored rate of 80 and INR has none.
        resetDatabase(
                "insert into acq_currency_conversion values (1, 'USD', 80)",
                "insert into acq_vendor values (3, 1, 'Book House')",
                "insert into acq_request values (1, 1, '2026-02-01', 'Alpha', 'Ann', 'Pub A', '1st', '111', 100, 'USD', 1, 'N')",
                "insert into acq_request values (2, 1, '2026-03-01', 'Beta', 'Bob', 'Pub B', '2nd', '222', 250, 'INR', 3, 'N')",
                "insert into acq_request values (3, 1, '2026-06-30', 'Gamma', 'Cid', 'Pub C', '', '333', 40, 'INR', 1, 'A')",
                "insert into acq_request values (4, 1, '2026-07-01', 'Delta', 'Dan', 'Pub D', '', '444', 10, 'INR', 1, 'N')",
                "insert into acq_request values (5, 1, '2026-06-01', 'Omega', 'Olga', 'Pub O', '', '555', 5, 'INR', 1, null)",
                "insert into acq_request_budget values (1, 'General'), (2, 'Science')",
                "insert into acq_request_am values (20, 1, 2)",
                "insert into acq_request_am_copy values (1, 20, 1, 'C', 'A1', 1, 5, 250, 'INR'),"
                + " (2, 20, 1, 'A', null, 1, null, 250, 'INR'), (3, 20, 1, 'C', 'A2', 1, 5, 250, 'INR')",
                "insert into acq_order values (7, 1, 'ORD-7', 3)",
                "insert into acq_order_copy_history values (7, 1, 2, 'A')",
                "insert into acq_invoice values (5, 1, 'INV-5')");
        RequestsInProcess screen = openWithDates("2026-01-01", "2026-06-30");
        File report = new File(folder.getRoot(), "requests.csv");
        onEdt(() -> {
            fileField(screen).setText(report.getPath());
            return null;
        });
        click(screen, "Generate Report");
        JProgressBar bar = find(screen, JProgressBar.class).get(0);
        until(() -> "Report generated".equals(bar.getString()));

        List<String[]> rows = readCsv(report);
        // One heading row and the four requests in range.
        assertEquals(5, rows.size());
        // 100 USD at the stored rate 80 is expected as 8000.0, and budget 1 gives General.
        assertArrayEquals(new String[]{"1", "Alpha", "Ann", "Pub A", "1st", "111", "Request in Process", "", "General",
            "100", "USD", "8000.0", "", "", "1"}, rows.get(1));
        // With no INR rate stored, 250 INR is expected unchanged as 250.0. The status is expected
        // to summarise the three seeded copies, two of which carry accession numbers.
        assertArrayEquals(new String[]{"2", "Beta", "Bob", "Pub B", "2nd", "222",
            "Accessioned :2:In Order Process :1;Items Received :2;", "Book House", "Science",
            "250", "INR", "250.0", "ORD-7", "INV-5", "3"}, rows.get(2));
        // Reject status A is expected to leave the status column empty.
        assertArrayEquals(new String[]{"3", "Gamma", "Cid", "Pub C", "", "333", "", "", "",
            "40", "INR", "40.0", "", "", "1"}, rows.get(3));
        // a request with no reject status is in process
        assertArrayEquals(new String[]{"4", "Omega", "Olga", "Pub O", "", "555", "Request in Process", "", "",
            "5", "INR", "5.0", "", "", "1"}, rows.get(4));
        // The bar is expected to count one step per written request, four in all.
        assertEquals(4, bar.getMaximum());
        assertEquals(4, bar.getValue());
    }

    @Test
    public void fileNameRulesAndCancel() throws Exception {
        resetDatabase("insert into acq_request values (1, 1, '2026-02-01', 'Alpha', 'Ann', 'Pub A', '1st', '111', 100, 'INR', 1, 'N')");
        RequestsInProcess screen = openWithDates("2026-01-01", "2026-06-30");

        // with no file, Generate tells the user and can be pressed again
        click(screen, "Generate Report");
        // Generating with the file field empty is expected to show an error message and leave the
        // button usable.
        assertTrue(answerDialog(JOptionPane.OK_OPTION).contains("could not be generated"));
        assertTrue(button(screen, "Generate Report").isEnabled());

        // a name without an extension gets .csv, also in a folder with a dot, and the file is
        // created empty at once
        click(screen, "...");
        File dotted = folder.newFolder("my.reports");
        // The chosen name has no extension but its folder name has a dot, so only the file name
        // may be checked for an extension.
        chooseFile(new File(dotted, "requests"));
        File report = new File(dotted, "requests.csv");
        // The screen handles the chosen file after its chooser closes, so the field is polled
        // until it shows the name with .csv added.
        until(() -> report.getPath().equals(fileField(screen).getText()));
        assertTrue(report.exists());
        assertEquals(0, report.length());

        // another extension is refused with a warning, and the field keeps its file
        click(screen, "...");
        chooseFile(new File(folder.getRoot(), "requests.txt"));
        assertTrue(answerDialog(JOptionPane.OK_OPTION).contains("not in .csv format"));
        assertEquals(report.getPath(), fileField(screen).getText());

        // a Cancel does not keep the next Generate from writing the rows
        click(screen, "Cancel");
        click(screen, "Generate Report");
        JProgressBar bar = find(screen, JProgressBar.class).get(0);
        until(() -> "Report generated".equals(bar.getString()));
        // A heading row and the single request are expected, so the Cancel pressed with no run
        // going did not stop this run.
        assertEquals(2, readCsv(report).size());
    }
}
