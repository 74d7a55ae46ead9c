/*
 * Builds acquisition statistics for the logged-in library in two steps. Step 1 turns each document
 * row into a department, financial-year, cost and material-type row in temp_dept_statistic_report,
 * then lists the distinct values in four check-box tables. Step 2 reads the ticked values and
 * writes a set of CSV reports into the chosen folder. Both steps run on SwingWorker threads, each
 * with its own pooled connection that is closed in a finally block. The year label comes from the
 * financial-year combos, so both steps need the same setting. Cancel sets the volatile flag, which
 * the row loops of both workers check so they can return early.
 */
package reports.acquisitions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import newgenlib.marccomponent.conversion.Converter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import reports.utility.CSVWriter;
import reports.utility.NGLPreferences;
import reports.utility.SimpleUtility;
import reports.utility.StaticValues;
import reports.utility.Utility;
import reports.utility.database.ConnectionPoolFactory;

/**
 * An internal frame whose four table models, one per report dimension, are filled by the Step 1
 * worker and read by the Step 2 worker. The models are fields so that the workers, the select-all
 * handlers and Cancel all act on the same rows.
 */
public class DepartmentWiseStatistcsReport extends JInternalFrame {

    private File selectedFile;
    /**
     * Department list model. Column 0 is a Boolean tick and column 1 is the department text. Step
     * 2 places the column 1 text of ticked rows into SQL IN lists and into the contains() checks
     * that filter report rows.
     */
    private DefaultTableModel departmentdtm = null;
    /**
     * Year list model. Column 1 holds financial-year labels such as 2020-2021, or Not defined,
     * exactly as getYearString produced them during Step 1.
     */
    private DefaultTableModel yearsdtm = null;
    /**
     * Material type list model with a third, hidden column holding material_type_id. Step 2 uses
     * the id for SQL and for the detailed-report check, and uses the name only to match report
     * rows that carry names.
     */
    private DefaultTableModel materialtypedtm = null;
    /**
     * Accession series list model. Column 1 holds the accession_series text stored in the temp
     * table, and Step 2 compares it by exact string equality.
     */
    private DefaultTableModel accseriesdtm = null;
    /**
     * Written on the Swing thread, true by Cancel and false by Step 1, and read by worker threads
     * inside their row loops. Declaring it volatile makes each write visible to a running worker
     * without locking.
     */
    volatile boolean flag = false;
    /**
     * Creates new form DepartmentWiseStatistcsReport
     */
    public DepartmentWiseStatistcsReport() {
        // Builds the generated components first, because every later line in the constructor
        // replaces, sizes or sets something created there.
        initComponents();

        // Column 0 has an empty heading because it holds only the tick box. The name column
        // follows it.
        String[] arr = {"", "Department name"};
        String[] arr1 = {"", "Year"};
        // The third heading, matid, names the column that is hidden further down by forcing its
        // widths to zero.
        String[] arr2 = {"", "Material type","matid"};
        String[] arr3 = {"", "Accession Series"};

        // Only column 0 is editable, so a user can tick or untick a row but cannot change the
        // value that Step 2 sends to SQL. The same override is repeated for the other three
        // models.
        departmentdtm = new DefaultTableModel(arr, 0) {

            @Override
            public boolean isCellEditable(int row, int column) // column index 0 is editable
            {
                if (column == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Taking the class from row 0 makes JTable draw the Boolean in column 0 as a check
                // box and the strings as plain text. Because it reads row 0, it depends on at
                // least one row being present whenever the table asks.
                return getValueAt(0, columnIndex).getClass();
            }
        };

        yearsdtm = new DefaultTableModel(arr1, 0) {

            @Override
            public boolean isCellEditable(int row, int column) // column index 0 is editable
            {
                if (column == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return getValueAt(0, columnIndex).getClass();
            }
        };

        // Rows of this model are {Boolean, name, id}, matching the three headers in arr2. The
        // generation worker adds them in that order.
        materialtypedtm = new DefaultTableModel(arr2, 0) {

            @Override
            public boolean isCellEditable(int row, int column) // column index 0 is editable
            {
                if (column == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return getValueAt(0, columnIndex).getClass();
            }
        };

        accseriesdtm = new DefaultTableModel(arr3, 0) {

            @Override
            public boolean isCellEditable(int row, int column) // column index 0 is editable
            {
                if (column == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return getValueAt(0, columnIndex).getClass();
            }
        };

        // Swaps the placeholder four-column models created in initComponents for the real ones.
        // The column widths below must be set after this, because setModel recreates the table's
        // columns from the new model.
        jTable1.setModel(departmentdtm);
        jTable2.setModel(yearsdtm);
        jTable3.setModel(materialtypedtm);
        jTable4.setModel(accseriesdtm);

        // A 15-pixel first column keeps the tick narrow next to the wide name column. Each of the
        // four tables gets the same layout.
        jTable1.getColumnModel().getColumn(0).setPreferredWidth(15);
        jTable1.getColumnModel().getColumn(1).setPreferredWidth(350);

        jTable2.getColumnModel().getColumn(0).setPreferredWidth(15);
        jTable2.getColumnModel().getColumn(1).setPreferredWidth(350);

        jTable3.getColumnModel().getColumn(0).setPreferredWidth(15);
        jTable3.getColumnModel().getColumn(1).setPreferredWidth(370);
        
        jTable4.getColumnModel().getColumn(0).setPreferredWidth(15);
        jTable4.getColumnModel().getColumn(1).setPreferredWidth(370);
        
        // Setting the maximum, minimum and preferred widths all to zero hides the id column from
        // view. The id stays in the model, where Step 2 reads it with getValueAt(i, 2).
        jTable3.getColumnModel().getColumn(2).setMaxWidth(0);
        jTable3.getColumnModel().getColumn(2).setMinWidth(0);
        jTable3.getColumnModel().getColumn(2).setPreferredWidth(0);

        // A stored value that cannot be parsed, or a month index out of range, throws here and is
        // ignored. The combos then keep the default start of 1 January with its end of 31
        // December.
        try {
            // Restores the financial-year start saved by the last Step 2 run. Both keys default to
            // an empty string, which skips the restore below.
            String date = NGLPreferences.getUserRoot().get("Reports.FinancialYear.StartDate", "");
            String monthIndex = NGLPreferences.getUserRoot().get("Reports.FinancialYear.StartMonth", "");
            if (!date.equals("")) {
                // Changing the selection fires the combo's action listener, which recomputes the
                // disabled end day and month from the restored start.
                jComboBox1.setSelectedItem(date);
            }
            if (!monthIndex.equals("")) {
                // The stored value is the zero-based month index written by Step 2, so "3" selects
                // April and, through the listener, sets the end to 31 March.
                jComboBox2.setSelectedIndex(Integer.parseInt(monthIndex));
            }
        } catch (Exception ex) {
        }

        // bnGenerate stays hidden until a Step 1 run finishes, so reports can only be produced
        // after the four selection lists have been filled.
        this.setSize(636, 380);
        bnGenerate.setVisible(false);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel5 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox<>();
        jComboBox2 = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        jComboBox3 = new javax.swing.JComboBox<>();
        jComboBox4 = new javax.swing.JComboBox<>();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        // Date fields for the From–To range. considerItem reads them through getValueAsDate() when
        // the date filter is ticked.
        tfFrom = new tools.DateField();
        jLabel2 = new javax.swing.JLabel();
        tfTo = new tools.DateField();
        jCheckBox5 = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jButton2 = new javax.swing.JButton();
        jPanel11 = new javax.swing.JPanel();
        jProgressBar1 = new javax.swing.JProgressBar();
        jPanel6 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jPanel12 = new javax.swing.JPanel();
        jCheckBox1 = new javax.swing.JCheckBox();
        jPanel13 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTable2 = new javax.swing.JTable();
        jPanel14 = new javax.swing.JPanel();
        jCheckBox2 = new javax.swing.JCheckBox();
        jPanel15 = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTable3 = new javax.swing.JTable();
        jPanel16 = new javax.swing.JPanel();
        jCheckBox3 = new javax.swing.JCheckBox();
        jPanel17 = new javax.swing.JPanel();
        jPanel18 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable4 = new javax.swing.JTable();
        jPanel19 = new javax.swing.JPanel();
        jCheckBox4 = new javax.swing.JCheckBox();
        jPanel4 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jPanel20 = new javax.swing.JPanel();
        jProgressBar2 = new javax.swing.JProgressBar();
        jPanel1 = new javax.swing.JPanel();
        bnGenerate = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        bnClose = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Statistical reports");
        // A vertical BoxLayout stacks the panels in the order they are added below: financial
        // year, date range, Step 1, progress, lists, folder, progress and buttons.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Financial Year Settings"));
        jPanel5.setLayout(new java.awt.GridBagLayout());

        jLabel4.setText("Starts");
        jPanel5.add(jLabel4, new java.awt.GridBagConstraints());

        // The start-day choices are plain strings, which is why the constructor restores the saved
        // day with setSelectedItem on its text.
        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" }));
        jComboBox1.setPreferredSize(new java.awt.Dimension(50, 24));
        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox1ActionPerformed(evt);
            }
        });
        jPanel5.add(jComboBox1, new java.awt.GridBagConstraints());

        // The index of this month list goes straight into Calendar.MONTH, which is zero-based like
        // the list, so index 0 is January.
        jComboBox2.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" }));
        jComboBox2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox2ActionPerformed(evt);
            }
        });
        jPanel5.add(jComboBox2, new java.awt.GridBagConstraints());

        jLabel5.setText("Ends");
        jPanel5.add(jLabel5, new java.awt.GridBagConstraints());

        jComboBox3.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" }));
        // Index 30 is "31". Together with index 11 (December) below, this gives the end that
        // matches the default 1 January start before any listener has run.
        jComboBox3.setSelectedIndex(30);
        // The end combos are disabled because the start listeners derive them. getFinancialYear
        // reads only these two end combos, never the start pair.
        jComboBox3.setEnabled(false);
        jComboBox3.setPreferredSize(new java.awt.Dimension(50, 24));
        jPanel5.add(jComboBox3, new java.awt.GridBagConstraints());

        jComboBox4.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" }));
        jComboBox4.setSelectedIndex(11);
        jComboBox4.setEnabled(false);
        jPanel5.add(jComboBox4, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel5);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("From");
        jPanel2.add(jLabel1, new java.awt.GridBagConstraints());

        jPanel2.add(tfFrom, new java.awt.GridBagConstraints());

        jLabel2.setText("To");
        jPanel2.add(jLabel2, new java.awt.GridBagConstraints());

        jPanel2.add(tfTo, new java.awt.GridBagConstraints());

        // The date filter is on by default, so Step 1 leaves out copies whose invoice date lies
        // outside From–To unless the box is unticked before the run.
        jCheckBox5.setSelected(true);
        jCheckBox5.setText("Apply Date Filter");
        jPanel2.add(jCheckBox5, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel2);

        jPanel3.setLayout(new java.awt.GridBagLayout());

        jButton2.setText("Step 1 : Generate data");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanel3.add(jButton2, gridBagConstraints);

        getContentPane().add(jPanel3);

        jProgressBar1.setPreferredSize(new java.awt.Dimension(448, 18));
        jPanel11.add(jProgressBar1);

        getContentPane().add(jPanel11);

        // With one row set, GridLayout adds a column for each component, so the four list panels
        // sit side by side in equal widths.
        jPanel6.setLayout(new java.awt.GridLayout(1, 3));

        jPanel7.setLayout(new java.awt.BorderLayout());

        jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder("Departments"));
        jPanel8.setLayout(new java.awt.BorderLayout());

        // A placeholder model; the constructor replaces it with departmentdtm before the frame is
        // shown.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane2.setViewportView(jTable1);

        jPanel8.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jPanel7.add(jPanel8, java.awt.BorderLayout.CENTER);

        jPanel12.setLayout(new java.awt.BorderLayout());

        // Toggles the tick on every row of the department list.
        jCheckBox1.setText("Select/UnSelect All");
        jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });
        jPanel12.add(jCheckBox1, java.awt.BorderLayout.PAGE_START);

        jPanel7.add(jPanel12, java.awt.BorderLayout.PAGE_START);

        jPanel6.add(jPanel7);

        jPanel13.setLayout(new java.awt.BorderLayout());

        jPanel9.setBorder(javax.swing.BorderFactory.createTitledBorder("Years"));
        jPanel9.setLayout(new java.awt.BorderLayout());

        jTable2.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane3.setViewportView(jTable2);

        jPanel9.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jPanel13.add(jPanel9, java.awt.BorderLayout.CENTER);

        jPanel14.setLayout(new java.awt.BorderLayout());

        jCheckBox2.setText("Select/UnSelect All");
        jCheckBox2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox2ActionPerformed(evt);
            }
        });
        jPanel14.add(jCheckBox2, java.awt.BorderLayout.CENTER);

        jPanel13.add(jPanel14, java.awt.BorderLayout.PAGE_START);

        jPanel6.add(jPanel13);

        jPanel15.setLayout(new java.awt.BorderLayout());

        jPanel10.setBorder(javax.swing.BorderFactory.createTitledBorder("Material type"));
        jPanel10.setLayout(new java.awt.BorderLayout());

        jTable3.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane4.setViewportView(jTable3);

        jPanel10.add(jScrollPane4, java.awt.BorderLayout.CENTER);

        jPanel15.add(jPanel10, java.awt.BorderLayout.CENTER);

        jPanel16.setLayout(new java.awt.BorderLayout());

        jCheckBox3.setText("Select/UnSelect All");
        jCheckBox3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox3ActionPerformed(evt);
            }
        });
        jPanel16.add(jCheckBox3, java.awt.BorderLayout.CENTER);

        jPanel15.add(jPanel16, java.awt.BorderLayout.PAGE_START);

        jPanel6.add(jPanel15);

        jPanel17.setLayout(new java.awt.BorderLayout());

        jPanel18.setBorder(javax.swing.BorderFactory.createTitledBorder("Accession Series"));
        jPanel18.setLayout(new java.awt.BorderLayout());

        jTable4.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(jTable4);

        jPanel18.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel17.add(jPanel18, java.awt.BorderLayout.CENTER);

        jPanel19.setLayout(new java.awt.BorderLayout());

        jCheckBox4.setText("Select/UnSelect All");
        jCheckBox4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox4ActionPerformed(evt);
            }
        });
        jPanel19.add(jCheckBox4, java.awt.BorderLayout.CENTER);

        jPanel17.add(jPanel19, java.awt.BorderLayout.PAGE_START);

        jPanel6.add(jPanel17);

        getContentPane().add(jPanel6);

        jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel4.setLayout(new java.awt.GridBagLayout());

        // The text field beside this label holds the output folder that Step 2 writes into.
        jLabel3.setText("Generate reports to folder");
        jPanel4.add(jLabel3, new java.awt.GridBagConstraints());

        jTextField1.setColumns(15);
        jPanel4.add(jTextField1, new java.awt.GridBagConstraints());

        jButton1.setText("...");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel4.add(jButton1, new java.awt.GridBagConstraints());

        getContentPane().add(jPanel4);

        // This lower bar shows Step 2 progress, while jProgressBar1 above it shows Step 1
        // progress.
        jProgressBar2.setPreferredSize(new java.awt.Dimension(448, 18));
        jPanel20.add(jProgressBar2);

        getContentPane().add(jPanel20);

        bnGenerate.setMnemonic('g');
        // Hidden by the constructor and by Cancel, and shown when a Step 1 run completes.
        bnGenerate.setText("Step 2  : Generate reports");
        bnGenerate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bnGenerateActionPerformed(evt);
            }
        });
        jPanel1.add(bnGenerate);

        jButton3.setMnemonic('C');
        jButton3.setText("Cancel");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton3);

        bnClose.setMnemonic('e');
        bnClose.setText("Close");
        bnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bnCloseActionPerformed(evt);
            }
        });
        jPanel1.add(bnClose);

        getContentPane().add(jPanel1);

        // pack() sizes the frame once here, and the constructor then overrides that size with
        // setSize.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Lets the user pick an output folder, starting in the user's home directory. A dismissed
     * dialog or an empty selection returns early and leaves the folder field unchanged.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed

        JFileChooser jfc = new javax.swing.JFileChooser(new File(System.getProperty("user.home")));

        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        jfc.setAcceptAllFileFilterUsed(false);

        if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || jfc.getSelectedFile() == null) {
            return;
        }

        String mkfolder = jfc.getSelectedFile().toString();

        // mkdirs creates the folder and any missing parents, so that the FileOutputStreams in Step
        // 2 can open files inside it. An existing folder is left as it is.
        new File(mkfolder).mkdirs();

        // Step 2 joins this text with "/" and a fixed file name for every report it writes.
        jTextField1.setText(mkfolder);

        jfc.cancelSelection();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void bnGenerateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bnGenerateActionPerformed

        // Requires a non-empty folder path. The check is on the text only; a missing folder
        // surfaces later as an exception from FileOutputStream in the worker.
        if (jTextField1.getText() != null && !jTextField1.getText().equals("")) {
            // Starts the report worker and returns at once, so the preference writes below happen
            // while the worker is still running.
            generateYearWiseReport();
            // Saves the start day text and the start month index, so that the constructor can
            // restore them the next time the frame is built.
            NGLPreferences.getUserRoot().put("Reports.FinancialYear.StartDate", jComboBox1.getSelectedItem().toString());
            NGLPreferences.getUserRoot().put("Reports.FinancialYear.StartMonth", jComboBox2.getSelectedIndex() + "");
        } else {
            JOptionPane.showMessageDialog(null, "Please select a file to generate the report");
        }

    }//GEN-LAST:event_bnGenerateActionPerformed

    /**
     * Derives the financial-year end as the day before the chosen start. For example, day 1 with
     * month index 3 (April) gives 31 March, so jComboBox3 shows "31" and jComboBox4 moves to index
     * 2.
     */
    private void jComboBox1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBox1ActionPerformed

        String day = jComboBox1.getSelectedItem().toString();

        int month = jComboBox2.getSelectedIndex();

        // The calendar starts at today's date, so the current year decides the month lengths.
        // Setting DATE and MONTH and then adding -1 lets Calendar roll back across a month or year
        // boundary: 1 January gives 31 December.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.DATE, Integer.parseInt(day));

        cal.set(Calendar.MONTH, month);

        cal.add(Calendar.DATE, -1);

        // The combo holds strings, so the day number is converted with String.valueOf to match an
        // existing item.
        jComboBox3.setSelectedItem(String.valueOf(cal.get(Calendar.DATE)));

        jComboBox4.setSelectedIndex(cal.get(Calendar.MONTH));

    }//GEN-LAST:event_jComboBox1ActionPerformed

    /**
     * Runs the same computation as the start-day handler, triggered when the start month changes.
     */
    private void jComboBox2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBox2ActionPerformed

        String day = jComboBox1.getSelectedItem().toString();

        int month = jComboBox2.getSelectedIndex();

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.DATE, Integer.parseInt(day));

        cal.set(Calendar.MONTH, month);

        cal.add(Calendar.DATE, -1);

        jComboBox3.setSelectedItem(String.valueOf(cal.get(Calendar.DATE)));

        jComboBox4.setSelectedIndex(cal.get(Calendar.MONTH));

    }//GEN-LAST:event_jComboBox2ActionPerformed

    private void bnCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bnCloseActionPerformed

        // Only hides the frame. Its models, selections and folder text remain in place for when it
        // is shown again.
        setVisible(false);

    }//GEN-LAST:event_bnCloseActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed

        // Clears the four lists and the select-all boxes before the worker fills them, so values
        // from an earlier run do not remain.
        departmentdtm.setRowCount(0);
        yearsdtm.setRowCount(0);
        materialtypedtm.setRowCount(0);
        accseriesdtm.setRowCount(0);

        jCheckBox1.setSelected(false);
        jCheckBox2.setSelected(false);
        jCheckBox3.setSelected(false);
        jCheckBox4.setSelected(false);

        // Resets the Step 2 bar, because its figures belong to the previous data.
        jProgressBar2.setString("");
        jProgressBar2.setValue(0);
        jProgressBar2.setStringPainted(false);

        // Clears the cancel flag left by an earlier Cancel. Otherwise the new worker would return
        // at its first document row.
        flag = false;

        // Runs the document pass and fills the lists on a background thread.
        generateYearWiseData();
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Stops any running worker through the flag and returns the form to its initial, empty state.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed

        tfFrom.setDate();
        tfTo.setDate();

        jProgressBar1.setString("");
        jProgressBar1.setValue(0);

        jProgressBar2.setString("");
        jProgressBar2.setValue(0);

        // Both workers test this flag inside their row loops. A worker that sees it returns early,
        // and its finally block closes the connection.
        flag = true;

        departmentdtm.setRowCount(0);
        yearsdtm.setRowCount(0);
        materialtypedtm.setRowCount(0);
        accseriesdtm.setRowCount(0);

        // Clearing the folder makes a later Step 2 stop at the empty-path check until a folder is
        // chosen again.
        jTextField1.setText("");

        jCheckBox1.setSelected(false);
        jCheckBox2.setSelected(false);
        jCheckBox3.setSelected(false);
        jCheckBox4.setSelected(false);

        // Hides Step 2 until Step 1 runs again, which also resets the flag to false.
        bnGenerate.setVisible(false);

    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Writes true or false into column 0 of every row. No row sorter is installed here, so view
     * and model row indexes are the same.
     */
    private void jCheckBox1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed

        if (jCheckBox1.isSelected()) {
            for (int i = 0; i < departmentdtm.getRowCount(); i++) {
                jTable1.setValueAt(true, i, 0);
            }
        } else {
            for (int i = 0; i < departmentdtm.getRowCount(); i++) {
                jTable1.setValueAt(false, i, 0);
            }
        }
    }//GEN-LAST:event_jCheckBox1ActionPerformed

    /**
     * Same behaviour as the department box, for the years table.
     */
    private void jCheckBox2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox2ActionPerformed
        if (jCheckBox2.isSelected()) {
            for (int i = 0; i < yearsdtm.getRowCount(); i++) {
                jTable2.setValueAt(true, i, 0);
            }
        } else {
            for (int i = 0; i < yearsdtm.getRowCount(); i++) {
                jTable2.setValueAt(false, i, 0);
            }
        }
    }//GEN-LAST:event_jCheckBox2ActionPerformed

    /**
     * Same behaviour for the material type table. The hidden id column is not touched.
     */
    private void jCheckBox3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox3ActionPerformed
        if (jCheckBox3.isSelected()) {
            for (int i = 0; i < materialtypedtm.getRowCount(); i++) {
                jTable3.setValueAt(true, i, 0);
            }
        } else {
            for (int i = 0; i < materialtypedtm.getRowCount(); i++) {
                jTable3.setValueAt(false, i, 0);
            }
        }
    }//GEN-LAST:event_jCheckBox3ActionPerformed

    /**
     * Same behaviour for the accession series table.
     */
    private void jCheckBox4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox4ActionPerformed
        if (jCheckBox4.isSelected()) {
            for (int i = 0; i < accseriesdtm.getRowCount(); i++) {
                jTable4.setValueAt(true, i, 0);
            }
        } else {
            for (int i = 0; i < accseriesdtm.getRowCount(); i++) {
                jTable4.setValueAt(false, i, 0);
            }
        }
    }//GEN-LAST:event_jCheckBox4ActionPerformed
    
    public void generateReport() {

        new SwingWorker() {
            @Override
            protected Object doInBackground() {

                Connection con = ConnectionPoolFactory.getInstance().getConnectionPool().getConnection();
                try {
                    Statement stat = con.createStatement();
                    stat.executeQuery("");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                return null;
            }
        };

    }
    
    /**
     * Writes twelve CSV files into the chosen folder from temp_dept_statistic_report and the
     * catalogue tables. Each summary file sums its ticked rows into a Total row. The ticks are
     * read once into lists that all later filters use.
     */
    public void generateYearWiseReport() {

        SwingWorker sw = new SwingWorker() {
            @Override
            protected Object doInBackground() {

                // Disabled for the run so that a second click cannot start another worker. The
                // finally block enables it again.
                bnGenerate.setEnabled(false);
                jProgressBar2.setStringPainted(true);

                Connection con = ConnectionPoolFactory.getInstance().getConnectionPool().getConnection();
                
                // Maps each material type id, as text, to its name, for every id in the temp table
                // across all libraries. A lookup with an id that has no name gives null, which
                // prints as the word null.
                HashMap matnamehm = new HashMap();
                // Names of the ticked material types, used to filter report rows that carry a name
                // rather than an id.
                ArrayList matnamearr = new ArrayList();
                
                // A shared scratch list. Each summary section fills it, sorts it, writes the
                // ticked rows and clears it for the next section.
                ArrayList mainarr = new ArrayList();
                
                try {
                    Statement gst = null;
                    ResultSet grs = null;
                    
                    gst = con.createStatement();
                    String gsql = "SELECT distinct(material_type_id) FROM temp_dept_statistic_report";
                    grs = gst.executeQuery(gsql);
                    
                    while (grs.next()) {
                        
                        String matid = grs.getString(1);
                        
                        Statement gst1 = con.createStatement();
                        String sql22 = "SELECT material_type FROM adm_co_material_type WHERE material_type_id="+matid;
                        ResultSet grs1 = gst1.executeQuery(sql22);

                        while (grs1.next()) {
                            // Keyed by the outer query's id. If the name lookup returns several
                            // rows, the last name wins.
                            matnamehm.put(grs.getString(1), grs1.getString(1));
                        }
                        grs1.close();
                        gst1.close();
                        
                    }
                    grs.close();
                    gst.close();
                    
                    // Each list holds the ticked values of one table in table order. An empty list
                    // means nothing was ticked, and filters built on contains() then pass no row.
                    ArrayList depaal = new ArrayList();
                    ArrayList yearal = new ArrayList();
                    ArrayList mattypeal = new ArrayList();
                    ArrayList accseriesal = new ArrayList();

                    HashMap yearVsDepartment = new HashMap();
                    HashMap yearAccVsDepartment = new HashMap();

                    // Builds an AND of IN clauses over the ticked values for the unique title
                    // count. For example, departments A and B with year 2020-2021 give "department
                    // IN (?,?) and yearac IN (?)" with parameters [A, B, 2020-2021].
                    String uniqueTitleCountQuery = "";
                    // Parameters are added in the same order as their placeholders, which
                    // bindStrings relies on when it binds them by position.
                    ArrayList uniqueTitleCountParams = new ArrayList();
                    
                    String deptQuery = "";

                    for (int i = 0; i < departmentdtm.getRowCount(); i++) {
                        // Column 0 holds a Boolean, set true when the row is added and toggled by
                        // the user, so the cast unboxes it.
                        boolean selected = (boolean) departmentdtm.getValueAt(i, 0);
                        if (selected) {
                            depaal.add(departmentdtm.getValueAt(i, 1).toString());
                            if(deptQuery.equals("")){
                                deptQuery = "department IN (?";
                            }else{
                                deptQuery = deptQuery + ",?";
                            }
                            uniqueTitleCountParams.add(departmentdtm.getValueAt(i, 1).toString());
                        }
                    }
                    // A dimension with no tick adds no clause, so the unique title count is then
                    // not limited on that dimension.
                    if(!deptQuery.equals("")){
                        deptQuery = deptQuery + ")";
                        if(uniqueTitleCountQuery.equals("")){
                            uniqueTitleCountQuery = deptQuery;
                        }else{
                            uniqueTitleCountQuery = uniqueTitleCountQuery + " and " + deptQuery;
                        }
                    }
                    
                    String yearQuery = "";
                    
                    for (int i = 0; i < yearsdtm.getRowCount(); i++) {
                        boolean selected = (boolean) yearsdtm.getValueAt(i, 0);
                        if (selected) {
                            yearal.add(yearsdtm.getValueAt(i, 1).toString());
                            if(yearQuery.equals("")){
                                yearQuery = "yearac IN (?";
                            }else{
                                yearQuery = yearQuery + ",?";
                            }
                            uniqueTitleCountParams.add(yearsdtm.getValueAt(i, 1).toString());
                        }
                    }
                    if(!yearQuery.equals("")){
                        yearQuery = yearQuery + ")";
                        if(uniqueTitleCountQuery.equals("")){
                            uniqueTitleCountQuery = yearQuery;
                        }else{
                            uniqueTitleCountQuery = uniqueTitleCountQuery + " and " + yearQuery;
                        }
                    }

                    String matTypeQuery = "";
                    
                    for (int i = 0; i < materialtypedtm.getRowCount(); i++) {
                        boolean selected = (boolean) materialtypedtm.getValueAt(i, 0);
                        if (selected) {
                            // The id comes from hidden column 2, and the name is looked up in
                            // matnamehm with the same id.
                            mattypeal.add(materialtypedtm.getValueAt(i, 2).toString());
                            matnamearr.add(matnamehm.get(materialtypedtm.getValueAt(i, 2).toString()));
                            if(matTypeQuery.equals("")){
                                // Material type ids go into the SQL as quoted literals rather than
                                // placeholders, so they add nothing to uniqueTitleCountParams.
                                matTypeQuery = "material_type_id IN ('"+materialtypedtm.getValueAt(i, 2).toString()+"'";
                            }else{
                                matTypeQuery = matTypeQuery + ",'"+materialtypedtm.getValueAt(i, 2).toString()+"'";
                            }
                        }
                    }
                    if(!matTypeQuery.equals("")){
                        matTypeQuery = matTypeQuery + ")";
                        if(uniqueTitleCountQuery.equals("")){
                            uniqueTitleCountQuery = matTypeQuery;
                        }else{
                            uniqueTitleCountQuery = uniqueTitleCountQuery + " and " + matTypeQuery;
                        }
                    }
                    
                    String accSQuery = "";
                    
                    for (int i = 0; i < accseriesdtm.getRowCount(); i++) {
                        boolean selected = (boolean) accseriesdtm.getValueAt(i, 0);
                        if (selected) {
                            accseriesal.add(accseriesdtm.getValueAt(i, 1).toString());
                            if(accSQuery.equals("")){
                                accSQuery = "accession_series IN (?";
                            }else{
                                accSQuery = accSQuery + ",?";
                            }
                            uniqueTitleCountParams.add(accseriesdtm.getValueAt(i, 1).toString());
                        }
                    }
                    if(!accSQuery.equals("")){
                        accSQuery = accSQuery + ")";
                        if(uniqueTitleCountQuery.equals("")){
                            uniqueTitleCountQuery = accSQuery;
                        }else{
                            uniqueTitleCountQuery = uniqueTitleCountQuery + " and " + accSQuery;
                        }
                    }
                    
                    jProgressBar2.setString("Generating DepatmentYearAndAccessionSeriesWise.csv");
                    // Each report path is the folder text plus "/" plus a fixed name. An existing
                    // file with that name is truncated and replaced.
                    FileOutputStream fos = new FileOutputStream(jTextField1.getText() + "/" + "DepatmentYearAndAccessionSeriesWise.csv");

                    // Every row this file passes to CSVWriter.writeRow has five cells. The first
                    // two rows are a title and a sub-heading.
                    Object row[] = new Object[5];

                    row[0] = "Department, Accession Series and Year wise statistical report";
                    row[1] = "";
                    row[2] = "";
                    row[3] = "";
                    row[4] = "";

                    CSVWriter.writeRow(fos, row);

                    row = new Object[5];

                    row[0] = "Year (Accession Series)";
                    row[1] = "";
                    row[2] = "";
                    row[3] = "";
                    row[4] = "";

                    CSVWriter.writeRow(fos, row);

                    row = new Object[5];

                    row[0] = "";
                    row[1] = "Department";
                    row[2] = "Titles";
                    row[3] = "Copies";
                    row[4] = "Cost";

                    CSVWriter.writeRow(fos, row);

                    // Finds each distinct pair of year and accession series for the logged-in
                    // library within the ticked years and series.
                    String sqlMain = "select distinct yearac, accession_series from temp_dept_statistic_report ";
                    ArrayList mainParams = new ArrayList();
                    
                    // The clause always starts with the library condition, so the WHERE part is
                    // always added and the year and series filters attach with "and".
                    String sqll = " library_id=" + StaticValues.getInstance().getLoginLibraryId() + " ";
                    if (yearal.size() > 0) {
                        sqll = sqll + " and yearac in(";
                        // Adds one ? per ticked year with commas between them, so three years give
                        // "yearac in(?,?,?)".
                        for (int i = 0; i < yearal.size(); i++) {
                            sqll = sqll + "?";
                            mainParams.add(yearal.get(i));
                            if (yearal.size() - 1 != i) {
                                sqll = sqll + ",";
                            }
                        }
                        sqll = sqll + ")";
                    }
                    if (accseriesal.size() > 0) {
                        if(!sqll.equals("")){
                            sqll = sqll + " and accession_series in(";
                        }else{
                            sqll = sqll + " accession_series in(";
                        }
                        for (int i = 0; i < accseriesal.size(); i++) {
                            sqll = sqll + "?";
                            mainParams.add(accseriesal.get(i));
                            if (accseriesal.size() - 1 != i) {
                                sqll = sqll + ",";
                            }
                        }
                        sqll = sqll + ")";
                    }
                    if(!sqll.equals("")){
                        sqlMain = sqlMain + " where " + sqll + " order by yearac";
                    }
                    PreparedStatement stat = con.prepareStatement(sqlMain);
                    // Binds the ticked years and then the ticked series, in the order their
                    // placeholders were appended.
                    bindStrings(stat, mainParams);
                    ResultSet rs = stat.executeQuery();
                    // A TreeSet drops duplicate pairs and sorts them as text, so "2019-2020,A"
                    // comes before "2020-2021,A".
                    SortedSet hsX = new TreeSet();
                    while (rs.next()) {
                        // The pair is joined with a comma and split again below. The split returns
                        // both values only while neither contains a comma and the series is not
                        // empty.
                        hsX.add(rs.getString(1)+","+rs.getString(2));
                    }
                    Iterator itr = hsX.iterator();
                    while (itr.hasNext()) {
                        String str = itr.next().toString();
                        String str1[] = str.split(",");
                        
                        String yearStr = str1[0];
                        String accser = str1[1];
                        
                        row = new Object[5];

                        // Writes a group heading such as "2020-2021 (A)". The department rows
                        // follow it, with their first cell left empty.
                        row[0] = yearStr+" ("+accser+")";
                        row[1] = "";
                        row[2] = "";
                        row[3] = "";
                        row[4] = "";

                        CSVWriter.writeRow(fos, row);
                        
                        // Parameter order follows the SQL text: the pair's year and series first,
                        // then the ticked departments, years and series.
                        ArrayList deptParams = new ArrayList();
                        deptParams.add(yearStr);
                        deptParams.add(accser);
                        // yearac=? and accession_series=? fix the pair, so the extra year and
                        // series IN lists below only repeat limits that the pair already meets.
                        String sqll2 = "select distinct department from temp_dept_statistic_report where yearac=? and accession_series=? and library_id=" + StaticValues.getInstance().getLoginLibraryId();
                        if (depaal.size() > 0) {
                            sqll2 = sqll2 + " and department in(";
                            for (int i = 0; i < depaal.size(); i++) {
                                sqll2 = sqll2 + "?";
                                deptParams.add(depaal.get(i));
                                if (depaal.size() - 1 != i) {
                                    sqll2 = sqll2 + ",";
                                }
                            }
                            sqll2 = sqll2 + ")";
                        }
                        if (yearal.size() > 0) {
                            sqll2 = sqll2 + " and yearac in(";
                            for (int i = 0; i < yearal.size(); i++) {
                                sqll2 = sqll2 + "?";
                                deptParams.add(yearal.get(i));
                                if (yearal.size() - 1 != i) {
                                    sqll2 = sqll2 + ",";
                                }
                            }
                            sqll2 = sqll2 + ")";
                        }
                        if (accseriesal.size() > 0) {
                            sqll2 = sqll2 + " and accession_series in(";
                            for (int i = 0; i < accseriesal.size(); i++) {
                                sqll2 = sqll2 + "?";
                                deptParams.add(accseriesal.get(i));
                                if (accseriesal.size() - 1 != i) {
                                    sqll2 = sqll2 + ",";
                                }
                            }
                            sqll2 = sqll2 + ")";
                        }
                        sqll2 = sqll2 + " order by department";
                        
                        PreparedStatement stat2 = con.prepareStatement(sqll2);
                        bindStrings(stat2, deptParams);
                        ResultSet rs2 = stat2.executeQuery();

                        // Accumulates titles, copies and cost per department. If a department
                        // appears again, its figures are added into the array already stored.
                        Hashtable ht = new Hashtable();

                        while (rs2.next()) {
                            String department = rs2.getString(1);

                            // Titles are distinct volume_id values and copies are rows. Cost is
                            // summed, and getDouble returns 0 for a null sum.
                            PreparedStatement statx = con.prepareStatement("select count(distinct(volume_id)), count(*), sum(cost) from temp_dept_statistic_report where  yearac=? and accession_series=? and library_id=" + StaticValues.getInstance().getLoginLibraryId() + " and department=?");
                            statx.setString(1, yearStr);
                            statx.setString(2, accser);
                            statx.setString(3, department);
                            ResultSet rsx = statx.executeQuery();
                            while (rsx.next()) {

                                Object ob[] = new Object[3];
                                ob[0] = rsx.getInt(1);
                                ob[1] = rsx.getInt(2);
                                ob[2] = rsx.getDouble(3);

                                if (ht.containsKey(department)) {
                                    Object chob[] = (Object[]) ht.get(department);

                                    chob[0] = Integer.parseInt(chob[0].toString()) + Integer.parseInt(ob[0].toString());
                                    chob[1] = Integer.parseInt(chob[1].toString()) + Integer.parseInt(ob[1].toString());
                                    chob[2] = Double.parseDouble(chob[2].toString()) + Double.parseDouble(ob[2].toString());

                                    ht.remove(department);
                                    ht.put(department, chob);
                                } else {
                                    ht.put(department, ob);
                                }

                            }
                            rsx.close();

                            statx.close();
                        }
                        rs2.next();

                        stat2.close();

                        // Hashtable key order is unspecified, so the department rows in this file
                        // do not follow the query's order by department.
                        Enumeration em = ht.keys();
                        while (em.hasMoreElements()) {
                            String key = (String) em.nextElement();
                            Object chob[] = (Object[]) ht.get(key);

                            row = new Object[5];

                            row[0] = "";
                            row[1] = key;
                            row[2] = chob[0];
                            row[3] = chob[1];
                            row[4] = chob[2];

                            CSVWriter.writeRow(fos, row);
                        }
                        
                    }
                    
                    rs.close();

                    stat.close();

                    fos.close();
                    
                    jProgressBar2.setString("Generating YearWise.csv");

                    // The first of the summary files. Each one lists a figure set per group, then
                    // a blank row and a Total row.
                    FileOutputStream yearfos = new FileOutputStream(jTextField1.getText() + "/" + "YearWise.csv");

                    Object row1[] = new Object[5];

                    row1[0] = "Year wise Report";
                    row1[1] = "";
                    row1[2] = "";
                    row1[3] = "";
                    row1[4] = "";

                    CSVWriter.writeRow(yearfos, row1);
                    
                    row1 = new Object[5];

                    // The serial column is filled later with k, so it counts only the rows that
                    // are actually written.
                    row1[0] = "S.No.";
                    row1[1] = "Year";
                    row1[2] = "No.Title(Unique title)";
                    row1[3] = "total copies of the titles(Multiple title)";
                    row1[4] = "total cost";

                    CSVWriter.writeRow(yearfos, row1);

                    gst = con.createStatement();
                    // Lists every year in the temp table for this library, including unticked
                    // ones. The tick filter is applied only after sorting.
                    String ysql = "SELECT distinct(yearac) FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" order by yearac";
                    grs = gst.executeQuery(ysql);

                    PreparedStatement st1;

                    int county = 1;

                    int titley = 0;
                    int copyy = 0;
                    double costy = 0;

                    while (grs.next()) {
                        String year = grs.getString(1);

                        String ysql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where yearac=? and library_id=" + StaticValues.getInstance().getLoginLibraryId();
                        st1 = con.prepareStatement(ysql1);
                        st1.setString(1, year);
                        ResultSet rs1 = st1.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[5];

                            ob[0] = county;
                            ob[1] = year;
                            // The counts are kept as strings and parsed back into numbers when the
                            // totals are summed.
                            ob[2] = rs1.getString(1);
                            ob[3] = rs1.getString(2);
                            ob[4] = rs1.getString(3);

                            mainarr.add(ob);

                            county++;
                        }
                        rs1.close();
                        st1.close();

                    }
                    
                    int k = 0;
                    // Sorted with DeptYearMatTypeComparator configured by (1, 1) before the tick
                    // filter and the renumbering.
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 1));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object object[] = (Object[]) mainarr.get(i);

                        // Only ticked years are written, numbered 1, 2, 3 in sorted order. The
                        // serial assigned during the query is overwritten.
                        if (yearal.contains(object[1])) {
                            k++;
                            object[0] = k;
                            
                            // The totals add per-year distinct counts, so one volume bought in two
                            // years counts twice here. The Unique Title Count row below counts it
                            // once.
                            titley = titley + Integer.parseInt(object[2]+"");
                            copyy = copyy + Integer.parseInt(object[3]+"");
                            costy = costy + Double.parseDouble(object[4]+"");
                            
                            CSVWriter.writeRow(yearfos, object);
                        }

                    }
                    // k and mainarr are reset because the next section reuses both.
                    k=0;
                    mainarr.clear();
                    grs.close();

                    gst.close();
                    
                    row1 = new Object[5];

                    row1[0] = "";
                    row1[1] = "";
                    row1[2] = "";
                    row1[3] = "";
                    row1[4] = "";

                    CSVWriter.writeRow(yearfos, row1);
                    
                    row1 = new Object[5];

                    row1[0] = "";
                    row1[1] = "Total";
                    row1[2] = titley;
                    row1[3] = copyy;
                    row1[4] = costy;

                    CSVWriter.writeRow(yearfos, row1);
                    
                    // Counts distinct volumes over all the ticked dimensions together. The single
                    // figure is reused in the department, material type and accession series
                    // files.
                    String uniqueTitleCountSql = "select count(distinct(volume_id)) from temp_dept_statistic_report where library_id=" + StaticValues.getInstance().getLoginLibraryId();
                    if(!uniqueTitleCountQuery.equals("")){
                        uniqueTitleCountSql = uniqueTitleCountSql + " and " + uniqueTitleCountQuery;
                    }
                    PreparedStatement uniqueTitleStat = con.prepareStatement(uniqueTitleCountSql);
                    // Binds the departments, years and series in the order their clauses were
                    // added. The material ids are already literals in the text.
                    bindStrings(uniqueTitleStat, uniqueTitleCountParams);
                    grs = uniqueTitleStat.executeQuery();
                    
                    int uniqueTitleCount = 0;
                    
                    // A count query returns one row, so the loop keeps its value. The count stays
                    // 0 if no row comes back.
                    while (grs.next()) {
                        uniqueTitleCount = grs.getInt(1);
                    }
                    grs.close();

                    uniqueTitleStat.close();
                    
                    row1 = new Object[5];

                    row1[0] = "";
                    row1[1] = "Unique Title Count";
                    row1[2] = uniqueTitleCount;
                    row1[3] = "";
                    row1[4] = "";

                    CSVWriter.writeRow(yearfos, row1);
                    
                    yearfos.close();
                    
                    jProgressBar2.setString("Generating DepartmentWise.csv");
                    
                    // Same layout as YearWise.csv, grouped by department.
                    FileOutputStream departmentfos = new FileOutputStream(jTextField1.getText() + "/" + "DepartmentWise.csv");

                    Object row2[] = new Object[5];

                    row2[0] = "Department wise Report";
                    row2[1] = "";
                    row2[2] = "";
                    row2[3] = "";
                    row2[4] = "";

                    CSVWriter.writeRow(departmentfos, row2);
                    
                    row2 = new Object[5];

                    row2[0] = "S.No.";
                    row2[1] = "Department";
                    row2[2] = "No.Title(Unique title)";
                    row2[3] = "total copies of the titles(Multiple title)";
                    row2[4] = "total cost";

                    CSVWriter.writeRow(departmentfos, row2);

                    gst = con.createStatement();
                    // All departments of the library are summed, and only the ticked ones are
                    // written afterwards.
                    String dsql = "SELECT distinct(department) FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" order by department";
                    grs = gst.executeQuery(dsql);

                    PreparedStatement st2;

                    int countd = 1;
                    
                    int titled = 0;
                    int copyd = 0;
                    double costd = 0;
                    
                    while (grs.next()) {

                        String depart = grs.getString(1);

                        String dsql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where library_id=" + StaticValues.getInstance().getLoginLibraryId() + " and department=?";
                        st2 = con.prepareStatement(dsql1);
                        st2.setString(1, depart);
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[5];

                            ob[0] = countd;
                            ob[1] = depart;
                            ob[2] = rs1.getString(1);
                            ob[3] = rs1.getString(2);
                            ob[4] = rs1.getString(3);

                            mainarr.add(ob);

                            countd++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    // The comparator is configured with (1, 2) for this section.
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 2));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        
                        // Matches on the department text, the same value stored in depaal from the
                        // table.
                        if (depaal.contains(obj[1])) {
                            k++;
                            obj[0] = k;
                            
                            titled = titled + Integer.parseInt(obj[2]+"");
                            copyd = copyd + Integer.parseInt(obj[3]+"");
                            costd = costd + Double.parseDouble(obj[4]+"");
                            
                            CSVWriter.writeRow(departmentfos, obj);
                        }

                    }
                    k=0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    row2 = new Object[5];

                    row2[0] = "";
                    row2[1] = "";
                    row2[2] = "";
                    row2[3] = "";
                    row2[4] = "";

                    CSVWriter.writeRow(departmentfos, row2);
                    
                    row2 = new Object[5];

                    row2[0] = "";
                    row2[1] = "Total";
                    row2[2] = titled;
                    row2[3] = copyd;
                    row2[4] = costd;

                    CSVWriter.writeRow(departmentfos, row2);
                    
                    row2 = new Object[5];

                    row2[0] = "";
                    row2[1] = "Unique Title Count";
                    row2[2] = uniqueTitleCount;
                    row2[3] = "";
                    row2[4] = "";

                    CSVWriter.writeRow(departmentfos, row2);
                    
                    departmentfos.close();
                    
                    jProgressBar2.setString("Generating MaterialTypeWise.csv");
                    
                    // Same layout, grouped by material type and labelled by name.
                    FileOutputStream materialfos = new FileOutputStream(jTextField1.getText() + "/" + "MaterialTypeWise.csv");

                    Object row3[] = new Object[5];

                    row3[0] = "Material type wise Report";
                    row3[1] = "";
                    row3[2] = "";
                    row3[3] = "";
                    row3[4] = "";

                    CSVWriter.writeRow(materialfos, row3);
                    
                    row3 = new Object[5];

                    row3[0] = "S.No.";
                    row3[1] = "Material Type";
                    row3[2] = "No.Title(Unique title)";
                    row3[3] = "total copies of the titles(Multiple title)";
                    row3[4] = "total cost";

                    CSVWriter.writeRow(materialfos, row3);

                    gst = con.createStatement();
                    // Each material id from the temp table is placed straight into the next
                    // query's text. Step 1 stored these ids as integers.
                    String msql = "SELECT distinct(material_type_id) FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" order by material_type_id";
                    grs = gst.executeQuery(msql);

                    
                    int countm = 1;
                    
                    int titlem = 0;
                    int copym = 0;
                    double costm = 0;
                    
                    while (grs.next()) {

                        String materialid = grs.getString(1);

                        String msql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where material_type_id="+materialid+" and library_id="+StaticValues.getInstance().getLoginLibraryId();
                        st2 = con.prepareStatement(msql1);
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[5];

                            ob[0] = countm;
                            // The row holds the name, not the id, so the tick filter below
                            // compares the row against matnamearr.
                            ob[1] = matnamehm.get(materialid)+"";
                            ob[2] = rs1.getString(1);
                            ob[3] = rs1.getString(2);
                            ob[4] = rs1.getString(3);

                            mainarr.add(ob);

                            countm++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 3));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        
                        // Filtering by name means that every id whose name equals a ticked name is
                        // written.
                        if (matnamearr.contains(obj[1])) {
                            k++;
                            obj[0] = k;
                            
                            titlem = titlem + Integer.parseInt(obj[2]+"");
                            copym = copym + Integer.parseInt(obj[3]+"");
                            costm = costm + Double.parseDouble(obj[4]+"");
                            
                            CSVWriter.writeRow(materialfos, obj);
                        }

                    }
                    k=0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    row3 = new Object[5];

                    row3[0] = "";
                    row3[1] = "";
                    row3[2] = "";
                    row3[3] = "";
                    row3[4] = "";

                    CSVWriter.writeRow(materialfos, row3);
                    
                    row3 = new Object[5];

                    row3[0] = "";
                    row3[1] = "Total";
                    row3[2] = titlem;
                    row3[3] = copym;
                    row3[4] = costm;

                    CSVWriter.writeRow(materialfos, row3);
                    
                    row3 = new Object[5];

                    row3[0] = "";
                    row3[1] = "Unique Title Count";
                    row3[2] = uniqueTitleCount;
                    row3[3] = "";
                    row3[4] = "";

                    CSVWriter.writeRow(materialfos, row3);
                    
                    materialfos.close();
                    
                    jProgressBar2.setString("Generating AccessionSeriesWise.csv");
                    
                    // Same layout, grouped by accession series text.
                    FileOutputStream accseriesfos = new FileOutputStream(jTextField1.getText() + "/" + "AccessionSeriesWise.csv");

                    Object rowas[] = new Object[5];

                    rowas[0] = "Accession Series wise Report";
                    rowas[1] = "";
                    rowas[2] = "";
                    rowas[3] = "";
                    rowas[4] = "";

                    CSVWriter.writeRow(accseriesfos, rowas);
                    
                    rowas = new Object[5];

                    rowas[0] = "S.No.";
                    rowas[1] = "Accession Series";
                    rowas[2] = "No.Title(Unique title)";
                    rowas[3] = "total copies of the titles(Multiple title)";
                    rowas[4] = "total cost";

                    CSVWriter.writeRow(accseriesfos, rowas);

                    gst = con.createStatement();
                    String assql = "SELECT distinct(accession_series) FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" order by accession_series";
                    grs = gst.executeQuery(assql);

                    
                    int countas = 1;
                    
                    int titleas = 0;
                    int copyas = 0;
                    double costas = 0;
                    
                    while (grs.next()) {

                        String accser = grs.getString(1);

                        String assql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where accession_series=? and library_id="+StaticValues.getInstance().getLoginLibraryId();
                        st2 = con.prepareStatement(assql1);
                        st2.setString(1, accser);
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[5];

                            ob[0] = countas;
                            ob[1] = accser;
                            ob[2] = rs1.getString(1);
                            ob[3] = rs1.getString(2);
                            ob[4] = rs1.getString(3);

                            mainarr.add(ob);

                            countas++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 4));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        
                        // Only ticked series are written and renumbered. Unticked series still
                        // appear in mainarr but are skipped.
                        if (accseriesal.contains(obj[1])) {
                            k++;
                            obj[0] = k;
                            
                            titleas = titleas + Integer.parseInt(obj[2]+"");
                            copyas = copyas + Integer.parseInt(obj[3]+"");
                            costas = costas + Double.parseDouble(obj[4]+"");
                            
                            CSVWriter.writeRow(accseriesfos, obj);
                        }

                    }
                    k=0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    rowas = new Object[5];

                    rowas[0] = "";
                    rowas[1] = "";
                    rowas[2] = "";
                    rowas[3] = "";
                    rowas[4] = "";

                    CSVWriter.writeRow(accseriesfos, rowas);
                    
                    rowas = new Object[5];

                    rowas[0] = "";
                    rowas[1] = "Total";
                    rowas[2] = titleas;
                    rowas[3] = copyas;
                    rowas[4] = costas;

                    CSVWriter.writeRow(accseriesfos, rowas);
                    
                    rowas = new Object[5];

                    rowas[0] = "";
                    rowas[1] = "Unique Title Count";
                    rowas[2] = uniqueTitleCount;
                    rowas[3] = "";
                    rowas[4] = "";

                    CSVWriter.writeRow(accseriesfos, rowas);
                    
                    accseriesfos.close();
                    
                    jProgressBar2.setString("Generating MaterialTypeYearWise.csv");
                    
                    // Rows here have six cells: serial, year, material name, titles, copies and
                    // cost.
                    FileOutputStream materialyearfos = new FileOutputStream(jTextField1.getText() + "/" + "MaterialTypeYearWise.csv");

                    Object row4[] = new Object[6];

                    row4[0] = "Year and Material wise Report";
                    row4[1] = "";
                    row4[2] = "";
                    row4[3] = "";
                    row4[4] = "";
                    row4[5] = "";

                    CSVWriter.writeRow(materialyearfos, row4);
                    
                    row4 = new Object[6];

                    row4[0] = "S.No.";
                    row4[1] = "Year";
                    row4[2] = "Material Type";
                    row4[3] = "No.Title(Unique title)";
                    row4[4] = "total copies of the titles(Multiple title)";
                    row4[5] = "total cost";

                    CSVWriter.writeRow(materialyearfos, row4);

                    gst = con.createStatement();
                    // GROUP BY yields each existing material and year pair once. Pairs with no
                    // copies never appear.
                    String mysql = "SELECT material_type_id, yearac FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" group by material_type_id, yearac";
                    grs = gst.executeQuery(mysql);

                    
                    int countmy = 1;
                    
                    int titlemy = 0;
                    int copymy = 0;
                    double costmy = 0;
                    
                    while (grs.next()) {

                        String materialid = grs.getString(1);
                        String year = grs.getString(2);

                        String mysql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where material_type_id="+materialid+" and yearac=? and library_id="+StaticValues.getInstance().getLoginLibraryId();
                        st2 = con.prepareStatement(mysql1);
                        st2.setString(1, year);
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[6];

                            ob[0] = countmy;
                            ob[1] = year;
                            ob[2] = matnamehm.get(materialid)+"";
                            ob[3] = rs1.getString(1);
                            ob[4] = rs1.getString(2);
                            ob[5] = rs1.getString(3);

                            mainarr.add(ob);

                            countmy++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 1));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        // A row is written only when both its year and its material name are
                        // ticked.
                        if (yearal.contains(obj[1]) && matnamearr.contains(obj[2])) {
                            
                            k++;
                            obj[0] = k;
                            
                            titlemy = titlemy + Integer.parseInt(obj[3]+"");
                            copymy = copymy + Integer.parseInt(obj[4]+"");
                            costmy = costmy + Double.parseDouble(obj[5]+"");
                            
                            CSVWriter.writeRow(materialyearfos, obj);
                        }

                    }
                    k=0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    row4 = new Object[6];

                    row4[0] = "";
                    row4[1] = "";
                    row4[2] = "";
                    row4[3] = "";
                    row4[4] = "";
                    row4[5] = "";

                    CSVWriter.writeRow(materialyearfos, row4);
                    
                    row4 = new Object[6];

                    row4[0] = "";
                    // The second cell holds the label, and the third stays empty so that the
                    // counts line up under the six headers.
                    row4[1] = "Total";
                    row4[2] = "";
                    row4[3] = titlemy;
                    row4[4] = copymy;
                    row4[5] = costmy;

                    CSVWriter.writeRow(materialyearfos, row4);
                    
                    materialyearfos.close();
                    
                    jProgressBar2.setString("Generating DepartmentYearWise.csv");
                    
                    // Six-cell rows: serial, year, department, titles, copies and cost.
                    FileOutputStream departmentyearfos = new FileOutputStream(jTextField1.getText() + "/" + "DepartmentYearWise.csv");

                    Object row5[] = new Object[6];

                    row5[0] = "Year and Department wise Report";
                    row5[1] = "";
                    row5[2] = "";
                    row5[3] = "";
                    row5[4] = "";
                    row5[5] = "";

                    CSVWriter.writeRow(departmentyearfos, row5);
                    
                    row5 = new Object[6];

                    row5[0] = "S.No.";
                    row5[1] = "Year";
                    row5[2] = "Department";
                    row5[3] = "No.Title(Unique title)";
                    row5[4] = "total copies of the titles(Multiple title)";
                    row5[5] = "total cost";

                    CSVWriter.writeRow(departmentyearfos, row5);

                    gst = con.createStatement();
                    String dysql = "SELECT department, yearac FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" group by department, yearac";
                    grs = gst.executeQuery(dysql);

                    
                    int countdy = 1;
                    
                    int titledy = 0;
                    int copydy = 0;
                    double costdy = 0;
                    
                    while (grs.next()) {

                        String depart = grs.getString(1);
                        String year = grs.getString(2);

                        String dysql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where department=? and yearac=? and library_id="+StaticValues.getInstance().getLoginLibraryId();
                        st2 = con.prepareStatement(dysql1);
                        st2.setString(1, depart);
                        st2.setString(2, year);
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[6];

                            ob[0] = countdy;
                            ob[1] = year;
                            ob[2] = depart;
                            ob[3] = rs1.getString(1);
                            ob[4] = rs1.getString(2);
                            ob[5] = rs1.getString(3);

                            mainarr.add(ob);

                            countdy++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 1));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        // Both the year and the department must be ticked for the row to be
                        // written.
                        if (yearal.contains(obj[1]) && depaal.contains(obj[2])) {
                            
                            k++;
                            obj[0] = k;
                            
                            titledy = titledy + Integer.parseInt(obj[3]+"");
                            copydy = copydy + Integer.parseInt(obj[4]+"");
                            costdy = costdy + Double.parseDouble(obj[5]+"");
                            
                            CSVWriter.writeRow(departmentyearfos, obj);
                            
                        }

                    }
                    k = 0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    row5 = new Object[6];

                    row5[0] = "";
                    row5[1] = "";
                    row5[2] = "";
                    row5[3] = "";
                    row5[4] = "";
                    row5[5] = "";

                    CSVWriter.writeRow(departmentyearfos, row5);
                    
                    row5 = new Object[6];

                    row5[0] = "";
                    row5[1] = "Total";
                    row5[2] = "";
                    row5[3] = titledy;
                    row5[4] = copydy;
                    row5[5] = costdy;

                    CSVWriter.writeRow(departmentyearfos, row5);
                    
                    departmentyearfos.close();
                    
                    jProgressBar2.setString("Generating DepartmentMaterialTypeWise.csv");
                    
                    // Six-cell rows pairing each department with a material name.
                    FileOutputStream departmentmaterialfos = new FileOutputStream(jTextField1.getText() + "/" + "DepartmentMaterialTypeWise.csv");

                    Object row6[] = new Object[6];

                    row6[0] = "Department and Material type Report";
                    row6[1] = "";
                    row6[2] = "";
                    row6[3] = "";
                    row6[4] = "";
                    row6[5] = "";

                    CSVWriter.writeRow(departmentmaterialfos, row6);
                    
                    row6 = new Object[6];

                    row6[0] = "S.No.";
                    row6[1] = "Department";
                    row6[2] = "Material Type";
                    row6[3] = "No.Title(Unique title)";
                    row6[4] = "total copies of the titles(Multiple title)";
                    row6[5] = "total cost";

                    CSVWriter.writeRow(departmentmaterialfos, row6);

                    gst = con.createStatement();
                    String dmsql = "SELECT department, material_type_id FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" group by department, material_type_id";
                    grs = gst.executeQuery(dmsql);

                    
                    int countdm = 1;
                    
                    int titledm = 0;
                    int copydm = 0;
                    double costdm = 0;
                    
                    while (grs.next()) {

                        String depart = grs.getString(1);
                        String materialid = grs.getString(2);

                        String dmsql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where department=? and material_type_id="+materialid+" and library_id="+StaticValues.getInstance().getLoginLibraryId();
                        st2 = con.prepareStatement(dmsql1);
                        st2.setString(1, depart);
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[6];

                            ob[0] = countdm;
                            ob[1] = depart;
                            ob[2] = matnamehm.get(materialid)+"";
                            ob[3] = rs1.getString(1);
                            ob[4] = rs1.getString(2);
                            ob[5] = rs1.getString(3);

                            mainarr.add(ob);

                            countdm++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 2));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        
                        // Requires both a ticked department and a ticked material name. The name
                        // comes from matnamehm, as in the material file.
                        if (depaal.contains(obj[1]) && matnamearr.contains(obj[2]) ) {
                            
                            k++;
                            obj[0] = k;
                            
                            titledm = titledm + Integer.parseInt(obj[3]+"");
                            copydm = copydm + Integer.parseInt(obj[4]+"");
                            costdm = costdm + Double.parseDouble(obj[5]+"");
                            
                            CSVWriter.writeRow(departmentmaterialfos, obj);
                        }

                    }
                    k = 0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    row6 = new Object[6];

                    row6[0] = "";
                    row6[1] = "";
                    row6[2] = "";
                    row6[3] = "";
                    row6[4] = "";
                    row6[5] = "";

                    CSVWriter.writeRow(departmentmaterialfos, row6);
                    
                    row6 = new Object[6];

                    row6[0] = "";
                    row6[1] = "Total";
                    row6[2] = "";
                    row6[3] = titledm;
                    row6[4] = copydm;
                    row6[5] = costdm;

                    CSVWriter.writeRow(departmentmaterialfos, row6);
                    
                    departmentmaterialfos.close();
                    
                    jProgressBar2.setString("Generating AccessionSeriesYearWise.csv");
                    
                    // Six-cell rows pairing each year with an accession series.
                    FileOutputStream yearaccseriesfos = new FileOutputStream(jTextField1.getText() + "/" + "AccessionSeriesYearWise.csv");

                    Object row7[] = new Object[6];

                    row7[0] = "Year and Accession Series Report";
                    row7[1] = "";
                    row7[2] = "";
                    row7[3] = "";
                    row7[4] = "";
                    row7[5] = "";

                    CSVWriter.writeRow(yearaccseriesfos, row7);
                    
                    row7 = new Object[6];

                    row7[0] = "S.No.";
                    row7[1] = "Year";
                    row7[2] = "Accession Series";
                    row7[3] = "No.Title(Unique title)";
                    row7[4] = "total copies of the titles(Multiple title)";
                    row7[5] = "total cost";

                    CSVWriter.writeRow(yearaccseriesfos, row7);

                    gst = con.createStatement();
                    String yassql = "SELECT accession_series, yearac FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" group by accession_series, yearac";
                    grs = gst.executeQuery(yassql);

                    
                    int countyas = 1;
                    
                    int titleyas = 0;
                    int copyyas = 0;
                    double costyas = 0;
                    
                    while (grs.next()) {

                        String accser = grs.getString(1);
                        String year = grs.getString(2);

                        String yassql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where accession_series=? and yearac=? and library_id="+StaticValues.getInstance().getLoginLibraryId();
                        st2 = con.prepareStatement(yassql1);
                        st2.setString(1, accser);
                        st2.setString(2, year);
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[6];

                            ob[0] = countyas;
                            ob[1] = year;
                            ob[2] = accser;
                            ob[3] = rs1.getString(1);
                            ob[4] = rs1.getString(2);
                            ob[5] = rs1.getString(3);

                            mainarr.add(ob);

                            countyas++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 1));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        
                        // Requires both a ticked year and a ticked series.
                        if (yearal.contains(obj[1]) && accseriesal.contains(obj[2])) {
                            
                            k++;
                            obj[0] = k;
                            
                            titleyas = titleyas + Integer.parseInt(obj[3]+"");
                            copyyas = copyyas + Integer.parseInt(obj[4]+"");
                            costyas = costyas + Double.parseDouble(obj[5]+"");
                            
                            CSVWriter.writeRow(yearaccseriesfos, obj);
                        }

                    }
                    k = 0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    row7 = new Object[6];

                    row7[0] = "";
                    row7[1] = "";
                    row7[2] = "";
                    row7[3] = "";
                    row7[4] = "";
                    row7[5] = "";

                    CSVWriter.writeRow(yearaccseriesfos, row7);
                    
                    row7 = new Object[6];

                    row7[0] = "";
                    row7[1] = "Total";
                    row7[2] = "";
                    row7[3] = titleyas;
                    row7[4] = copyyas;
                    row7[5] = costyas;

                    CSVWriter.writeRow(yearaccseriesfos, row7);
                    
                    yearaccseriesfos.close();
                    
                    jProgressBar2.setString("Generating DepartmentAccessionSeries.csv");

                    // Six-cell rows pairing each department with an accession series.
                    FileOutputStream departmentaccseriesfos = new FileOutputStream(jTextField1.getText() + "/" + "DepartmentAccessionSeries.csv");

                    Object row8[] = new Object[6];

                    row8[0] = "Department and Accession Series wise Report";
                    row8[1] = "";
                    row8[2] = "";
                    row8[3] = "";
                    row8[4] = "";
                    row8[5] = "";

                    CSVWriter.writeRow(departmentaccseriesfos, row8);
                    
                    row8 = new Object[6];

                    row8[0] = "S.No.";
                    row8[1] = "Department";
                    row8[2] = "Accession Series";
                    row8[3] = "No.Title(Unique title)";
                    row8[4] = "total copies of the titles(Multiple title)";
                    row8[5] = "total cost";

                    CSVWriter.writeRow(departmentaccseriesfos, row8);

                    gst = con.createStatement();
                    String dassql = "SELECT department, accession_series FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" group by department, accession_series";
                    grs = gst.executeQuery(dassql);

                    
                    int countdas = 1;
                    
                    int titledas = 0;
                    int copydas = 0;
                    double costdas = 0;
                    
                    while (grs.next()) {

                        String depart = grs.getString(1);
                        String accser = grs.getString(2);

                        // Here the library id is bound as a third string parameter instead of
                        // being joined into the text.
                        String dassql1 = "SELECT count(distinct(volume_id)), count(*), sum(cost) FROM temp_dept_statistic_report where department=? and accession_series=? and library_id=?";
                        st2 = con.prepareStatement(dassql1);
                        st2.setString(1, depart);
                        st2.setString(2, accser);
                        st2.setString(3, StaticValues.getInstance().getLoginLibraryId());
                        ResultSet rs1 = st2.executeQuery();

                        while (rs1.next()) {

                            Object ob[] = new Object[6];

                            ob[0] = countdas;
                            ob[1] = depart;
                            ob[2] = accser;
                            ob[3] = rs1.getString(1);
                            ob[4] = rs1.getString(2);
                            ob[5] = rs1.getString(3);

                            mainarr.add(ob);

                            countdas++;

                        }
                        rs1.close();
                        st2.close();

                    }
                    
                    Collections.sort(mainarr, new DeptYearMatTypeComparator(1, 2));
                    for (int i = 0; i < mainarr.size(); i++) {
                        Object obj[] = (Object[]) mainarr.get(i);
                        
                        // Requires both a ticked department and a ticked series.
                        if (depaal.contains(obj[1]) && accseriesal.contains(obj[2]) ) {
                            
                            k++;
                            obj[0] = k;
                            
                            titledas = titledas + Integer.parseInt(obj[3]+"");
                            copydas = copydas + Integer.parseInt(obj[4]+"");
                            costdas = costdas + Double.parseDouble(obj[5]+"");
                            
                            CSVWriter.writeRow(departmentaccseriesfos, obj);
                        }

                    }
                    k = 0;
                    mainarr.clear();

                    grs.close();

                    gst.close();
                    
                    row8 = new Object[6];

                    row8[0] = "";
                    row8[1] = "";
                    row8[2] = "";
                    row8[3] = "";
                    row8[4] = "";
                    row8[5] = "";

                    CSVWriter.writeRow(departmentaccseriesfos, row8);
                    
                    row8 = new Object[6];

                    row8[0] = "";
                    row8[1] = "Total";
                    row8[2] = "";
                    row8[3] = titledas;
                    row8[4] = copydas;
                    row8[5] = costdas;

                    CSVWriter.writeRow(departmentaccseriesfos, row8);
                    
                    departmentaccseriesfos.close();

                    // The number of document rows for this library sets the bar's maximum for the
                    // detailed pass below.
                    int records = 0;

                    gst = con.createStatement();
                    String countsql = "SELECT count(*) FROM document WHERE library_id="+StaticValues.getInstance().getLoginLibraryId();
                    grs = gst.executeQuery(countsql);
                    while (grs.next()) {
                        records = grs.getInt(1);
                    }
                    grs.close();
                    gst.close();
                    
                    // The loop below advances the bar once per copy joined to each catalogue
                    // record.
                    jProgressBar2.setMaximum(records);

                    jProgressBar2.setString("Generating DetailedReport.csv and TitleWiseReport.csv");

                    // One row per accepted copy, with nine cells from the accession number to the
                    // MRP.
                    FileOutputStream detailedreportfos = new FileOutputStream(jTextField1.getText() + "/" + "DetailedReport.csv");

                    Object row9[] = new Object[9];

                    row9[0] = "Detailed Report";
                    row9[1] = "";
                    row9[2] = "";
                    row9[3] = "";
                    row9[4] = "";
                    row9[5] = "";
                    row9[6] = "";
                    row9[7] = "";
                    row9[8] = "";

                    CSVWriter.writeRow(detailedreportfos, row9);
                    
                    row9 = new Object[9];

                    row9[0] = "Accession Number";
                    row9[1] = "Department";
                    row9[2] = "Material Name";
                    row9[3] = "Accession Series";
                    row9[4] = "Year";
                    row9[5] = "Invoice Date";
                    row9[6] = "Invoice Amount";
                    row9[7] = "Discount";
                    row9[8] = "MRP";

                    CSVWriter.writeRow(detailedreportfos, row9);

                    int count = 0;
                    
                    // One row per title with at least one accepted copy. The file stays open
                    // alongside DetailedReport.csv during the same loop.
                    FileOutputStream uniqueTitlefos = new FileOutputStream(jTextField1.getText() + "/" + "TitleWiseReport.csv");

                    // Title rows have eight cells: five bibliographic fields, the copy count, the
                    // departments and the accession numbers.
                    Object row10[] = new Object[8];

                        row10[0] = "Title wise Report";
                        row10[1] = "";
                        row10[2] = "";
                        row10[3] = "";
                        row10[4] = "";
                        row10[5] = "";
                        row10[6] = "";

                        CSVWriter.writeRow(uniqueTitlefos, row10);
                        
                        row10 = new Object[8];

                        row10[0] = "Title";
                        row10[1] = "Author";
                        row10[2] = "Imprint";
                        row10[3] = "Edition";
                        row10[4] = "ISBN";
                        row10[5] = "Copies";
                        row10[6] = "Department";
                        row10[7] = "Acc nos";

                        CSVWriter.writeRow(uniqueTitlefos, row10);
                        
                    Statement statx1 = con.createStatement();
                    // Walks every catalogue record. Each record's copies come from the join below
                    // and are kept or skipped by the tick checks.
                    ResultSet rsx1 = statx1.executeQuery("select * from cataloguerecord");
                    while (rsx1.next()) {

                        String catId = rsx1.getString("cataloguerecordid");
                        String ownlibid = rsx1.getString("owner_library_id");
                        
                        // ob is the title row. The bibliographic cells stay null if parsing fails,
                        // and cells 5 to 7 are set from the copies.
                        Object ob[] = new Object[8];

                        Statement statSearCat = con.createStatement();
                        // If several searchable rows come back for one record, the last one parsed
                        // fills ob.
                        ResultSet rsSearCat = statSearCat.executeQuery("select * from searchable_cataloguerecord where cataloguerecordid="+catId+" and owner_library_id="+ownlibid);
                        while(rsSearCat.next()){
                            
                            String isoDump = rsSearCat.getString("wholecataloguerecord");
                            
                            // A failure while parsing the stored record is ignored, leaving those
                            // cells null so that the row can still list its copies.
                            try {
                                Converter conv = new Converter();
                                // The result of the converter's getDetails is read by the keys
                                // TITLE, AUTHOR, PUBLISHER, ISBN and EDITION. Each value passes
                                // through getTestedString before it is stored.
                                Hashtable htCatDet = conv.getDetails(isoDump);
                                String titleDB = SimpleUtility.getTestedString(htCatDet.get("TITLE"));
                                String authorDB = SimpleUtility.getTestedString(htCatDet.get("AUTHOR"));
                                String publsiherDB = SimpleUtility.getTestedString(htCatDet.get("PUBLISHER"));
                                String isbn = SimpleUtility.getTestedString(htCatDet.get("ISBN"));
                                String edition = SimpleUtility.getTestedString(htCatDet.get("EDITION"));

                                ob[0] = titleDB;
                                ob[1] = authorDB;
                                ob[2] = publsiherDB;
                                ob[3] = edition;
                                ob[4] = isbn;

                            } catch (Exception ex) {
                            }
                        }
                        rsSearCat.close();
                        statSearCat.close();

                        // The accession numbers kept for this title, in query order, and the set
                        // of their departments.
                        ArrayList alAccNo = new ArrayList();
                        HashSet departmentsAccc = new HashSet();
                        
                        gst = con.createStatement();
                        
                        // Joins copies to the record's volumes through cat_volume. The record id
                        // and the owner library id are placed in the SQL text.
                        String drsql = "select d.custom,d.accession_number,d.accession_series,d.material_type_id,d.invoice_cost from document d, cat_volume c where c.cataloguerecordid=" + catId + " and c.owner_library_id=" + ownlibid + " and c.volume_id=d.volume_id";
                        grs = gst.executeQuery(drsql);
                        
                        while(grs.next()) {

                            // Cancel check. Both open output files are closed before returning,
                            // and the finally block still enables the button and closes the
                            // connection.
                            if(flag == true){
                                detailedreportfos.close();
                                uniqueTitlefos.close();
                                return 0;
                            }
                            
                            // The bar shows the count before this copy, so it reads 0 at the first
                            // one.
                            jProgressBar2.setValue(count);
                            jProgressBar2.setString("Processing " + count + " of " + records);
                            count++;

                            String cust = SimpleUtility.getTestedString(grs.getString(1));

                            String accnum = SimpleUtility.getTestedString(grs.getString(2));

                            String accser = SimpleUtility.getTestedString(grs.getString(3));

                            String mattyid = SimpleUtility.getTestedString(grs.getString(4));
                            
                            double invocost = grs.getDouble(5);

                            // The year is recomputed from the custom XML with the current combo
                            // settings rather than read from the temp table. It therefore matches
                            // the ticked years only while the financial-year setting is unchanged
                            // since Step 1.
                            String yeardate = getYearString(cust, null);

                            String invoiceamount = "";

                            String invoicedate = getInvoiceDate(cust);

                            // A non-zero invoice_cost is used as it is. Otherwise the Actual Price
                            // text, with commas removed, is used, without the purchase-request
                            // fallback that getCost has.
                            if (invocost != 0.0) {
                                invoiceamount = String.valueOf(invocost);
                            } else {
                                invoiceamount = getActualPrice(cust);
                            }

                            String discount = getDiscount(cust);

                            String mrp = getOrderPrice(cust);
                            
                            String dept = getDepartment(cust);
                            
                            // Each flag turns true if the copy's value is among the ticked values
                            // of its list. Unlike Step 1, no date-range check is made here.
                            boolean yearbo = false;
                            boolean deptbo = false;
                            boolean accsrbo = false;
                            boolean mattypebo = false;
                            
                            for(int i=0;i<yearal.size();i++){
                                if(yeardate.equals(yearal.get(i).toString())){
                                    yearbo = true;
                                    break;
                                }
                            }
                            
                            for(int i=0;i<depaal.size();i++){
                                if(dept.equals(depaal.get(i).toString())){
                                    deptbo = true;
                                    break;
                                }
                            }
                            
                            for(int i=0;i<accseriesal.size();i++){
                                if(accser.equals(accseriesal.get(i).toString())){
                                    accsrbo = true;
                                    break;
                                }
                            }
                            
                            for(int i=0;i<mattypeal.size();i++){
                                // Material types are compared by id, the value held in mattypeal.
                                if(mattyid.equals(mattypeal.get(i).toString())){
                                    mattypebo = true;
                                    break;
                                }
                            }
                            
                            // A copy is written only when all four flags match, so an empty tick
                            // list leaves both files without copy rows.
                            if(yearbo && deptbo && accsrbo && mattypebo){
                                
                                alAccNo.add(accnum);
                                // The copies cell becomes the number of accepted copies so far.
                                // After the loop it equals the size of the list.
                                ob[5] = alAccNo.size();
                                
                                // The HashSet keeps each department once, and its iteration order
                                // is unspecified.
                                departmentsAccc.add(dept);

                                row9 = new Object[9];

                                row9[0] = accnum;
                                row9[1] = dept;
                                row9[2] = matnamehm.get(mattyid)+"";
                                row9[3] = accser;
                                row9[4] = yeardate;
                                row9[5] = invoicedate;
                                row9[6] = invoiceamount;
                                row9[7] = discount;
                                row9[8] = mrp;

                                CSVWriter.writeRow(detailedreportfos, row9);
                            }
                            
                        }
                        
                        grs.close();
                        gst.close();
                        
                        // Joins the accession numbers with "; ", so [101, 102] gives "101; 102".
                        // The departments are joined the same way below.
                        String accNosInList = "";
                        
                        for(int i=0;i<alAccNo.size();i++){
                            if(i==0){
                                accNosInList = alAccNo.get(i).toString();
                            }else{
                                accNosInList = accNosInList + "; " + alAccNo.get(i).toString();
                            }
                        }
                        
                        String depstInList = "";
                        
                        Object obarrdept[] = departmentsAccc.toArray();
                        
                        for(int i=0;i<obarrdept.length;i++){
                            Object object = obarrdept[i];
                            if(i==0){
                                depstInList = object.toString();
                            }else{
                                depstInList = depstInList + "; " + object.toString();
                            }
                        }
                        ob[6] = depstInList;
                        ob[7] = accNosInList;

                        // Titles with no accepted copy produce no row in TitleWiseReport.csv.
                        if(alAccNo.size()>0){
                            CSVWriter.writeRow(uniqueTitlefos, ob);
                        }
                    }
                    rsx1.close();
                    statx1.close();

                    detailedreportfos.close();
                    uniqueTitlefos.close();
                    
                    jProgressBar2.setString("Task complete");
                    JOptionPane.showMessageDialog(null, "Task complete");
                    // Clears the folder, so a folder must be chosen again before the next run.
                    jTextField1.setText("");
                    

                } catch (Exception exp) {
                    exp.printStackTrace();
                    // Any failure ends the remaining reports. Files written before the failure
                    // stay in the folder.
                    JOptionPane.showMessageDialog(null, "The reports could not be generated. \n " + exp.getMessage());
                } finally {
                    // Also reached when Cancel makes the worker return early. Cancel hides the
                    // button, and a new Step 1 brings it back.
                    bnGenerate.setEnabled(true);
                    try {
                        con.close();
                    } catch (Exception ex) {
                    }
                }
                return null;
            }
        };
        sw.execute();
    }

    /**
     * Fills temp_dept_statistic_report and then the four selection lists. If the regenerate prompt
     * is answered with No, only the lists are refilled from the existing rows.
     */
    public void generateYearWiseData() {

        SwingWorker sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {

                jProgressBar1.setStringPainted(true);

                Connection con = ConnectionPoolFactory.getInstance().getConnectionPool().getConnection();
                try {
                    Statement stat = null;
                    ResultSet rs = null;

                    stat = con.createStatement();
                    // Counts rows from all libraries, so data left by any library triggers the
                    // regenerate prompt.
                    rs = stat.executeQuery("select count(*) from temp_dept_statistic_report");
                    
                    int countOfStat = 0;

                    while (rs.next()) {
                        countOfStat = rs.getInt(1);
                    }
                    
                    rs.close();
                    stat.close();
                    
                    // decision starts at YES_OPTION, so an empty temp table is always built
                    // without asking. Answering No or closing the dialog (CLOSED_OPTION) keeps the
                    // existing rows and only refills the selection lists.
                    int decision = JOptionPane.YES_OPTION;
                            
                    if (countOfStat > 0) {
                        decision = JOptionPane.showConfirmDialog(null, "Data is already generated. Click on Yes regenerate the data", "Regenerate data?", JOptionPane.YES_NO_OPTION);
                    }

                    // Without regeneration the existing data is listed as it is
                    if (decision == JOptionPane.YES_OPTION) {

                        stat = con.createStatement();
                        // Deletes every row in the table, for all libraries, before rebuilding the
                        // rows for this library.
                        stat.executeUpdate("delete from temp_dept_statistic_report");
                        stat.close();

                        int noOfRecords = 0;

                        stat = con.createStatement();
                        rs = stat.executeQuery("select count(*) from document where library_id=" + StaticValues.getInstance().getLoginLibraryId());
                        while (rs.next()) {
                            noOfRecords = rs.getInt(1);
                        }

                        rs.close();

                        stat.close();

                        // The number of document rows for this library sets the maximum, and the
                        // loop advances the bar by one per row.
                        jProgressBar1.setMaximum(noOfRecords);

                        stat = con.createStatement();
                        rs = stat.executeQuery("select * from document where library_id=" + StaticValues.getInstance().getLoginLibraryId());

                        // Each accepted document becomes one insert through this prepared
                        // statement, which is reused for every row.
                        PreparedStatement ps = con.prepareStatement("insert into temp_dept_statistic_report (barcode,library_id,department,yearac,volume_id,cost,material_type_id,accession_series) values (?,?,?,?,?,?,?,?)");

                        int currentCount = 0;

                        while (rs.next()) {

                            // Returns before the lists are filled. Rows inserted so far stay in
                            // the table.
                            if(flag == true){
                                return 0;
                            }
                            
                            jProgressBar1.setValue(currentCount);
                            jProgressBar1.setString("Processing " + currentCount + " of " + noOfRecords);
                            currentCount++;

                            String custom = SimpleUtility.getTestedString(rs.getString("custom"));
                            
                            String accessionNumber = SimpleUtility.getTestedString(rs.getString("accession_number"));

                            String libId = rs.getString("library_id");

                            String volumeId = SimpleUtility.getTestedString(rs.getString("volume_id"));
                            
                            double invoiceAmt = rs.getDouble("invoice_cost");
                            String mattypeid = SimpleUtility.getTestedString(rs.getString("material_type_id"));
                            String accseries = SimpleUtility.getTestedString(rs.getString("accession_series"));

                            // getDepartment already substitutes Not defined, so department is
                            // never empty here.
                            String department = getDepartment(custom);
                            
                            // getYearString returns Not defined when the invoice date is missing
                            // or unparsable, so such copies are still inserted under that label.
                            String yearStr = getYearString(custom, null);

                            if(department.equals("")){
                                department = "Not defined";
                            }
                            
                            // The cost comes from invoice_cost, else the Actual Price in the
                            // custom XML, else the purchase-request price times the currency rate.
                            // An error in those steps gives an empty string, which is stored as 0.
                            String cost = getCost(con, custom, invoiceAmt, accessionNumber, libId);                        
                            
                            if (cost.equals("")) {
                                cost = "0";
                            }
                            
                            // The date-range check happens only here. A copy outside the range is
                            // never inserted, so Step 2 never sees it.
                            if (considerItem(custom)) {
                                // Copies without a volume id or an accession number are skipped.
                                if(!yearStr.equals("") && !volumeId.equals("") && !accessionNumber.equals("")){
                                    ps.setString(1, accessionNumber);

                                    // Integer.parseInt on the library id, volume id and material
                                    // type id throws for empty or non-numeric text. That ends the
                                    // whole run in the catch block with an error dialog.
                                    ps.setInt(2, Integer.parseInt(libId));

                                    ps.setString(3, department);

                                    ps.setString(4, yearStr);

                                    ps.setInt(5, Integer.parseInt(volumeId));

                                    ps.setDouble(6, Double.parseDouble(cost));
                                    
                                    ps.setInt(7, Integer.parseInt(mattypeid));
                                    
                                    ps.setString(8, accseries);

                                    ps.executeUpdate();
                                }
                            }

                        }

                        rs.close();
                        stat.close();
                        ps.close();

                        jProgressBar1.setString("Preparing data");
                    }

                    stat = con.createStatement();
                    // The lists come from the temp table filtered by this library, each ordered
                    // for display. Every row starts ticked.
                    String sql = "SELECT distinct(department) FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+"  order by department";
                    rs = stat.executeQuery(sql);
                    while (rs.next()) {
                        String department = rs.getString(1);
                        Object row[] = new Object[2];
                        row[0] = true;
                        row[1] = department;
                        // invokeAndWait adds the row on the Swing thread and waits for it. The
                        // lambda captures this iteration's row array.
                        SwingUtilities.invokeAndWait(() -> departmentdtm.addRow(row));
                    }
                    rs.close();
                    stat.close();

                    stat = con.createStatement();
                    String sql1 = "SELECT distinct(yearac) FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId()+" order by yearac";
                    rs = stat.executeQuery(sql1);
                    while (rs.next()) {
                        String year = rs.getString(1);
                        Object row[] = new Object[2];
                        row[0] = true;
                        row[1] = year;
                        SwingUtilities.invokeAndWait(() -> yearsdtm.addRow(row));
                    }
                    rs.close();
                    stat.close();
                    
                    stat = con.createStatement();
                    // Material types are not ordered. Each id is looked up in adm_co_material_type
                    // for its name, which stays empty if none is found, and the id goes to the
                    // hidden column.
                    String sql2 = "SELECT distinct(material_type_id) FROM temp_dept_statistic_report where library_id="+StaticValues.getInstance().getLoginLibraryId();
                    rs = stat.executeQuery(sql2);
                    while (rs.next()) {
                        
                        String matid = rs.getString(1);
                        
                        Statement st1 = con.createStatement();
                        String sql22 = "SELECT material_type FROM adm_co_material_type WHERE material_type_id="+matid;
                        ResultSet rs1 = st1.executeQuery(sql22);
                        
                        String matname = "";

                        while (rs1.next()) {
                            matname = rs1.getString(1);
                        }
                        rs1.close();
                        st1.close();
                        
                        Object row[] = new Object[3];
                        row[0] = true;
                        row[1] = matname;
                        row[2] = matid;
                        SwingUtilities.invokeAndWait(() -> materialtypedtm.addRow(row));
                    }
                    rs.close();
                    stat.close();
                    
                    stat = con.createStatement();
                    String sql3 = "SELECT distinct(accession_series) FROM temp_dept_statistic_report where library_id=" + StaticValues.getInstance().getLoginLibraryId() + " order by accession_series";
                    rs = stat.executeQuery(sql3);
                    while (rs.next()) {
                        String accser = rs.getString(1);
                        Object row[] = new Object[2];
                        row[0] = true;
                        row[1] = accser;
                        SwingUtilities.invokeAndWait(() -> accseriesdtm.addRow(row));
                    }
                    rs.close();
                    stat.close();
                    
                    // Ticks the select-all boxes to match the rows, which all start ticked.
                    jCheckBox1.setSelected(true);
                    jCheckBox2.setSelected(true);
                    jCheckBox3.setSelected(true);
                    jCheckBox4.setSelected(true);

                    jProgressBar1.setString("Task complete");

                    // Step 2 becomes available only after the lists have been filled without
                    // error.
                    bnGenerate.setVisible(true);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    JOptionPane.showMessageDialog(null, "The data could not be generated. \n " + exp.getMessage());
                } finally {
                    try {
                        con.close();
                    } catch (Exception ex) {
                    }
                }
                return null;
            }
        };
        sw.execute();
    }

    /**
     * Builder for the custom field XML; external entities and DTDs are never loaded.
     */
    private SAXBuilder createSaxBuilder() {
        // A fresh builder is made on each call, so the custom-field helpers share no parser state.
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    /**
     * Binds each value's toString() at positions 1, 2, 3 and so on, in list order. An empty list
     * binds nothing, so the list must match the placeholders one for one.
     */
    private static void bindStrings(PreparedStatement ps, List values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            ps.setString(i + 1, values.get(i).toString());
        }
    }

    /**
     * Returns the copy's cost as text: invoiceAmt if it is non-zero, else the Actual Price field
     * of the custom XML, else the purchase-request price converted by the currency rate.
     */
    public String getCost(Connection con, String custom, double invoiceAmt, String accNo, String accNoLibId) {
        String cost = "";
        
        if (invoiceAmt != 0.0) {
            cost = String.valueOf(invoiceAmt);
        } else {
            try {
                Document doc = createSaxBuilder().build(new StringReader(custom));
                List<Element> lifields = doc.getRootElement().getChildren();

                String invoiceAmtC = "";

                for (int i = 0; i < lifields.size(); i++) {
                    Element elefield = lifields.get(i);
                    String val = elefield.getAttributeValue("NAME");
                    // A field without a NAME attribute yields null here and the equals call
                    // throws. The search then ends in the outer catch with an empty cost.
                    if (val.equals("Actual Price")) {
                        // Commas are removed and '=' becomes '.', so "1,250=50" becomes "1250.50"
                        // and then "1250.5".
                        invoiceAmtC = elefield.getTextTrim().replaceAll(",", "");
                        invoiceAmtC = invoiceAmtC.replaceAll("=", ".");
                        break;
                    }
                }

                // An unparsable price leaves the cost empty, so the request-table fallback below
                // runs.
                try {
                    if (!invoiceAmtC.equals("")) {
                        cost = String.valueOf(Double.parseDouble(invoiceAmtC));
                    }
                } catch (Exception ex) {
                }

                if (cost.equals("")) {
                    // If several request rows match, the last one read wins. With no row, the
                    // price stays 0.0 and the currency code stays empty for the rate lookup.
                    PreparedStatement stat = con.prepareStatement("select price, currency_code from acq_request_am_copy where accession_no=? and accession_library_id=" + accNoLibId);
                    stat.setString(1, accNo);
                    ResultSet rs = stat.executeQuery();
                    double price = 0.0;
                    String currcode = "";

                    while (rs.next()) {
                        price = rs.getDouble("price");
                        currcode = rs.getString("currency_code");
                    }
                    rs.close();
                    stat.close();

                    // accNoLibId must be numeric text for Integer.valueOf. Otherwise the exception
                    // leaves the cost empty.
                    double convRate = Utility.getInstance().getConversionRateForCurrency(Integer.valueOf(accNoLibId), currcode, con);
                    
                    // For example, a price of 20 with a rate of 80 gives "1600.0".
                    cost = String.valueOf(convRate*price);
                    
                }
                return cost;
            } catch (Exception ex) {
            }
        }
        return cost;
    }

    /**
     * Reads the first child whose NAME equals DEPARTMENT ignoring case, trimmed. A missing field,
     * an empty value or unparsable XML all give Not defined.
     */
    public String getDepartment(String custom) {
        String dept = "";
        try {
            Document doc = createSaxBuilder().build(new StringReader(custom));
            List<Element> lifields = doc.getRootElement().getChildren();
            for (int i = 0; i < lifields.size(); i++) {
                Element elefield = lifields.get(i);
                String val = elefield.getAttributeValue("NAME");
                // Upper-casing makes "Department" and "DEPARTMENT" both match. The other helpers
                // compare NAME with exact case.
                if (val.toUpperCase().equals("DEPARTMENT")) {
                    dept = elefield.getTextTrim();
                    break;
                }
            }
        } catch (Exception ex) {
        }
        if (dept.equals("")) {
            dept = "Not defined";
        }
        return dept;
    }

    /**
     * Decides whether a copy enters the temp table. The answer is always yes when the date filter
     * box is unticked.
     */
    public boolean considerItem(String custom) {
        boolean valx = false;

        if (jCheckBox5.isSelected()) {
            try {
                Document doc = createSaxBuilder().build(new StringReader(custom));
                List<Element> lifields = doc.getRootElement().getChildren();
                String invoiceDate = "";
                for (int i = 0; i < lifields.size(); i++) {
                    Element elefield = lifields.get(i);
                    String val = elefield.getAttributeValue("NAME");
                    if (val.equals("Invoice Date")) {
                        invoiceDate = elefield.getTextTrim();
                        break;
                    }
                }

                Date date = interpretDate(invoiceDate);
                Date fromDate = tfFrom.getValueAsDate();
                Date toDate = tfTo.getValueAsDate();

                // A copy with no usable invoice date is kept.
                if (date == null) {
                    valx = true;
                    return valx;
                }

                // Both ends are inclusive. With From 01/04/2020 and To 31/03/2021, an invoice
                // dated 31/03/2021 equals toDate and is kept, while 01/04/2021 is after it and
                // dropped. equals needs the same millisecond value.
                if ((date.after(fromDate) && date.before(toDate)) || (date.equals(fromDate)) || (date.equals(toDate))) {
                    valx = true;
                    return valx;
                } else {
                    valx = false;
                    return valx;
                }

            } catch (Exception ex) {
                // Any exception, including one from reading the From and To fields, keeps the
                // copy.
                valx = true;
            }
        } else {
            valx = true;
        }
        return valx;
    }

    /**
     * Maps the Invoice Date field to a financial-year label such as 2020-2021. It gives Not
     * defined if the field is missing, unparsable, or the XML fails to parse.
     */
    public String getYearString(String custom, Timestamp entryDate) {
        String yearStr = "";
        try {
            Document doc = createSaxBuilder().build(new StringReader(custom));
            List<Element> lifields = doc.getRootElement().getChildren();
            String invoiceDate = "";
            for (int i = 0; i < lifields.size(); i++) {
                Element elefield = lifields.get(i);
                String val = elefield.getAttributeValue("NAME");
                if (val.equals("Invoice Date")) {
                    invoiceDate = elefield.getTextTrim();
                    break;
                }
            }
            if (!invoiceDate.equals("")) {
                Date date = interpretDate(invoiceDate);
                if (date != null) {
                    yearStr = getFinancialYear(date);
                }
            }
        } catch (Exception ex) {
        }

        if (yearStr.equals("")) {
            yearStr = "Not defined";
        }
        return yearStr;
    }

    /**
     * Returns the raw trimmed Invoice Date text. There is no break, so the last matching field
     * wins, while the other helpers take the first.
     */
    public String getInvoiceDate(String custom) {
        String invoiceDate = "";
        try {
            Document doc = createSaxBuilder().build(new StringReader(custom));
            List<Element> lifields = doc.getRootElement().getChildren();
            for (int i = 0; i < lifields.size(); i++) {
                Element elefield = lifields.get(i);
                String val = elefield.getAttributeValue("NAME");
                if (val.equals("Invoice Date")) {
                    invoiceDate = elefield.getTextTrim();
                }
            }
        } catch (Exception ex) {
        }
        return invoiceDate;
    }

    /**
     * Removes commas but keeps any '=', unlike getCost. Returns empty text when the field is
     * missing.
     */
    public String getActualPrice(String custom) {
        String accprice = "";
        try {
            Document doc = createSaxBuilder().build(new StringReader(custom));
            List<Element> lifields = doc.getRootElement().getChildren();
            for (int i = 0; i < lifields.size(); i++) {
                Element elefield = lifields.get(i);
                String val = elefield.getAttributeValue("NAME");

                if (val.equals("Actual Price")) {
                    accprice = elefield.getTextTrim().replaceAll(",", "");
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return accprice;
    }

    /**
     * Returns the raw Discount text unchanged, or empty text when the field is missing or the XML
     * fails to parse.
     */
    public String getDiscount(String custom) {
        String discount = "";
        try {
            Document doc = createSaxBuilder().build(new StringReader(custom));
            List<Element> lifields = doc.getRootElement().getChildren();
            for (int i = 0; i < lifields.size(); i++) {
                Element elefield = lifields.get(i);
                String val = elefield.getAttributeValue("NAME");
                if (val.equals("Discount")) {
                    discount = elefield.getTextTrim();
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return discount;
    }

    /**
     * Reads the Ordered Price field, with commas removed. The detailed report prints it in the MRP
     * column.
     */
    public String getOrderPrice(String custom) {
        String mrp = "";
        try {
            Document doc = createSaxBuilder().build(new StringReader(custom));
            List<Element> lifields = doc.getRootElement().getChildren();
            for (int i = 0; i < lifields.size(); i++) {
                Element elefield = lifields.get(i);
                String val = elefield.getAttributeValue("NAME");
                if (val.equals("Ordered Price")) {
                    mrp = elefield.getTextTrim().replaceAll(",", "");
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return mrp;
    }

    /**
     * Labels a date by comparing it with the financial-year end, taken from the jComboBox4 month
     * and the jComboBox3 day, placed in the date's own calendar year.
     */
    public String getFinancialYear(Date date) {
        String finYear = "";

        try {
            Calendar calCont = Calendar.getInstance();
            calCont.setTime(date);

            // calFin keeps the current time of day, while parsed dates are at midnight. A date on
            // the end day itself therefore falls before calFin and belongs to the year that ends
            // then.
            Calendar calFin = Calendar.getInstance();
            calFin.set(Calendar.YEAR, calCont.get(Calendar.YEAR));
            calFin.set(Calendar.MONTH, jComboBox4.getSelectedIndex());
            calFin.set(Calendar.DATE, Integer.parseInt(jComboBox3.getSelectedItem().toString()));

            // With an end of 31 March, 15 Feb 2021 is before 31 Mar 2021 and gives "2020-2021",
            // while 10 Jun 2021 is after it and gives "2021-2022".
            if (calCont.before(calFin)) {
                finYear = (calCont.get(Calendar.YEAR) - 1) + "-" + calCont.get(Calendar.YEAR);
            } else if (calCont.after(calFin)) {
                finYear = calCont.get(Calendar.YEAR) + "-" + (calCont.get(Calendar.YEAR) + 1);
            } else {
                // An exact match also goes to the year that ends on that day.
                finYear = (calCont.get(Calendar.YEAR) - 1) + "-" + calCont.get(Calendar.YEAR);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return finYear;
    }

    /**
     * Returns the first successful parse, or null when every pattern fails, for example for an
     * empty string.
     */
    public Date interpretDate(String dateStr) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Tried in order: MMM dd, yyyy / dd/MM/yyyy / dd-MM-yyyy / dd.MM.yyyy

        try {
            sdf.applyPattern("MMM dd, yyyy");
            // SimpleDateFormat is lenient by default, and parse(String) reads only a leading
            // match. So "31/02/2021" becomes 3 March 2021 and trailing text is ignored. MMM uses
            // the default locale's month names.
            date = sdf.parse(dateStr);
        } catch (Exception ex) {
        }

        if (date == null) {
            try {
                sdf.applyPattern("dd/MM/yyyy");
                // For example, "05/01/2021" fails the first pattern and reads here as 5 January
                // 2021.
                date = sdf.parse(dateStr);
            } catch (Exception ex) {
            }
        }

        if (date == null) {
            try {
                sdf.applyPattern("dd-MM-yyyy");
                date = sdf.parse(dateStr);
            } catch (Exception ex) {
            }
        }

        if (date == null) {
            try {
                sdf.applyPattern("dd.MM.yyyy");
                date = sdf.parse(dateStr);
            } catch (Exception ex) {
            }
        }
        return date;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bnClose;
    /**
     * Step 2 button, hidden until Step 1 completes and disabled while a report worker runs.
     */
    private javax.swing.JButton bnGenerate;
    private javax.swing.JButton jButton1;
    /**
     * Step 1 button, which clears the lists and starts generateYearWiseData.
     */
    private javax.swing.JButton jButton2;
    /**
     * Cancel button, which sets the flag and resets the form.
     */
    private javax.swing.JButton jButton3;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JCheckBox jCheckBox3;
    private javax.swing.JCheckBox jCheckBox4;
    /**
     * The Apply Date Filter box, read by considerItem during Step 1.
     */
    private javax.swing.JCheckBox jCheckBox5;
    /**
     * Start day. Together with jComboBox2, the start month, it drives the disabled end pair.
     */
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JComboBox jComboBox2;
    /**
     * End day and, below it, end month, both read by getFinancialYear.
     */
    private javax.swing.JComboBox jComboBox3;
    private javax.swing.JComboBox jComboBox4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    /**
     * Step 1 progress bar. jProgressBar2 shows Step 2 progress.
     */
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JProgressBar jProgressBar2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JTable jTable1;
    private javax.swing.JTable jTable2;
    private javax.swing.JTable jTable3;
    private javax.swing.JTable jTable4;
    /**
     * Output folder path, set by the folder chooser and cleared after a run or by Cancel.
     */
    private javax.swing.JTextField jTextField1;
    /**
     * From date of the inclusive range used by considerItem, with tfTo as its end.
     */
    private tools.DateField tfFrom;
    private tools.DateField tfTo;
    // End of variables declaration//GEN-END:variables
}
