package reports.acquisitions;

import java.util.Comparator;

/**
 * Orders the rows of the statistical reports by the text of one column. kind is the dimension
 * that column holds: 1 year, 2 department, 3 material type, 4 accession series.
 */
public class DeptYearMatTypeComparator implements Comparator {

    private int column;
    private int kind;

    public DeptYearMatTypeComparator(int column, int kind) {
        this.column = column;
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        String s1 = String.valueOf(((Object[]) o1)[column]);
        String s2 = String.valueOf(((Object[]) o2)[column]);
        return s1.compareTo(s2);
    }
}
