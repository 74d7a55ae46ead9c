/*
 * Opens each of the three menu items in the same running program and checks that each shows a
 * screen. open casts the newest desktop frame to the expected class, so an item that opens the
 * wrong screen fails there.
 */
package reports;

import static org.junit.Assert.assertTrue;

import javax.swing.JInternalFrame;

import org.junit.Test;

import reports.acquisitions.DepartmentWiseStatistcsReport;
import reports.acquisitions.RequestsInProcess;
import reports.circulation.LibraryUsage;

public class StartTest {

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        JInternalFrame requests = ScreenTestSupport.open("Acquisitions", "Requests In Process", RequestsInProcess.class);
        JInternalFrame statistics = ScreenTestSupport.open("Acquisitions", "Statistical reports", DepartmentWiseStatistcsReport.class);
        JInternalFrame usage = ScreenTestSupport.open("Circulation", "Library Usage Statistics", LibraryUsage.class);
        for (JInternalFrame screen : new JInternalFrame[]{requests, statistics, usage}) {
            assertTrue(screen.isShowing());
        }
    }
}
