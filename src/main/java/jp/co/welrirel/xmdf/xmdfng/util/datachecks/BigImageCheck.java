/*
 * Validates big-image rows. matches ignores the filters and keeps a row only when its display
 * order is set and at least 1. validate checks width, height and three coded fields in a fixed
 * order, and at the first failure throws a ViewerException with code 71012 and a detail string
 * specific to that field.
 */
package jp.co.welrirel.xmdf.xmdfng.util.datachecks;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_bigimage;

public class BigImageCheck extends DataCheck {

    @Override
    public boolean matches(ArrayList<Object> filters, DaoBase ob) {
        Daotbl_bigimage img = (Daotbl_bigimage) ob;
        return isValidDisplayOrder(img.getCOLV_dsp_order());
    }

    @Override
    public void validateAll(ArrayList<DaoBase> daos) throws ViewerException {
    }

    public boolean isValidDisplayOrder(Integer x) {
        // With required set to true, a null display order fails as well as one below 1.
        if (!super.isAtLeast(1, x, true)) return false;
        return true;
    }

    public void validate(final Daotbl_bigimage image) throws ViewerException {
        if (!super.isAtLeast(1, image.getCOLV_width(), true)) {
            throw new ViewerException(71012, "90024");
        }
        if (!super.isAtLeast(1, image.getCOLV_height(), true)) {
            throw new ViewerException(71012, "90025");
        }
        if (!super.isInRange(0, 2, image.getCOLV_page_expression())) {
            throw new ViewerException(71012, "90026");
        }
        if (!super.isInRange(0, 2, image.getCOLV_file_type())) {
            throw new ViewerException(71012, "90027");
        }
        // Link type is the only optional field here: null passes, while isInRange on its own would
        // reject it.
        if (image.getCOLV_link_type() != null && !super.isInRange(0, 2, image.getCOLV_link_type())) {
            throw new ViewerException(71012, "90028");
        }
    }

}
