package reports.acquisitions;

import java.util.Comparator;

/**
 * Orders the rows of the statistical reports by the text of one column. kind names the dimension
 * that column holds (1 year, 2 department, 3 material type, 4 accession series); each is ordered
 * by its text.
 */
public class DeptYearMatTypeComparator implements Comparator {

    private int column;

    public DeptYearMatTypeComparator(int column, int kind) {
        this.column = column;
    }

    @Override
    public int compare(Object o1, Object o2) {
        String s1 = String.valueOf(((Object[]) o1)[column]);
        String s2 = String.valueOf(((Object[]) o2)[column]);
        return s1.compareTo(s2);
    }
}
