/*
 * Drives the statistical reports screen on a seeded database. Step 1 builds the data for a
 * financial year starting on a chosen day and month, Step 2 writes the report files into a folder,
 * and the tests read those CSV files back. The seed puts five copies on four catalogue records,
 * with department, invoice date and prices in each document's custom XML, so every expected count
 * and sum can be traced by hand. Other tests call the screen's financial-year, date-filter and
 * cost methods directly, and one holds a table lock to cancel Step 2 midway.
 */
package reports.acquisitions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.ScreenTestSupport.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.marc4j.MarcStreamWriter;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;

import tools.DateField;

public class StatisticalReportsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String custom(String department, String invoiceDate, String... more) {
        // Values go in unescaped, so they must hold no XML markup characters; the attributes use
        // double quotes so the XML can sit inside the single-quoted SQL literal that document
        // builds.
        String xml = "<fields><field NAME=\"DEPARTMENT\">" + department + "</field><field NAME=\"Invoice Date\">" + invoiceDate + "</field>";
        for (int i = 0; i < more.length; i += 2) {
            xml += "<field NAME=\"" + more[i] + "\">" + more[i + 1] + "</field>";
        }
        return xml + "</fields>";
    }

    private static String document(int volume, String accession, String series, int materialType, double invoiceCost, String custom) {
        return "insert into document values (1, " + volume + ", '" + accession + "', '" + series + "', " + materialType + ", " + invoiceCost + ", '" + custom + "')";
    }

    /** One catalogue record in ISO 2709 with the given data fields, each tag then its subfield a or b value. */
    private static String marc(String... tagCodeValue) throws Exception {
        MarcFactory factory = MarcFactory.newInstance();
        Record record = factory.newRecord("00000nam a2200000 a 4500");
        // Arguments come in threes (tag, subfield code, value), and each triple makes one data
        // field with blank indicators.
        for (int i = 0; i < tagCodeValue.length; i += 3) {
            DataField field = factory.newDataField(tagCodeValue[i], ' ', ' ');
            field.addSubfield(factory.newSubfield(tagCodeValue[i + 1].charAt(0), tagCodeValue[i + 2]));
            record.addVariableField(field);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MarcStreamWriter writer = new MarcStreamWriter(out, "UTF-8");
        writer.write(record);
        writer.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void seed() throws Exception {
        // Volumes 10 to 13 map to catalogue records 1 to 4, so A1 and A2 share record 1. A3 and A4
        // have zero invoice cost, so their cost falls to the Actual Price and to the ordered copy
        // priced 10 USD at rate 80.
        resetDatabase(
                "insert into adm_co_material_type values (1, 'Book'), (2, 'CD')",
                "insert into acq_currency_conversion values (1, 'USD', 80)",
                "insert into acq_request_am_copy (accession_no, accession_library_id, price, currency_code) values ('A4', 1, 10, 'USD')",
                document(10, "A1", "GEN", 1, 100, custom("Physics", "15/02/2020", "Discount", "10%", "Ordered Price", "1,200")),
                document(10, "A2", "GEN", 1, 100, custom("Physics", "15/02/2020")),
                document(11, "A3", "REF", 2, 0, custom("Chemistry", "10/06/2020", "Actual Price", "1,250=50")),
                document(12, "A4", "GEN", 1, 0, custom("Chemistry", "01/04/2020")),
                document(13, "A5", "GEN", 2, 50, custom("Physics", "31/03/2020")),
                "insert into cataloguerecord values (1, 1), (2, 1), (3, 1), (4, 1)",
                "insert into cat_volume values (10, 1, 1), (11, 2, 1), (12, 3, 1), (13, 4, 1)");
        try (Connection con = connect(); PreparedStatement ps = con.prepareStatement("insert into searchable_cataloguerecord values (?, 1, ?)")) {
            ps.setInt(1, 1);
            ps.setString(2, marc("020", "a", "9780000000001", "100", "a", "Kumar, A.", "245", "a", "Physics for All",
                    "250", "a", "2nd ed.", "260", "b", "Sage"));
            ps.executeUpdate();
            ps.setInt(1, 2);
            ps.setString(2, marc("245", "a", "Chemistry Today"));
            ps.executeUpdate();
        }
    }

    /** Opens the screen with a financial year from 1 April, the date filter set as given, and runs Step 1. */
    private DepartmentWiseStatistcsReport step1(boolean dateFilter) throws Exception {
        DepartmentWiseStatistcsReport screen = open("Acquisitions", "Statistical reports", DepartmentWiseStatistcsReport.class);
        onEdt(() -> {
            List<JComboBox> combos = find(screen, JComboBox.class);
            // The first two combo boxes are the start day and month of the financial year.
            combos.get(0).setSelectedItem("1");
            combos.get(1).setSelectedItem("April");
            for (AbstractButton b : find(screen, AbstractButton.class)) {
                if ("Apply Date Filter".equals(b.getText())) {
                    b.setSelected(dateFilter);
                }
            }
            return null;
        });
        click(screen, "Step 1 : Generate data");
        until(() -> "Task complete".equals(find(screen, JProgressBar.class).get(0).getString()));
        return screen;
    }

    private void step2(DepartmentWiseStatistcsReport screen) throws Exception {
        onEdt(() -> {
            // The third text field takes the folder that Step 2 writes its files into.
            find(screen, JTextField.class).get(2).setText(folder.getRoot().getPath());
            return null;
        });
        click(screen, "Step 2  : Generate reports");
        assertEquals("Task complete", answerDialog(JOptionPane.OK_OPTION));
    }

    private List<String[]> file(String name) throws Exception {
        return readCsv(new File(folder.getRoot(), name));
    }

    private static String[] last(List<String[]> rows, int fromEnd) {
        return rows.get(rows.size() - fromEnd);
    }

    @Test
    public void step1ThenStep2WritesTheTwelveFiles() throws Exception {
        seed();
        DepartmentWiseStatistcsReport screen = step1(false);
        List<JTable> tables = find(screen, JTable.class);
        // Two departments, Chemistry and Physics, and two financial years are expected in the
        // tables after Step 1.
        assertEquals(2, tables.get(0).getRowCount());
        // With the year starting on 1 April, the copies invoiced in February and March fall in
        // 2019-2020 and those of April and June in 2020-2021.
        assertEquals("2019-2020", tables.get(1).getValueAt(0, 1));
        assertEquals("2020-2021", tables.get(1).getValueAt(1, 1));
        // a row that a user of another library generated counts in no file
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("insert into temp_dept_statistic_report values ('B1', 2, 'Physics', '2019-2020', 90, 500, 1, 'GEN')");
        }
        step2(screen);

        List<String[]> years = file("YearWise.csv");
        // 2019-2020 holds A1, A2 and A5, all Physics: records 1 and 4 give 2 titles and 3 copies,
        // and 100 + 100 + 50 = 250.
        assertArrayEquals(new String[]{"1", "2019-2020", "2", "3", "250"}, years.get(2));
        // 2020-2021 holds A3 at its Actual Price of 1250.5 and A4 at 10 USD times 80 = 800, giving
        // 2 titles, 2 copies and 2050.5.
        assertArrayEquals(new String[]{"2", "2020-2021", "2", "2", "2050.5"}, years.get(3));
        assertArrayEquals(new String[]{"", "Total", "4", "5", "2300.5"}, last(years, 2));
        assertArrayEquals(new String[]{"", "Unique Title Count", "4", "", ""}, last(years, 1));
        assertArrayEquals(new String[]{"", "Total", "4", "5", "2300.5"}, last(file("DepartmentWise.csv"), 2));
        List<String[]> materials = file("MaterialTypeWise.csv");
        // Book is A1, A2 and A4, on records 1 and 3, with three copies and 100 + 100 + 800 = 1000.
        // CD is A3 and A5, with 1250.5 + 50 = 1300.5.
        assertArrayEquals(new String[]{"1", "Book", "2", "3", "1000"}, materials.get(2));
        assertArrayEquals(new String[]{"2", "CD", "2", "2", "1300.5"}, materials.get(3));
        List<String[]> series = file("AccessionSeriesWise.csv");
        // GEN leaves out only the REF copy A3, so it has records 1, 3 and 4, four copies and 1050.
        assertArrayEquals(new String[]{"1", "GEN", "3", "4", "1050"}, series.get(2));
        assertArrayEquals(new String[]{"", "Total", "4", "5", "2300.5"}, last(series, 2));
        for (String name : new String[]{"MaterialTypeYearWise.csv", "DepartmentYearWise.csv", "DepartmentMaterialTypeWise.csv",
            "AccessionSeriesYearWise.csv", "DepartmentAccessionSeries.csv"}) {
            assertArrayEquals(name, new String[]{"", "Total", "", "4", "5", "2300.5"}, last(file(name), 1));
        }
        List<String[]> combined = file("DepatmentYearAndAccessionSeriesWise.csv");
        assertArrayEquals(new String[]{"2019-2020 (GEN)", "", "", "", ""}, combined.get(3));
        assertArrayEquals(new String[]{"", "Physics", "2", "3", "250.0"}, combined.get(4));

        List<String[]> detailed = file("DetailedReport.csv");
        assertEquals(7, detailed.size());
        // Discount and Ordered Price come from the custom fields, and the Ordered Price is
        // expected without its comma.
        assertArrayEquals(new String[]{"A1", "Physics", "Book", "GEN", "2019-2020", "15/02/2020", "100.0", "10%", "1200"}, detailed.get(2));
        // The Actual Price text is expected with its comma dropped, while the sums above count it
        // as 1250.5; a copy with no discount or ordered price gets blanks.
        assertArrayEquals(new String[]{"A3", "Chemistry", "CD", "REF", "2020-2021", "10/06/2020", "1250=50", "", ""}, detailed.get(4));
        List<String[]> titles = file("TitleWiseReport.csv");
        assertEquals(6, titles.size());
        // Title, author, publisher, edition and ISBN are expected from MARC fields 245, 100, 260
        // b, 250 and 020. They are followed by the copy count, the department and the accession
        // numbers joined by "; ".
        assertArrayEquals(new String[]{"Physics for All", "Kumar, A.", "Sage", "2nd ed.", "9780000000001", "2", "Physics", "A1; A2"}, titles.get(2));
        assertArrayEquals(new String[]{"Chemistry Today", "", "", "", "", "1", "Chemistry", "A3"}, titles.get(3));
    }

    @Test
    public void cancelWhileStep2ProcessesDocumentsLeavesStep2ForTheNextStep1() throws Exception {
        seed();
        DepartmentWiseStatistcsReport screen = step1(false);
        onEdt(() -> {
            find(screen, JTextField.class).get(2).setText(folder.getRoot().getPath());
            return null;
        });
        // Step 2 waits at the catalogue records, with its files open, until Cancel is pressed
        try (Connection lock = connect(); Statement st = lock.createStatement()) {
            lock.setAutoCommit(false);
            // In PostgreSQL, LOCK TABLE defaults to ACCESS EXCLUSIVE mode and is held until
            // commit, because auto-commit is off.
            st.execute("lock table cataloguerecord");
            click(screen, "Step 2  : Generate reports");
            until(() -> {
                // Any ungranted lock in the database is taken as Step 2 waiting on the locked
                // table.
                try (ResultSet rs = st.executeQuery("select count(*) from pg_locks where not granted")) {
                    return rs.next() && rs.getInt(1) > 0;
                }
            });
            click(screen, "Cancel");
            // Committing frees the table, so the waiting Step 2 query can go on after Cancel has
            // been pressed.
            lock.commit();
        }
        // the cancelled run ends with its button enabled, though hidden until the next Step 1
        AbstractButton generate = button(screen, "Step 2  : Generate reports");
        until(generate::isEnabled);

        // with no data kept, Step 1 builds it again without asking
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("delete from temp_dept_statistic_report");
        }
        click(screen, "Step 1 : Generate data");
        // Step 1 shows the Step 2 button again once its data is built, and the button is expected
        // to be still enabled from the cancelled run.
        until(generate::isVisible);
        assertTrue(generate.isEnabled());
    }

    @Test
    public void financialYearLabelAtAndAroundTheYearEnd() throws Exception {
        DepartmentWiseStatistcsReport screen = open("Acquisitions", "Statistical reports", DepartmentWiseStatistcsReport.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<String> labels = onEdt(() -> {
            find(screen, JComboBox.class).get(1).setSelectedItem("April");
            find(screen, JComboBox.class).get(0).setSelectedItem("1");
            List<String> found = new ArrayList<>();
            // The third and fourth combo boxes are expected to show the year end, the day before
            // the chosen start.
            found.add(find(screen, JComboBox.class).get(2).getSelectedItem() + " " + find(screen, JComboBox.class).get(3).getSelectedItem());
            // The last two days of March still belong to the year that began the April before, and
            // the first day of April starts the next.
            for (String date : new String[]{"2020-03-30", "2020-03-31", "2020-04-01"}) {
                found.add(screen.getFinancialYear(format.parse(date)));
            }
            return found;
        });
        assertEquals(List.of("31 March", "2019-2020", "2019-2020", "2020-2021"), labels);
    }

    @Test
    public void dateFilterKeepsBothEnds() throws Exception {
        DepartmentWiseStatistcsReport screen = open("Acquisitions", "Statistical reports", DepartmentWiseStatistcsReport.class);
        List<DateField> dates = find(screen, DateField.class);
        onEdt(() -> {
            // DateField's own getters parse the shown text in its MMM dd, yyyy form, so setText
            // alone changes the date they give.
            dates.get(0).setText("Jan 01, 2020");
            dates.get(1).setText("Jun 10, 2020");
            return null;
        });
        // Invoice dates use dd/MM/yyyy; the days just outside the range are refused and both end
        // days are kept.
        assertFalse(screen.considerItem(custom("Physics", "31/12/2019")));
        assertTrue(screen.considerItem(custom("Physics", "01/01/2020")));
        assertTrue(screen.considerItem(custom("Physics", "10/06/2020")));
        assertFalse(screen.considerItem(custom("Physics", "11/06/2020")));
    }

    @Test
    public void costFallsBackToActualPriceThenTheOrderedCopy() throws Exception {
        seed();
        DepartmentWiseStatistcsReport screen = open("Acquisitions", "Statistical reports", DepartmentWiseStatistcsReport.class);
        try (Connection con = connect()) {
            // A nonzero invoice cost is used as it is, and the Actual Price is ignored.
            assertEquals("100.0", screen.getCost(con, custom("Physics", "", "Actual Price", "7"), 100, "A1", "1"));
            // With zero invoice cost the Actual Price is used, and the text 1,250=50 is expected
            // to read as 1250.5.
            assertEquals("1250.5", screen.getCost(con, custom("Physics", "", "Actual Price", "1,250=50"), 0, "A3", "1"));
            // With neither, the ordered copy with accession A4 for library 1 is converted, so 10
            // USD at 80 gives 800.0.
            assertEquals("800.0", screen.getCost(con, custom("Physics", ""), 0, "A4", "1"));
        }
    }

    @Test
    public void untickedDepartmentLeavesTheFiles() throws Exception {
        seed();
        DepartmentWiseStatistcsReport screen = step1(false);
        JTable departments = find(screen, JTable.class).get(0);
        onEdt(() -> {
            // Chemistry is expected as the first department row, and setting false in column 0 is
            // expected to leave it out of Step 2.
            assertEquals("Chemistry", departments.getValueAt(0, 1));
            departments.setValueAt(false, 0, 0);
            return null;
        });
        step2(screen);
        List<String[]> rows = file("DepartmentWise.csv");
        // Only Physics remains: A1, A2 and A5 on records 1 and 4, giving 3 copies and 250.
        assertArrayEquals(new String[]{"1", "Physics", "2", "3", "250"}, rows.get(2));
        assertArrayEquals(new String[]{"", "Total", "2", "3", "250.0"}, last(rows, 2));
        for (String[] row : file("DetailedReport.csv")) {
            assertFalse(row[1].equals("Chemistry"));
        }
        // Two heading rows and the two Physics records remain; the Chemistry records 2 and 3 are
        // gone.
        assertEquals(4, file("TitleWiseReport.csv").size());
    }
}
