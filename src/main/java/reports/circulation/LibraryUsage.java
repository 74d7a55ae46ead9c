/*
 * Writes four CSV usage reports for the logged-in library over a chosen date range, one file per
 * grouping: patron category, department, course and sublocation. The Generate button starts a
 * SwingWorker that runs generateReport off the event thread. generateReport takes one connection
 * from the pool, lists the groups of each kind, runs four count queries per group (circulation,
 * reference use, visits, attachment access) and writes one row per group. The volatile process
 * flag is set true by Generate and false by Cancel or Close, and is read only between sections.
 * The progress bar advances by one as each file is finished.
 */
package reports.circulation;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import reports.utility.SimpleUtility;
import reports.utility.StaticValues;
import reports.utility.database.ConnectionPoolFactory;

/**
 * Internal frame whose form fields (the two date fields, the directory text field and the progress
 * bar) are read and updated directly by generateReport rather than passed in.
 */
public class LibraryUsage extends javax.swing.JInternalFrame {

    /**
     * Written on the event thread by the button handlers and read on the worker thread, hence
     * volatile. It is checked only before the department, course and sublocation sections, so the
     * patron category file is always written and a section already running always finishes.
     */
    volatile boolean process = true;

    /**
     * Creates new form LibraryUsage
     */
    public LibraryUsage() {
        initComponents();
        // Runs after initComponents, whose pack() has already sized the frame, so this fixed 618
        // by 306 size is the one that sticks.
        this.setSize(618, 306);
    }

