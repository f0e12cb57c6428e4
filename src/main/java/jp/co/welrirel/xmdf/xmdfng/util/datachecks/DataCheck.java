package jp.co.welrirel.xmdf.xmdfng.util.datachecks;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;

/**
 * Base for per-table checks. Subclasses cast each DaoBase to their own table type.
 */
public abstract class DataCheck {

    public abstract boolean matches(ArrayList<Object> filters, DaoBase ob);
    public abstract void validateAll(ArrayList<DaoBase> daos) throws ViewerException;

    // Counts how often 'object' occurs in 'list', stopping at two.
    protected int countMatches(ArrayList<Object> list, final Object object) {
        int count_list = 0;

        // Comparison follows the list element's type. For Integer elements, a non-null object must
        // be an Integer, or the cast throws ClassCastException. A null object never matches. Other
        // element types are skipped. The result is 0, 1 or 2, where 2 means two or more.
        for (Object compared : list) {
            if (compared instanceof Integer) {
                if (object != null) {
                    int intob = ((Integer) compared).intValue();
                    int intli = ((Integer) object).intValue();
                    if (intob == intli) {
                        ++count_list;
                    }
                }
            } else if (compared instanceof String) {
                String strob = (String) compared;
                if (strob.equals(object)) {
                    ++count_list;
                }
            }

            // If the element is in the list more than once.
            // Terminate the process.
            if (count_list >= 2) {
                break;
            }
        }
        return count_list;
    }

    // Returns if the maximum value has not been exceeded.
    protected boolean isAtMost(int max, int num) {
        return num <= max;
    }

    // Returns true if num >= min, or if num is null and not required.
    protected boolean isAtLeast(int min, Integer num, boolean required) {
        // && binds tighter than ||, so this reads (!required && num == null) || (num != null &&
        // num >= min).
        return !required && num == null || (num != null && num >= min);
    }

    // Returns true if all non-null values in the list are >= min.
    // A null value fails only when required is true.
    protected boolean allAtLeast(int min, ArrayList<Integer> nums, boolean required) {
        // An empty list returns true.
        for (Integer num : nums) {
            if (required && num == null) return false;
            if (num != null && !isAtLeast(min, num, required)) {
                return false;
            }
        }
        return true;
    }

    // Returns true if 'num' is not null, >= min and <= max.
    protected boolean isInRange(int min, int max, Integer num) {
        return num != null && (num >= min && num <= max);
    }

}
