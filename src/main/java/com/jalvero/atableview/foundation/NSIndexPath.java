package com.jalvero.atableview.foundation;

/**
 * Position of a row: its section and its row inside that section. Paths order by section, then
 * row.
 */
public class NSIndexPath implements Comparable<NSIndexPath> {
    private final int mSection;
    private final int mRow;

    private NSIndexPath(int row, int section) {
        mRow = row;
        mSection = section;
    }

    public static NSIndexPath indexPathForRowInSection(int row, int section) {
        return new NSIndexPath(row, section);
    }

    public int getSection() {
        return mSection;
    }

    public int getRow() {
        return mRow;
    }

    @Override
    public int compareTo(NSIndexPath other) {
        return mSection != other.mSection ? Integer.compare(mSection, other.mSection) : Integer.compare(mRow, other.mRow);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NSIndexPath && compareTo((NSIndexPath) o) == 0;
    }

    @Override
    public int hashCode() {
        return mSection * 31 + mRow;
    }
}
