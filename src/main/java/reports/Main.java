/*
 * Starts the reports program. It stores the login library id from the settings into the shared
 * StaticValues, then builds a window on the Swing event thread. That window's content pane is a
 * desktop, and its menus open report screens into it. Every click on a menu item makes a new
 * screen and hands it to show, so one report can be open several times at once.
 */
package reports;

import java.awt.event.ActionListener;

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
        // This runs on the starting thread before the window exists, so the id is already set when
        // any screen is made; a missing setting stores null.
        StaticValues.getInstance().setLoginLibraryId(StaticValues.getSetting("login.library.id"));
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Reports");
                final JDesktopPane desktop = new JDesktopPane();
                JMenuBar menuBar = new JMenuBar();

                JMenu acquisitions = new JMenu("Acquisitions");
                addItem(acquisitions, "Requests In Process", e -> show(desktop, new RequestsInProcess()));
                addItem(acquisitions, "Statistical reports", e -> show(desktop, new DepartmentWiseStatistcsReport()));
                menuBar.add(acquisitions);

                JMenu circulation = new JMenu("Circulation");
                addItem(circulation, "Library Usage Statistics", e -> show(desktop, new LibraryUsage()));
                menuBar.add(circulation);

                frame.setJMenuBar(menuBar);
                frame.setContentPane(desktop);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(1000, 700);
                frame.setVisible(true);
            }
        });
    }

    private static void addItem(JMenu menu, String text, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(action);
        menu.add(item);
    }

    private static void show(JDesktopPane desktop, JInternalFrame screen) {
        // An internal frame starts hidden, so it must be made visible after it is added to the
        // desktop.
        desktop.add(screen);
        screen.setVisible(true);
    }
}
