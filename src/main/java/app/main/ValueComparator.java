/*
 * Orders table rows by the value in one column for ArraySorter, which reads that value through
 * elementAt. Integer, Long and Date values are compared numerically; Strings and any other type go
 * to the superclass comparison. A null value sorts after any non-null value.
 */
package app.main;

import java.util.Date;

/**
Compares two values by their type. elementAt picks the value at the
column index from a row. */

final class ValueComparator extends ArraySorter {
    /**
     * Column read from each row; set once in the constructor.
     */
    private int index;

    public ValueComparator(ListBase form, int index, boolean ascending) {
        this.index     = index;
        this.ascending = ascending;
    }

    protected final boolean isLessThan( Object o1, Object o2 ) {

        // A non-null value counts as both less than and greater than null, and a null o1 is
        // neither, so nulls end up on one side.
        if ( o1 != null && o2 == null ) {
            return true;
        }
        else if ( o1 == null ) {
            return false;
        }

        if ( o1 instanceof String    ) {
            return super.isLessThan( o1, o2 );
        }
        else if ( o1 instanceof Integer   ) {
            // The cast assumes o2 has the same type as o1, as values from one column do.
            return (((Integer)o1).intValue() < ((Integer)o2).intValue());
        }
        else if ( o1 instanceof Date ) {
            return (((Date)o1).getTime() < ((Date)o2).getTime());
        }
        else if ( o1 instanceof Long ) {
            return ((Long)o1).longValue() < ((Long)o2).longValue();
        }
        else {
            return super.isLessThan( o1, o2 );
        }

    }

    protected final boolean isGreaterThan( Object o1, Object o2 ) {

        if ( o1 != null && o2 == null ) {
            return true;
        }
        else if ( o1 == null ) {
            return false;
        }

        if ( o1 instanceof String    ) {
            return super.isGreaterThan( o1, o2 );
        }
        else if ( o1 instanceof Integer   ) {
            return (((Integer)o1).intValue() > ((Integer)o2).intValue());
        }
        else if ( o1 instanceof Date ) {
            return (((Date)o1).getTime() > ((Date)o2).getTime());
        }
        else if ( o1 instanceof Long ) {
            return ((Long)o1).longValue() > ((Long)o2).longValue();
        }
        else {
            return super.isGreaterThan( o1, o2 );
        }
    }

    protected final Object elementAt( Object arr ) {
        Object[] row = (Object[])arr;
        // Rows shorter than the index give null, which sorts like an empty cell.
        if ( index < row.length ) {
            return row[index];
        }
        return null;
    }

}
