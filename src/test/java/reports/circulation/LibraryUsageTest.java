/*
 * Drives the Library Usage Statistics screen end to end: each test resets the database, opens the
 * screen, sets its fields on the event thread and clicks Generate Report. The first test seeds two
 * patrons who differ in category, department, course and sub-location, then checks the four CSV
 * files written to a temporary folder. The second points output at a directory that does not exist
 * and expects an error dialog.
 */
package reports.circulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static reports.ScreenTestSupport.*;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.DateField;

public class LibraryUsageTest {

    /**
     * Gives each test its own output directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generateReportCountsTheUsageOfEachGroupBetweenTheDates() throws Exception {
        // Events sit on both sides of each date limit (Feb 28 23:00, Mar 31 23:59, Apr 1 00:00),
        // so the expected counts need the end date to include its whole day and nothing after.
        resetDatabase(
                "insert into patron_category values (1, 1, 'Staff'), (2, 1, 'Student')",
                "insert into dept values (1, 1, 'Chemistry'), (2, 1, 'Physics')",
                "insert into course values (1, 1, 'BSc'), (2, 1, 'MSc')",
                "insert into catalogue_sublocation values (1, 1, 'Annex'), (2, 1, 'Main hall')",
                "insert into patron values ('P1', 1, 1, 2, 1, 2), ('P2', 1, 2, 1, 2, 1)",
                "insert into cir_transaction values ('P1', 1, '2026-03-10 10:00'), ('P1', 1, '2026-03-31 17:30'),"
                + " ('P1', 1, '2026-04-01 09:00'), ('P1', 1, '2026-02-28 23:00'), ('P2', 1, '2026-03-20 12:00')",
                "insert into ref_material_transaction values ('P1', 1, '2026-03-01 08:00')",
                "insert into visitor_log values ('P1', 1, '2026-03-15 09:00'), ('P2', 1, '2026-03-31 18:00'), ('P2', 1, '2026-03-02 10:00')",
                "insert into da_attachment_access values ('P1', 1, '2026-03-05 10:00'), ('P2', 1, '2026-03-31 23:59'), ('P2', 1, '2026-04-01 00:00')");
        LibraryUsage screen = open("Circulation", "Library Usage Statistics", LibraryUsage.class);
        List<DateField> dates = find(screen, DateField.class);
        onEdt(() -> {
            dates.get(0).setText("Mar 01, 2026");
            dates.get(1).setText("Mar 31, 2026");
            // The third text field takes the output directory.
            find(screen, JTextField.class).get(2).setText(folder.getRoot().getPath());
            return null;
        });
        click(screen, "Generate Report");
        JProgressBar bar = find(screen, JProgressBar.class).get(0);
        // The files are read only after the progress bar shows Completed.
        until(() -> "Completed".equals(bar.getString()));

        // P1 counts March 10 and 31 circulation but not Feb 28 or Apr 1 (2), the Mar 1 reference
        // (1), one visit (1) and one attachment (1), totalling 5; P2 gets 1, 0, 2 visits and one
        // attachment at Mar 31 23:59, totalling 4.
        String[] p1 = {"2", "1", "1", "1", "5"};
        String[] p2 = {"1", "0", "2", "1", "4"};
        // P1 is Staff, Physics, BSc and Main hall; P2 is Student, Chemistry, MSc and Annex.
        assertRows("PatronCategoryWise.csv", "Staff", p1, "Student", p2);
        assertRows("DepartmentWise.csv", "Chemistry", p2, "Physics", p1);
        assertRows("CourseWise.csv", "BSc", p1, "MSc", p2);
        assertRows("SubLocationWise.csv", "Annex", p2, "Main hall", p1);
    }

    @Test
    public void generateReportIntoAMissingDirectoryTellsTheUser() throws Exception {
        resetDatabase();
        LibraryUsage screen = open("Circulation", "Library Usage Statistics", LibraryUsage.class);
        onEdt(() -> {
            find(screen, JTextField.class).get(2).setText(new File(folder.getRoot(), "missing").getPath());
            return null;
        });
        click(screen, "Generate Report");
        // Answers the dialog with OK and checks its message.
        assertTrue(answerDialog(JOptionPane.OK_OPTION).contains("could not be generated"));
    }

    private void assertRows(String file, String first, String[] firstCounts, String second, String[] secondCounts) throws Exception {
        List<String[]> rows = readCsv(new File(folder.getRoot(), file));
        // A header plus exactly one row per group.
        assertEquals(file, 3, rows.size());
        assertArrayEquals(file, new String[]{"S.No", "Name", "Circulation", "Reference usage", "Library Visits", "Digital Attachments Access", "Total"}, rows.get(0));
        assertArrayEquals(file, concat("1", first, firstCounts), rows.get(1));
        assertArrayEquals(file, concat("2", second, secondCounts), rows.get(2));
    }

    /**
     * Counts must hold at least five entries, copied into columns 2 to 6.
     */
    private static String[] concat(String sno, String name, String[] counts) {
        String[] row = new String[7];
        row[0] = sno;
        row[1] = name;
        System.arraycopy(counts, 0, row, 2, 5);
        return row;
    }
}
