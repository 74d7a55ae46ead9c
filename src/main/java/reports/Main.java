package reports;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import reports.acquisitions.DepartmentWiseStatistcsReport;
import reports.acquisitions.RequestsInProcess;
import reports.circulation.LibraryUsage;
import reports.utility.StaticValues;

/**
 * Starts the reports module: a desktop that opens each report screen from its menu.
 */
public class Main {

    public static void main(String[] args) {
        StaticValues.getInstance().setLoginLibraryId(StaticValues.getSetting("login.library.id"));
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Reports");
                final JDesktopPane desktop = new JDesktopPane();
                JMenuBar menuBar = new JMenuBar();

                JMenu acquisitions = new JMenu("Acquisitions");
                JMenuItem requests = new JMenuItem("Requests In Process");
                requests.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        show(desktop, new RequestsInProcess());
                    }
                });
                acquisitions.add(requests);
                JMenuItem statistics = new JMenuItem("Statistical reports");
                statistics.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        show(desktop, new DepartmentWiseStatistcsReport());
                    }
                });
                acquisitions.add(statistics);
                menuBar.add(acquisitions);

                JMenu circulation = new JMenu("Circulation");
                JMenuItem usage = new JMenuItem("Library Usage Statistics");
                usage.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        show(desktop, new LibraryUsage());
                    }
                });
                circulation.add(usage);
                menuBar.add(circulation);

                frame.setJMenuBar(menuBar);
                frame.setContentPane(desktop);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(1000, 700);
                frame.setVisible(true);
            }
        });
    }

    private static void show(JDesktopPane desktop, JInternalFrame screen) {
        desktop.add(screen);
        screen.setVisible(true);
    }
}
