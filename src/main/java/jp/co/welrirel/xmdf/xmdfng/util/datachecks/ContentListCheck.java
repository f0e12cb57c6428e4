/*
 * Checks content-list rows. matches keeps a row whose view id is unset or appears exactly once
 * among the filters. validateAll throws code 76107 at the first row whose content list id is null
 * or below 1.
 */
package jp.co.welrirel.xmdf.xmdfng.util.datachecks;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;

public class ContentListCheck extends DataCheck {

    @Override
    public boolean matches(final ArrayList<Object> filters, final DaoBase ob) {
        Daotbl_contentlist list = (Daotbl_contentlist) ob;

        // countMatches stops at two, so a view id listed twice returns 2 and fails the test
        // against 1.
        if (list.getCOLV_view_id() == null ||
                super.countMatches(filters, list.getCOLV_view_id()) == 1)
            return true;
        else
            return false;
    }

    @Override
    public void validateAll(final ArrayList<DaoBase> datas) throws ViewerException {

        for (final DaoBase ob : datas) {
            Daotbl_contentlist view = (Daotbl_contentlist) ob;

            final Integer c = view.getCOLV_content_list_id();
            if (c == null) throw new ViewerException(76107);
            if (!super.isAtLeast(1, c, true)) throw new ViewerException(76107);
        }

    }

}
