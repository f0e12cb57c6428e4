/*
 * Models one level of a menu tree and the Android views that display it. Each node owns an item
 * view showing its icon and title, and a horizontal LinearLayout holding its children's item views
 * sorted by order. Besides its direct children, every node keeps maps of all its descendants by
 * item id and by group id. Additions and removals update these maps up the chain of parents, so
 * lookups and group changes work from any ancestor. A click on an item view goes to the node's
 * OnNodeClickListener, which each child copies from its parent when it is created.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.util.ConstantAliases;

class MenuNode {

    /**
     * Resource id that means no icon or no title; updateView tests both ids against it.
     */
    public static final int DEFAULT_ID = 0;

    /**
     * A single instance shared by every item view.
     */
    private static final LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

    private static final int DEFAULT_FLAG = 0;

    static OnNodeClickListener getListener( MenuNode node ) {
        return node.listener;
    }

    static LinearLayout.LayoutParams getDefaultLayoutParams() {
        return defaultLayoutParams;
    }

    /**
     * Direct children keyed by item id; a later child with the same id replaces the earlier entry.
     */
    private HashMap<Integer, MenuNode> childrenById = new HashMap<Integer, MenuNode>();

    /**
     * Descendants at any depth, keyed by item id. Registering an id that is already present
     * removes it instead, so an id shared by two descendants has no entry here.
     */
    private HashMap<Integer, MenuNode> flatChildrenById = new HashMap<Integer, MenuNode>();

    /**
     * Descendants at any depth, grouped by group id in the order they were added.
     */
    private HashMap<Integer, ArrayList<MenuNode>> childrenByGroup = new HashMap<Integer, ArrayList<MenuNode>>();

    private Context context;

    private int groupId;

    private MenuNode parent;

    private LinearLayout container;

    /**
     * 0 at the root, and the parent's depth plus one below it.
     */
    private int depth = DEFAULT_FLAG;

    private int iconRes;

    private int titleRes;

    private int order;

    private int itemId;

    private MenuItemView itemView;

    private boolean visible = true;

    private OnNodeClickListener listener;

    MenuNode( Context context, MenuNode parent, int groupId, int itemId, int order, int iconRes, int titleRes, boolean visible ) {
        this.context = context.getApplicationContext();
        this.parent = parent;
        this.groupId = groupId;
        this.itemId = itemId;
        this.order = order;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.visible = visible;

        if ( parent != null ) {
            this.depth = parent.getDepth() + 1;
        }

        // parent must already be assigned here, because MenuItemView reads getParent() to skip
        // building content for the root.
        this.itemView = new MenuItemView( this.context, this );
        this.container = new LinearLayout( this.context );
        this.container.setOrientation( LinearLayout.HORIZONTAL );
    }

    /**
     * Adds the node to this node's list for the group and to every ancestor's list, creating a
     * list the first time a group id is used.
     */
    private void addToGroup( int groupId, MenuNode node ) {

        ArrayList<MenuNode> list = this.childrenByGroup.get( groupId );

        if ( list == null ) {
            list = new ArrayList<MenuNode>();
            this.childrenByGroup.put( groupId, list );
        }

        list.add( node );

        if ( this.parent != null ) {
            this.parent.addToGroup( groupId, node );
        }

    }

    private MenuNode createChild( int groupId, int itemId, int order, int iconRes, int titleRes, boolean visible ) {
        MenuNode child = new MenuNode( this.context, this, groupId, itemId, order, iconRes, titleRes, visible );
        this.childrenById.put( child.itemId, child );
        this.registerChildId( child.itemId, child );
        this.addToGroup( groupId, child );
        // Places the child's item view in this node's container according to its order.
        this.container.addView( child.getItemView(), this.findInsertIndex( order ) );
        // The listener is copied at creation, so a later setListener on this node does not reach
        // children that already exist.
        child.setListener( this.listener );
        return child;
    }

    /**
     * Toggles the id in this node's flat map and in each ancestor's. Example: root R has children
     * A and B. Adding item 7 under A puts 7 in A and R. Adding another 7 under B puts it in B, but
     * R already has 7, so R's entry is removed.
     */
    private void registerChildId( int itemId, MenuNode node ) {
        if ( this.flatChildrenById.containsKey( itemId ) ) {
            this.flatChildrenById.remove( itemId );
        } else {
            this.flatChildrenById.put( itemId, node );
        }
        if ( this.parent != null ) {
            this.parent.registerChildId( itemId, node );
        }
    }

    /**
     * Scans back from the end for the last item view whose order is at most the given order, and
     * returns the slot after it, so equal orders keep insertion order. Example: with orders 1, 3,
     * 5 and a new order 3, count goes from 3 to 2 past the 5 and stops at the 3, so the new view
     * lands at index 2. A new order 0 runs count down to 0.
     */
    private int findInsertIndex( int order ) {
        int count;

        if ( this.container.getChildCount() != 0 ) {
            count = this.container.getChildCount();
            while ( count > 0 ) {
                MenuNode node = MenuItemView.getNodeOf( (MenuItemView) this.container.getChildAt( count - 1 ) );
                if ( node.getOrder() <= order ) {
                    break;
                }
                --count;
            }
        } else {
            count = 0;
        }

        return count;
    }

    public MenuNode addChild( int groupId, int itemId, int order, int iconRes, int titleRes, boolean visible ) {
        return this.createChild( groupId, itemId, order, iconRes, titleRes, visible );
    }

    /**
     * Looks first among the direct children, then in the flat map, then searches each child's
     * subtree in HashMap key order and returns the first match. The last step can find ids that
     * the flat map dropped as duplicates. Returns null for a node without children or when nothing
     * matches.
     */
    public MenuNode findById( int id ) {

        MenuNode result = null;

        if ( this.getChildCount() != 0 ) {
            result = this.childrenById.get( id );

            if ( result == null ) {
                result = this.flatChildrenById.get( id );

                if ( result == null ) {

                    Iterator<Integer> iterator = this.childrenById.keySet().iterator();
                    int id2;
                    do {
                        if ( !iterator.hasNext() )
                            break;
                        id2 = iterator.next();
                        result = this.childrenById.get( id2 ).findById( id );
                    } while ( result == null );
                }

            }
        }

        return result;
    }

    /**
     * Counts direct children only.
     */
    public int getChildCount() {
        return this.childrenById.size();
    }

    public int getGroupId() {
        return this.groupId;
    }

    int getDepth() {
        return this.depth;
    }

    int getIconRes() {
        return this.iconRes;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getItemId() {
        return this.itemId;
    }

    MenuItemView getItemView() {
        return this.itemView;
    }

    public int getOrder() {
        return this.order;
    }

    MenuNode getParent() {
        if ( this.parent != null ) {
            return this.parent;
        }

        return null;
    }

    /**
     * Null when the node has no child item views; MenuBar treats a null container as a leaf.
     */
    LinearLayout getContainer() {
        if ( this.container.getChildCount() != 0 ) {
            return this.container;
        }

        return null;
    }

    int getTitleRes() {
        return this.titleRes;
    }

    /**
     * Only direct children are removed. The removed node and its descendants are also dropped
     * from the flat and group maps of this node and its ancestors.
     */
    public void removeChild( int id ) {

        // An id that is not a direct child of this node is ignored.
        if ( this.childrenById.containsKey( id ) ) {
            MenuNode child = this.childrenById.get( id );
            MenuItemView view = child.getItemView();
            this.container.removeView( view );
            this.childrenById.remove( id );
            this.unregisterChild( child );
            // The child's group map lists every descendant of the child, so this walks the whole
            // removed subtree.
            for ( ArrayList<MenuNode> list : child.childrenByGroup.values() ) {
                for ( MenuNode node : list ) {
                    this.unregisterChild( node );
                }
            }
        }

    }

    /**
     * The flat entry is removed only if it maps to this exact node, so another node holding the
     * same id keeps its entry. The node is then taken out of its group list here and in every
     * ancestor.
     */
    private void unregisterChild( MenuNode node ) {
        if ( this.flatChildrenById.get( node.itemId ) == node ) {
            this.flatChildrenById.remove( node.itemId );
        }
        ArrayList<MenuNode> list = this.childrenByGroup.get( node.groupId );
        if ( list != null ) {
            list.remove( node );
        }
        if ( this.parent != null ) {
            this.parent.unregisterChild( node );
        }
    }

    /**
     * The item view's click listener ignores clicks while the item is disabled.
     */
    public void setItemEnabled( boolean enabled ) {
        this.itemView.setEnabledState( enabled );
    }

    /**
     * A group with no items under this node is ignored.
     */
    public void setGroupEnabled( int group, boolean enabled ) {

        // Reaches every descendant in the group, not only direct children, because addToGroup
        // fills this map from the whole subtree.
        ArrayList<MenuNode> items = this.childrenByGroup.get( group );
        if ( items == null ) {
            return;
        }
        for ( int i = DEFAULT_FLAG; i < items.size(); ++i ) {
            MenuNode item = items.get( i );
            item.setItemEnabled( enabled );
        }

    }

    public void setGroupVisible( int group, boolean visible ) {

        // Reaches descendants at any depth, the same as setGroupEnabled.
        ArrayList<MenuNode> items = this.childrenByGroup.get( group );
        if ( items == null ) {
            return;
        }
        for ( int i = DEFAULT_FLAG; i < items.size(); ++i ) {
            MenuNode item = items.get( i );
            item.setVisible( visible );
        }

    }

    void setListener( OnNodeClickListener listener ) {
        this.listener = listener;
    }

    /**
     * Only the item view changes, between VISIBLE and GONE; the visible field returned by
     * isVisible keeps its constructor value.
     */
    public void setVisible( boolean visible ) {

        if ( visible ) {
            this.itemView.setVisibility( View.VISIBLE );
        } else {
            this.itemView.setVisibility( View.GONE );
        }

    }

    /**
     * Stores both ids and redraws the item view at once.
     */
    public void setIconAndTitle( int icon, int title ) {
        this.iconRes = icon;
        this.titleRes = title;
        this.itemView.updateView();
    }

    /**
     * The clickable view for one node: an inflated layout with an icon and a title, or an empty
     * frame for the root.
     */
    private class MenuItemView extends FrameLayout {
        static ImageView getIconView( MenuItemView view ) {
            return view.iconView;
        }

        static boolean isItemEnabled( MenuItemView view ) {
            return view.enabled;
        }

        static TextView getTitleView( MenuItemView view ) {
            return view.titleView;
        }

        static MenuNode getNodeOf( MenuItemView view ) {
            return view.getNode();
        }

        private MenuNode node;
        private boolean enabled = true;
        private ImageView iconView;
        private TextView titleView;
        private LayoutInflater inflater = null;
        /**
         * Only an enabled item forwards the click. It goes to the owning node's listener, read at
         * click time, and then the pressed state on the icon and title is cleared.
         */
        private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                if ( MenuItemView.isItemEnabled( MenuItemView.this ) ) {

                    if ( MenuNode.getListener( MenuNode.this ) != null ) {
                        MenuNode.getListener( MenuNode.this ).onNodeClick( MenuItemView.getNodeOf( MenuItemView.this ) );
                    }

                    MenuItemView.getIconView( MenuItemView.this ).setPressed( false );
                    MenuItemView.getTitleView( MenuItemView.this ).setPressed( false );
                }

            }
        };

        /**
         * Mirrors a press on the icon and the title, and clears it when the finger moves outside
         * the view's bounds or the gesture ends. Returning false lets the click listener still
         * fire.
         */
        private android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent event ) {
                switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    MenuItemView.getIconView( MenuItemView.this ).setPressed( true );
                    MenuItemView.getTitleView( MenuItemView.this ).setPressed( true );
                    break;
                case MotionEvent.ACTION_MOVE:
                    if ( event.getY() < 0 || view.getHeight() < event.getY() || event.getX() < 0 || view.getWidth() < event.getX() ) {
                        MenuItemView.getIconView( MenuItemView.this ).setPressed( false );
                        MenuItemView.getTitleView( MenuItemView.this ).setPressed( false );
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    MenuItemView.getIconView( MenuItemView.this ).setPressed( false );
                    MenuItemView.getTitleView( MenuItemView.this ).setPressed( false );
                    break;

                case MotionEvent.ACTION_CANCEL:
                    MenuItemView.getIconView( MenuItemView.this ).setPressed( false );
                    MenuItemView.getTitleView( MenuItemView.this ).setPressed( false );
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                    MenuItemView.getIconView( MenuItemView.this ).setPressed( false );
                    MenuItemView.getTitleView( MenuItemView.this ).setPressed( false );
                    break;
                }
                return false;
            }
        };

        private MenuItemView( Context context, MenuNode node ) {
            super( context.getApplicationContext() );

            this.node = node;

            // The root node has no item view content of its own
            if ( this.node.getParent() == null ) {
                return;
            }

            LinearLayout layout = null;

            this.inflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            if ( this.inflater != null ) {
                layout = (LinearLayout) this.inflater.inflate( ConstantAliases.IntAliasGroupJ.MENU_ITEM, null );
            }

            this.iconView = (ImageView) layout.findViewById( ConstantAliases.IntAliasGroupH.MENU_ITEM_ICON );
            this.titleView = (TextView) layout.findViewById( ConstantAliases.IntAliasGroupH.MENU_ITEM_TITLE );

            this.setPadding( 0, 0, 0, 0 );
            this.setLayoutParams( MenuNode.getDefaultLayoutParams() );

            layout.setOnClickListener( this.clickListener );
            layout.setOnTouchListener( this.touchListener );
            this.updateView();
            this.addView( layout );
        }

        private MenuNode getNode() {

            return this.node;

        }

        void setEnabledState( boolean enabled ) {

            this.enabled = enabled;
            this.iconView.setEnabled( enabled );
            this.titleView.setEnabled( enabled );
        }

        /**
         * A title is shown only together with an icon. An icon id of DEFAULT_ID hides both views
         * even when a title id is set, and an icon without a title shows the icon alone.
         */
        void updateView() {

            if ( this.node.getIconRes() != DEFAULT_ID ) {
                this.iconView.setImageResource( this.node.getIconRes() );
                this.iconView.setVisibility( View.VISIBLE );

                if ( this.node.getTitleRes() != DEFAULT_ID ) {
                    this.titleView.setText( this.node.getTitleRes() );
                    this.titleView.setVisibility( View.VISIBLE );
                } else {
                    this.titleView.setVisibility( View.GONE );
                }

            } else {
                this.iconView.setImageResource( DEFAULT_ID );
                this.iconView.setVisibility( View.GONE );
                this.titleView.setVisibility( View.GONE );
            }

        }

    }

    interface OnNodeClickListener {
        void onNodeClick( MenuNode node );
    }

}
