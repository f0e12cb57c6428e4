/*
 * Keeps selected and visible flags for integer menu ids, one entry per id, in a list searched from
 * the start on each call. An id with no entry reads as not selected and visible. Any setter
 * creates the entry on first use and leaves the other flag at its default.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import java.util.ArrayList;

public class MenuState {

    private static final boolean DEFAULT_FLAG_B = false;
    private static final boolean DEFAULT_FLAG_C = true;

    private ArrayList<MenuFlag> items = new ArrayList<MenuFlag>();

    private MenuFlag findFlags( int id ) {

        for ( MenuFlag item : items ) {
            if ( item.id == id ) {
                return item;
            }
        }

        return null;
    }

    public void clear() {
        items.clear();
    }

    public boolean isSelected( int id ) {

        MenuFlag flag = this.findFlags( id );

        if ( flag == null ) {
            return false;
        }

        return flag.selected;
    }

    public boolean isVisible( int id ) {

        MenuFlag flag = this.findFlags( id );

        if ( flag == null ) {
            return true;
        }

        return flag.visible;
    }

    /**
     * Each listed id ends with an entry that is not selected, whether or not it existed before,
     * because setSelectedIfUnset called with false always assigns.
     */
    public void resetDefaults() {
        this.setSelectedIfUnset( 12, DEFAULT_FLAG_B );
        this.setSelectedIfUnset( 10, DEFAULT_FLAG_B );
        this.setSelectedIfUnset( 3, DEFAULT_FLAG_B );
    }

    /**
     * Can clear the flag but never raise it. An existing false entry stays false when called with
     * true, while an existing true entry called with false becomes false. Only a missing entry
     * takes the given value either way.
     */
    public void setSelectedIfUnset( int id, boolean selected ) {

        MenuFlag flag = this.findFlags( id );

        if ( flag == null ) {
            flag = new MenuFlag( id );
            flag.selected = selected;
            items.add( flag );
        } else if ( !selected || flag.selected ) {
            flag.selected = selected;
        }

    }

    public void setSelected( int id, boolean selected ) {

        MenuFlag flag = this.findFlags( id );

        if ( flag == null ) {
            flag = new MenuFlag( id );
            flag.selected = selected;
            items.add( flag );
        } else {
            flag.selected = selected;
        }

    }

    public void setVisible( int id, boolean visible ) {

        MenuFlag flag = this.findFlags( id );

        if ( flag == null ) {
            flag = new MenuFlag( id );
            flag.visible = visible;
            items.add( flag );
        } else {
            flag.visible = visible;
        }

    }

    private static class MenuFlag {

        int id;
        boolean selected = DEFAULT_FLAG_B;
        boolean visible = DEFAULT_FLAG_C;

        MenuFlag( int id ) {
            this.id = id;
        }

    }

}