    /**
     * Runs on the SwingWorker thread started by jButton2ActionPerformed. It writes fixed file
     * names into the directory typed in jTextField1, and a FileOutputStream opened without append
     * replaces any earlier file of the same name. Each row holds a serial number, the group name,
     * the four counts and their sum.
     */
    public void generateReport() {

        // One connection serves every query in all four sections. The finally block closes it
        // whether the run completes, is cancelled or fails.
        Connection con = ConnectionPoolFactory.getInstance().getConnectionPool().getConnection();
        try {
            //patron category wise
            CSVWriter writerPatronCategoryWsie = new CSVWriter(new OutputStreamWriter(new FileOutputStream(jTextField1.getText() + "/PatronCategoryWise.csv"), "UTF-8"));
            // The header order must match the indexes filled in data below: 0 is the serial, 1 the
            // name, 2 to 5 the four counts and 6 the total.
            String cols[] = {"S.No", "Name", "Circulation", "Reference usage", "Library Visits", "Digital Attachments Access", "Total"};
            writerPatronCategoryWsie.writeNext(cols);

            String libraryId = StaticValues.getInstance().getLoginLibraryId();
            // Both bounds are inclusive. Each timestamp is truncated to its day before the >= and
            // <= comparisons, so an event late in the afternoon of the toDate day becomes midnight
            // of that day and is still counted.
            String fromDate = SimpleUtility.getDatabaseFormattedDate(dateField1.getDate());
            String toDate = SimpleUtility.getDatabaseFormattedDate(dateField2.getDate());

            jProgressBar1.setStringPainted(true);
            jProgressBar1.setString("Generating Patron Category wise report");
            // There are four sections, one unit each. The value is set to 1, 2, 3 and 4 only after
            // the matching file has been closed.
            jProgressBar1.setMaximum(4);
            //get all patron category

            Statement stat = con.createStatement();
            // Groups come back in name order, so rows and serial numbers follow it. A group with
            // no usage in the range still gets a row of zeros.
            ResultSet rs = stat.executeQuery("select * from patron_category where library_id=" + libraryId + " order by patron_category_name");
            String data[];
            // Serial numbers restart at 1 in each file, since sno is reset before every section.
            int sno = 1;
            while (rs.next()) {
                // The id is spliced unquoted into every count query below, so its column value is
                // used as a literal in the SQL text.
                String id = rs.getString("patron_category_id");
                String name = rs.getString("patron_category_name");
                data = new String[7];

                //get circulation transactions
                Statement stat1 = con.createStatement();
                // Usage is credited to a category through the patron who made it. The join needs
                // both patron_id and the library id to match, and only patrons of the login
                // library whose patron_category_id equals this group's id are counted.
                ResultSet rs1 = stat1.executeQuery("select count(*) from cir_transaction a, patron b where "
                        + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                        + " and b.patron_category_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                        + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                // count(*) with no GROUP BY returns exactly one row, so the loop runs once and
                // takes that count. The 0 is only the starting value.
                int circulationTransactions = 0;
                while (rs1.next()) {
                    circulationTransactions = rs1.getInt(1);
                }
                rs1.close();
                // A separate Statement is used for the counts because re-executing stat would
                // close rs, the group list still being walked. Closing stat1 before it is replaced
                // keeps only one inner statement open at a time.
                stat1.close();

                //get reference usage
                stat1 = con.createStatement();
                rs1 = stat1.executeQuery("select count(*) from ref_material_transaction a, patron b where "
                        + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                        + " and b.patron_category_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                        + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                int referenceUsage = 0;
                while (rs1.next()) {
                    referenceUsage = rs1.getInt(1);
                }
                rs1.close();
                stat1.close();

                //get library visits
                stat1 = con.createStatement();
                // Visits are joined on visitor_log.library_id, not on a patron_library_id column,
                // and are dated by in_time, the entry time.
                rs1 = stat1.executeQuery("select count(*) from visitor_log a, patron b where "
                        + " a.patron_id=b.patron_id and a.library_id=b.library_id and b.library_id=" + libraryId + " "
                        + " and b.patron_category_id=" + id + " and date_trunc('day',a.in_time)>='" + fromDate + "' "
                        + "  and date_trunc('day',a.in_time)<='" + toDate + "'");
                int libraryVisits = 0;
                while (rs1.next()) {
                    libraryVisits = rs1.getInt(1);
                }
                rs1.close();
                stat1.close();

                //get digital attachment access
                stat1 = con.createStatement();
                // Attachment access is dated by access_timestamp rather than ta_date. The same day
                // truncation makes the range inclusive.
                rs1 = stat1.executeQuery("select count(*) from da_attachment_access a, patron b where "
                        + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                        + " and b.patron_category_id=" + id + " and date_trunc('day',a.access_timestamp)>='" + fromDate + "' "
                        + "  and date_trunc('day',a.access_timestamp)<='" + toDate + "'");
                int onlineClicks = 0;
                while (rs1.next()) {
                    onlineClicks = rs1.getInt(1);
                }
                rs1.close();
                stat1.close();

                // sno is incremented right after use, so the first group in name order gets 1, the
                // second 2, and so on.
                data[0] = sno + "";
                sno++;
                data[1] = name;
                data[2] = circulationTransactions + "";
                data[3] = referenceUsage + "";
                data[4] = libraryVisits + "";
                data[5] = onlineClicks + "";
                // Java evaluates + left to right, so the four ints are added before the string
                // conversion. For example, 5, 2, 10 and 3 give "20". If the empty string came
                // first, the digits would be joined as "52103" instead.
                data[6] = circulationTransactions + referenceUsage + libraryVisits + onlineClicks + "";
                writerPatronCategoryWsie.writeNext(data);

            }
            rs.close();
            stat.close();

            // The file is flushed and closed before the bar moves to 1, so the step count matches
            // the files fully written to disk.
            writerPatronCategoryWsie.flush();
            writerPatronCategoryWsie.close();

            jProgressBar1.setValue(1);

            // This is the first point where a cancel takes effect. Clicking Cancel during the
            // patron category section stops the run here, and only PatronCategoryWise.csv is
            // produced.
            if (process) {

                //department wise
                CSVWriter writerDepartmentWsie = new CSVWriter(new OutputStreamWriter(new FileOutputStream(jTextField1.getText() + "/DepartmentWise.csv"), "UTF-8"));
                String cols1[] = {"S.No", "Name", "Circulation", "Reference usage", "Library Visits", "Digital Attachments Access", "Total"};
                writerDepartmentWsie.writeNext(cols1);

                jProgressBar1.setString("Generating Department wise report");
                //get all departments

                stat = con.createStatement();
                // Same layout as the patron category section, but the groups are departments and
                // each count filters patrons by b.dept_id.
                rs = stat.executeQuery("select * from dept where library_id=" + libraryId + " order by dept_name");
                sno = 1;
                while (rs.next()) {
                    String id = rs.getString("dept_id");
                    String name = rs.getString("dept_name");
                    data = new String[7];

                    //get circulation transactions
                    Statement stat1 = con.createStatement();
                    // Identical to the category circulation count except for the b.dept_id
                    // condition. A patron counts toward exactly the department whose id matches.
                    ResultSet rs1 = stat1.executeQuery("select count(*) from cir_transaction a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.dept_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                    int circulationTransactions = 0;
                    while (rs1.next()) {
                        circulationTransactions = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get reference usage
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from ref_material_transaction a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.dept_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                    int referenceUsage = 0;
                    while (rs1.next()) {
                        referenceUsage = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get library visits
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from visitor_log a, patron b where "
                            + " a.patron_id=b.patron_id and a.library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.dept_id=" + id + " and date_trunc('day',a.in_time)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.in_time)<='" + toDate + "'");
                    int libraryVisits = 0;
                    while (rs1.next()) {
                        libraryVisits = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get digital attachment access
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from da_attachment_access a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.dept_id=" + id + " and date_trunc('day',a.access_timestamp)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.access_timestamp)<='" + toDate + "'");
                    int onlineClicks = 0;
                    while (rs1.next()) {
                        onlineClicks = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    data[0] = sno + "";
                    sno++;
                    data[1] = name;
                    data[2] = circulationTransactions + "";
                    data[3] = referenceUsage + "";
                    data[4] = libraryVisits + "";
                    data[5] = onlineClicks + "";
                    data[6] = circulationTransactions + referenceUsage + libraryVisits + onlineClicks + "";
                    writerDepartmentWsie.writeNext(data);

                }
                rs.close();
                stat.close();

                writerDepartmentWsie.flush();
                writerDepartmentWsie.close();
                // Reached only if the department section ran. A cancel before it leaves the bar at
                // 1.
                jProgressBar1.setValue(2);
            }
            if (process) {

                //course wise
                CSVWriter writerCourseWsie = new CSVWriter(new OutputStreamWriter(new FileOutputStream(jTextField1.getText() + "/CourseWise.csv"), "UTF-8"));
                String cols2[] = {"S.No", "Name", "Circulation", "Reference usage", "Library Visits", "Digital Attachments Access", "Total"};
                writerCourseWsie.writeNext(cols2);

                jProgressBar1.setString("Generating Course wise report");
                //get all courses
                stat = con.createStatement();
                // Course section: the same four counts, with patrons filtered by b.course_id.
                rs = stat.executeQuery("select * from course where library_id=" + libraryId + " order by course_name");
                sno = 1;
                while (rs.next()) {
                    String id = rs.getString("course_id");
                    String name = rs.getString("course_name");
                    data = new String[7];

                    //get circulation transactions
                    Statement stat1 = con.createStatement();
                    // Differs from the other circulation counts only in the b.course_id condition.
                    ResultSet rs1 = stat1.executeQuery("select count(*) from cir_transaction a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.course_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                    int circulationTransactions = 0;
                    while (rs1.next()) {
                        circulationTransactions = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get reference usage
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from ref_material_transaction a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.course_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                    int referenceUsage = 0;
                    while (rs1.next()) {
                        referenceUsage = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get library visits
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from visitor_log a, patron b where "
                            + " a.patron_id=b.patron_id and a.library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.course_id=" + id + " and date_trunc('day',a.in_time)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.in_time)<='" + toDate + "'");
                    int libraryVisits = 0;
                    while (rs1.next()) {
                        libraryVisits = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get digital attachment access
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from da_attachment_access a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.course_id=" + id + " and date_trunc('day',a.access_timestamp)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.access_timestamp)<='" + toDate + "'");
                    int onlineClicks = 0;
                    while (rs1.next()) {
                        onlineClicks = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    data[0] = sno + "";
                    sno++;
                    data[1] = name;
                    data[2] = circulationTransactions + "";
                    data[3] = referenceUsage + "";
                    data[4] = libraryVisits + "";
                    data[5] = onlineClicks + "";
                    data[6] = circulationTransactions + referenceUsage + libraryVisits + onlineClicks + "";
                    writerCourseWsie.writeNext(data);

                }
                rs.close();
                stat.close();

                writerCourseWsie.flush();
                writerCourseWsie.close();
                // Set only when the course section ran.
                jProgressBar1.setValue(3);
            }
            if (process) {

                //sublocation wise
                CSVWriter writerSubLocationWsie = new CSVWriter(new OutputStreamWriter(new FileOutputStream(jTextField1.getText() + "/SubLocationWise.csv"), "UTF-8"));
                String cols3[] = {"S.No", "Name", "Circulation", "Reference usage", "Library Visits", "Digital Attachments Access", "Total"};
                writerSubLocationWsie.writeNext(cols3);

                jProgressBar1.setString("Generating Sub Location wise report");
                //get all sub locations

                stat = con.createStatement();
                // The sublocation table uses generic id and sublocation columns as key and name.
                // The key is matched against patron.sub_location_id in the counts below.
                rs = stat.executeQuery("select * from catalogue_sublocation where library_id=" + libraryId + " order by sublocation");
                sno = 1;
                while (rs.next()) {
                    String id = rs.getString("id");
                    String name = rs.getString("sublocation");
                    data = new String[7];

                    //get circulation transactions
                    Statement stat1 = con.createStatement();
                    // Sublocation is taken from the patron row (b.sub_location_id), not from the
                    // item involved in the transaction.
                    ResultSet rs1 = stat1.executeQuery("select count(*) from cir_transaction a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.sub_location_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                    int circulationTransactions = 0;
                    while (rs1.next()) {
                        circulationTransactions = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get reference usage
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from ref_material_transaction a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.sub_location_id=" + id + " and date_trunc('day',a.ta_date)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.ta_date)<='" + toDate + "'");
                    int referenceUsage = 0;
                    while (rs1.next()) {
                        referenceUsage = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get library visits
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from visitor_log a, patron b where "
                            + " a.patron_id=b.patron_id and a.library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.sub_location_id=" + id + " and date_trunc('day',a.in_time)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.in_time)<='" + toDate + "'");
                    int libraryVisits = 0;
                    while (rs1.next()) {
                        libraryVisits = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    //get digital attachment access
                    stat1 = con.createStatement();
                    rs1 = stat1.executeQuery("select count(*) from da_attachment_access a, patron b where "
                            + " a.patron_id=b.patron_id and a.patron_library_id=b.library_id and b.library_id=" + libraryId + " "
                            + " and b.sub_location_id=" + id + " and date_trunc('day',a.access_timestamp)>='" + fromDate + "' "
                            + "  and date_trunc('day',a.access_timestamp)<='" + toDate + "'");
                    int onlineClicks = 0;
                    while (rs1.next()) {
                        onlineClicks = rs1.getInt(1);
                    }
                    rs1.close();
                    stat1.close();

                    data[0] = sno + "";
                    sno++;
                    data[1] = name;
                    data[2] = circulationTransactions + "";
                    data[3] = referenceUsage + "";
                    data[4] = libraryVisits + "";
                    data[5] = onlineClicks + "";
                    data[6] = circulationTransactions + referenceUsage + libraryVisits + onlineClicks + "";
                    writerSubLocationWsie.writeNext(data);
                }
                rs.close();
                stat.close();

                writerSubLocationWsie.flush();
                writerSubLocationWsie.close();
                // The bar reaches 4 only when all four sections ran without a cancel.
                jProgressBar1.setValue(4);
            }
            // Set whenever no exception occurred, including runs where a cancel skipped later
            // sections. After a cancel the bar reads "Completed" with a value below 4.
            jProgressBar1.setString("Completed");
        } catch (Exception e) {
            // Any exception ends the whole run, so the remaining sections are skipped and the user
            // is told. Files already closed stay on disk, and the progress bar keeps the last
            // value it was set to.
            e.printStackTrace();
            // The dialog is parented to this frame and shows the exception message under a fixed
            // sentence. The stack trace goes to standard error.
            JOptionPane.showMessageDialog(this, "The reports could not be generated. \n " + e.getMessage(), "check", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                // Any exception thrown by close is ignored, so it can never replace the outcome of
                // the run or show a second dialog.
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds four panels stacked top to bottom: the date range, the output directory with its
        // chooser button, the progress bar, and the Generate, Cancel and Close buttons.
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        // dateField1 holds the start of the range and dateField2 the end, as read by
        // generateReport.
        dateField1 = new tools.DateField();
        jLabel2 = new javax.swing.JLabel();
        dateField2 = new tools.DateField();
        jPanel2 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jProgressBar1 = new javax.swing.JProgressBar();
        jPanel4 = new javax.swing.JPanel();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Library Usage Statistics");
        // With BoxLayout on PAGE_AXIS, the panels appear in the order they are added below.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.PAGE_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("From");
        // A default GridBagConstraints uses relative placement, so each component goes into the
        // next cell of a single row, left to right.
        jPanel1.add(jLabel1, new java.awt.GridBagConstraints());
        jPanel1.add(dateField1, new java.awt.GridBagConstraints());

        jLabel2.setText("To");
        jPanel1.add(jLabel2, new java.awt.GridBagConstraints());
        jPanel1.add(dateField2, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel1);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        jLabel3.setText("Directory to generate reports");
        jPanel2.add(jLabel3, new java.awt.GridBagConstraints());

        // Twenty columns only sets the preferred width. The typed path is not length-limited, and
        // generateReport appends "/" and a file name to it as is.
        jTextField1.setColumns(20);
        jPanel2.add(jTextField1, new java.awt.GridBagConstraints());

        jButton1.setText("...");
        // The "..." button opens the directory chooser in jButton1ActionPerformed.
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton1, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel2);

        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel3.setLayout(new java.awt.GridBagLayout());

        // The preferred width keeps the bar wide enough to show its status text, which
        // setStringPainted turns on in generateReport.
        jProgressBar1.setPreferredSize(new java.awt.Dimension(350, 20));
        jPanel3.add(jProgressBar1, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel3);

        jPanel4.setLayout(new java.awt.GridBagLayout());

        jButton2.setText("Generate Report");
        // Generate starts the background run.
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel4.add(jButton2, new java.awt.GridBagConstraints());

        jButton3.setText("Cancel");
        // Cancel only clears the flag, as jButton3ActionPerformed shows.
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel4.add(jButton3, new java.awt.GridBagConstraints());

        jButton4.setText("Close");
        // Close clears the flag and hides the frame.
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        jPanel4.add(jButton4, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel4);

        // pack sizes the frame to its preferred layout, but the constructor resizes it right
        // afterwards.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Reset on each run, so a Cancel from an earlier run does not make this one skip sections.
        process = true;
        // The report runs in doInBackground on a worker thread, which leaves the event thread free
        // to handle a Cancel click while queries run. The result is unused, so null is returned.
        SwingWorker sw = new SwingWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                generateReport();
                return null;
            }
        };
        // execute schedules the worker and returns at once. The handler does not wait for the
        // reports to finish.
        sw.execute();
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        JFileChooser jfc = new JFileChooser();
        try {
            // With DIRECTORIES_ONLY, only folders can be picked, which matches generateReport's
            // use of the text as a directory prefix.
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // A null parent means the dialog is not tied to this internal frame's window.
            int selection = jfc.showOpenDialog(null);
            if (selection == JFileChooser.APPROVE_OPTION) {
                // The text field is changed only when the user approves. Cancelling the chooser
                // keeps whatever path was there before.
                jTextField1.setText(jfc.getSelectedFile().getAbsolutePath());
            }
        } catch (Exception e) {
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        // The flag is only a request. A running section finishes and its file is written, and only
        // the sections after it are skipped.
        process = false;
    }//GEN-LAST:event_jButton3ActionPerformed

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        // Clearing the flag first makes a run in progress stop at its next section boundary, even
        // though the frame is no longer visible.
        process = false;
        // The frame is hidden, not disposed, so its field values remain if it is shown again.
        this.setVisible(false);
    }//GEN-LAST:event_jButton4ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private tools.DateField dateField1;
    private tools.DateField dateField2;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JProgressBar jProgressBar1;
    /**
     * Holds the output directory, either typed in or filled in by the chooser. generateReport
     * reads it once per section when opening that section's file.
     */
    private javax.swing.JTextField jTextField1;
    // End of variables declaration//GEN-END:variables
}
