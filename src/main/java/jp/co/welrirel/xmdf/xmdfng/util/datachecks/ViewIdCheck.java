/*
 * Checks view-id rows. validateAll rejects lists of more than 2000 rows, and rows without a view
 * id and volume number of at least 1, throwing code 71006 with a detail string for each failure.
 * matches decides whether one row's view type and prev/next links fit the filter list.
 */
package jp.co.welrirel.xmdf.xmdfng.util.datachecks;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.xmdf.xmdfng.ViewTypes;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;

public class ViewIdCheck extends DataCheck {

    private final static int MAX_LIST_SIZE = 2000;

    @Override
    public void validateAll(ArrayList<DaoBase> datas) throws ViewerException {

        // The size check comes first, so an oversized list fails with "90003" before any row is
        // examined; exactly 2000 rows still pass.
        if (datas.size() > MAX_LIST_SIZE) {
            throw new ViewerException(71006, "90003");
        }

        for (final DaoBase ob : datas) {
            Daotbl_viewid view   = (Daotbl_viewid) ob;

            final Integer c = view.getCOLV_view_id();
            if (c == null || !super.isAtLeast(1, c, true)) throw new ViewerException(71006, "90004");

            Integer x = view.getCOLV_volume_num();
            if (x == null || !super.isAtLeast(1, x, true)) throw new ViewerException(71006, "90005");
        }

    }

    // Checks the view type and that the prev/next ids, when set,
    // occur exactly once in the given list.
    @Override
    public boolean matches(final ArrayList<Object> filters, final DaoBase ob) {
        Daotbl_viewid view = (Daotbl_viewid) ob;

        // A view type is rejected only when it is outside 0 to 2 and ViewTypes.hasType also
        // rejects it.
        if (!super.isInRange(0, 2, view.getCOLV_view()) && !ViewTypes.hasType(view.getCOLV_view())) return false;
        // With required set to false, a null prev id passes here and skips the count check below,
        // but a set value must be at least 1.
        if (!super.isAtLeast(1, view.getCOLV_prev_id(), false)) return false;
        if (view.getCOLV_prev_id() != null &&
                super.countMatches(filters, view.getCOLV_prev_id()) != 1) return false;

        if (!super.isAtLeast(1, view.getCOLV_next_id(), false)) return false;
        if (view.getCOLV_next_id() != null &&
                super.countMatches(filters, view.getCOLV_next_id()) != 1) return false;

        return true;
    }

    public boolean isValidViewType(Integer x) {
        // Accepts 0 to 3 inclusive and rejects null.
        return super.isInRange(0, 3, x);
    }

    public boolean isValidEffect(final DaoBase ob) {
        Daotbl_viewid view   = (Daotbl_viewid) ob;
        // isInRange needs a value, so a null effect fails.
        return super.isInRange(0, 6, view.getCOLV_effect());
    }

}
