package reports.utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Writes rows of objects as CSV lines to a stream that the caller opens and closes.
 */
public class CSVWriter {

    /**
     * Writes one CSV line. A null cell is written empty.
     */
    public static void writeRow(FileOutputStream fos, Object[] row) throws IOException {
        String cells[] = new String[row.length];
        for (int i = 0; i < row.length; i++) {
            cells[i] = SimpleUtility.getTestedString(row[i]);
        }
        au.com.bytecode.opencsv.CSVWriter writer = new au.com.bytecode.opencsv.CSVWriter(new OutputStreamWriter(fos, "UTF-8"));
        writer.writeNext(cells);
        writer.flush();
    }
}
