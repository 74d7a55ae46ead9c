/*
 * Runs the reports program inside the test JVM and drives it the way a user would. open starts
 * Main once, keeps its window in a static field and clicks menu items. find walks the component
 * tree so tests can pick fields and buttons by position or text. click, answerDialog and
 * chooseFile queue user actions and wait for dialogs through until, which runs each check on the
 * event thread via onEdt. resetDatabase and connect go straight to the database named by the same
 * settings the program's pool uses.
 */
package reports;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import au.com.bytecode.opencsv.CSVReader;

import reports.utility.StaticValues;

/**
 * Starts the program once, opens its screens from the menu, drives their fields and dialogs, and
 * resets the test database from schema.sql.
 */
public class ScreenTestSupport {

    /**
     * Set by the first open and kept for the life of the JVM, so later tests reuse the running
     * program rather than starting it again.
     */
    private static JFrame mainFrame;

    public static void resetDatabase(String... inserts) throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            // Dropping the whole schema with CASCADE clears every table and row left by earlier
            // tests before schema.sql builds them again, so the inserts always land on empty
            // tables.
            st.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
            try (Scanner sc = new Scanner(ScreenTestSupport.class.getResourceAsStream("/schema.sql"), "UTF-8")) {
                st.execute(sc.useDelimiter("\\A").next());
            }
            for (String insert : inserts) {
                st.execute(insert);
            }
        }
    }

    public static Connection connect() throws Exception {
        return DriverManager.getConnection(StaticValues.getSetting("db.url"), StaticValues.getSetting("db.user"), StaticValues.getSetting("db.password"));
    }

    /** Starts the program if needed and opens a screen from the menu, as a user does. */
    public static <T extends JInternalFrame> T open(String menu, String item, Class<T> type) throws Exception {
        if (mainFrame == null) {
            Main.main(new String[0]);
            // Main builds its window later on the event thread, so this waits until a showing
            // frame with a desktop content pane exists.
            until(() -> findMainFrame() != null);
            mainFrame = findMainFrame();
        }
        onEdt(() -> {
            for (JMenu m : find(mainFrame.getJMenuBar(), JMenu.class)) {
                if (m.getText().equals(menu)) {
                    for (Component c : m.getMenuComponents()) {
                        // doClick runs the item's listener at once on this thread, so the new
                        // screen is on the desktop when onEdt returns. Text that matches no item
                        // clicks nothing, and frames[0] is then an older screen, or an
                        // ArrayIndexOutOfBoundsException on an empty desktop.
                        if (((JMenuItem) c).getText().equals(item)) {
                            ((JMenuItem) c).doClick();
                        }
                    }
                }
            }
            return null;
        });
        JInternalFrame[] frames = ((JDesktopPane) mainFrame.getContentPane()).getAllFrames();
        // the newest frame added to the desktop comes first
        return type.cast(frames[0]);
    }

    private static JFrame findMainFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrame && f.isShowing() && ((JFrame) f).getContentPane() instanceof JDesktopPane) {
                return (JFrame) f;
            }
        }
        return null;
    }

    /** Every component of the type inside the container, in the order they are laid out. */
    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A JMenu keeps its items in its popup rather than as children, so its menu components are
        // walked instead. The search is depth first, each parent before its children, and the
        // tests' index-based lookups rely on that order.
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        for (Component c : children) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** The first button with the text inside the container. */
    public static AbstractButton button(Container container, String text) {
        for (AbstractButton b : find(container, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static void click(Container container, String text) throws Exception {
        // clicked later, so that a modal dialog that the button opens does not block here
        EventQueue.invokeLater(button(container, text)::doClick);
        // The empty task is queued behind the click, so waiting for it means the click has been
        // dispatched before this returns.
        onEdt(() -> null);
    }

    public static <V> V onEdt(Callable<V> task) throws Exception {
        // A lambda cannot assign local variables, so one-element arrays carry the result and any
        // exception back from the event thread; the exception is then rethrown on the calling
        // thread.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return (V) result[0];
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked at least once and then every 50 ms for up to 30 seconds; an
        // exception from it ends the wait at once.
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for an option pane, answers it with the value, and returns its message. */
    public static String answerDialog(Object value) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        until(() -> (pane[0] = showing(JOptionPane.class)) != null);
        String message = pane[0].getMessage().toString();
        onEdt(() -> {
            // When the pane was shown through JOptionPane's own dialog, setting its value closes
            // that dialog with this answer.
            pane[0].setValue(value);
            return null;
        });
        return message;
    }

    /** Waits for a file chooser and approves the file. */
    public static void chooseFile(File file) throws Exception {
        JFileChooser[] chooser = new JFileChooser[1];
        until(() -> (chooser[0] = showing(JFileChooser.class)) != null);
        onEdt(() -> {
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
            return null;
        });
    }

    private static <T> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                List<T> found = find(((JDialog) w).getContentPane(), type);
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
        }
        return null;
    }

    /** The rows of a written CSV file. */
    public static List<String[]> readCsv(File file) throws Exception {
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            return reader.readAll();
        }
    }
}
