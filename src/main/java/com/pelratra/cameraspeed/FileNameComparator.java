package com.pelratra.cameraspeed;

import java.util.Comparator;

/**
 * Orders strings in descending natural order, so time-stamped file names come newest first.
 * A null argument throws.
 */
public class FileNameComparator implements Comparator<String> {
    public int compare(String str1, String str2) {
        return reverseCompare(str1, str2);
    }

    public int reverseCompare(String str1, String str2) {
        // String.compareTo returns a char or length difference, never Integer.MIN_VALUE, so
        // negating cannot overflow.
        return str1.compareTo(str2) * -1;
    }
}
