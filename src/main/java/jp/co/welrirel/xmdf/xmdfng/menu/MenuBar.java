/*
 * Shows a horizontally scrolling menu bar whose items come from a MenuNode tree that a
 * MenuNodeListener fills on demand. show() creates the root node, hands it to the listener through
 * onNodeClicked, and displays the root's container. Clicks come back through nodeListener. A node
 * with child items opens as a submenu, and a leaf is reported to the listener before the bar
 * hides. navigateUp() moves currentNode back to its parent, and reset() drops the whole tree so
 * the next show() rebuilds it. Size changes go to an optional SizeListener.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

class MenuBar extends FrameLayout {

    private static final int FADING_EDGE_LENGTH = 150;

    public static final int DEFAULT_FLAG = 0;

    static boolean isKeepOpen( MenuBar bar ) {
        return bar.keepOpen;
    }

    static MenuNodeListener getNode( MenuBar bar ) {
        return bar.node;
    }

    static void showSubMenu( MenuBar bar, MenuNode node ) {
        bar.showNode( node );
    }

    private boolean keepOpen = false;

    private MenuNode rootNode;

    private MenuNode currentNode;

    private SizeListener sizeListener;

    private HorizontalScrollView scrollView;

    private MenuNodeListener node;

    /**
     * Every node of the tree gets this listener through MenuNode.setListener, so it receives
     * clicks from any level. A non-null getContainer() means the node has at least one child view
     * and opens as a submenu; any other node is a leaf.
     */
    private MenuNode.OnNodeClickListener nodeListener = new MenuNode.OnNodeClickListener() {
        @Override
        public void onNodeClick( MenuNode node ) {
            if ( node.getContainer() != null ) {
                MenuBar.showSubMenu( MenuBar.this, node );
            } else {
                // A leaf is reported with its item id. If keepOpen is true, the bar then resets,
                // which clears the tree and hides it.
                if ( MenuBar.getNode( MenuBar.this ) != null ) {
                    MenuBar.getNode( MenuBar.this ).onChildAdded( node.getItemId(), node );
                }

                if ( MenuBar.isKeepOpen( MenuBar.this ) ) {
                    MenuBar.this.reset();
                }

                // isVisible returns the flag given to the node's constructor, not the item view's
                // current visibility.
                if ( node.isVisible() ) {
                    MenuBar.this.setVisibility( View.INVISIBLE );
                    MenuBar.this.requestLayout();
                }
            }
        }
    };

    public MenuBar( Context context ) {
        super( context );
        // The bar starts invisible; show() is what makes it visible.
        this.setVisibility( View.INVISIBLE );
    }

    private void showNode( MenuNode node ) {
        if ( node != null ) {
            ViewGroup container = node.getContainer();
            // A node with no child views is ignored, so currentNode only moves to a node that has
            // items to display.
            if ( container != null && container.getChildCount() != 0 ) {

                this.currentNode = node;
                this.removeAllViews();

                // Detaches the previously shown container from the old scroll view. An Android
                // view can have only one parent, so without this the container could not be added
                // again when its node is shown later, for example after navigateUp.
                if ( this.scrollView != null ) {
                    this.scrollView.removeAllViews();
                }

                // A fresh scroll view is built on each call, with fading edges FADING_EDGE_LENGTH
                // pixels long and a scroll bar that does not fade.
                this.scrollView = new HorizontalScrollView( this.getContext() );
                this.scrollView.setFadingEdgeLength( FADING_EDGE_LENGTH );
                this.scrollView.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
                this.scrollView.setScrollbarFadingEnabled( false );
                this.scrollView.addView( container, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT ) );
                this.addView( this.scrollView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
                this.requestLayout();
            }
        }

    }

    public boolean navigateUp() {
        // Returns false at the root, or when nothing has been shown since construction or reset().
        if ( this.currentNode != null && this.currentNode.getParent() != null ) {
            this.showNode( this.currentNode.getParent() );
            return true;
        }

        return false;
    }

    /**
     * Counts only the root's direct children, and gives 0 before show() has built the root or
     * after reset().
     */
    public int getItemCount() {
        if ( this.rootNode != null ) {
            return this.rootNode.getChildCount();
        }

        return 0;
    }

    public void hide() {

        // GONE also frees the bar's layout space, unlike the INVISIBLE used by the constructor and
        // by leaf clicks.
        if ( this.getVisibility() != View.GONE ) {
            this.setVisibility( View.GONE );
        }

    }

    public void reset() {

        this.hide();
        this.removeAllViews();
        this.rootNode = null;
        this.currentNode = null;
        // Collapses the bar's bounds to zero. With rootNode null, the next show() asks the
        // listener to fill a new root.
        this.layout( 0, 0, 0, 0 );
        this.scrollView = null;
    }

    public void setKeepOpen( boolean keepOpen ) {
        this.keepOpen = keepOpen;
    }

    public void setNode( MenuNodeListener node ) {
        this.node = node;
    }

    public void setSizeListener( SizeListener sizeListener ) {
        this.sizeListener = sizeListener;
    }

    public boolean show() {

        // The root is created once, with no parent and with item id, group and order all 0. Its
        // listener is set before onNodeClicked, so children the listener adds inherit nodeListener
        // through createChild.
        if ( this.rootNode == null && this.node != null ) {
            this.rootNode = new MenuNode( this.getContext(), null, 0, DEFAULT_FLAG, 0, 0, 0, true );

            this.rootNode.setListener( this.nodeListener );
            this.node.onNodeClicked( this.rootNode );
        }

        // If the listener added nothing, the empty root is kept and show() returns false. Later
        // calls then skip onNodeClicked until reset() clears rootNode.
        if ( this.rootNode != null && this.rootNode.getChildCount() != 0 ) {
            if ( this.node != null ) {
                this.node.onNodeSelected( this.rootNode );
            }

            this.setVisibility( View.VISIBLE );
            this.showNode( this.rootNode );
            return true;
        }

        return false;
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        if ( this.sizeListener != null ) {
            this.sizeListener.onSizeChanged2( w, h );
        }
    }

    interface MenuNodeListener {
        void onNodeClicked( MenuNode node );

        boolean onChildAdded( int itemId, MenuNode node );

        boolean onNodeSelected( MenuNode node );
    }

    interface SizeListener {
        void onSizeChanged2( int w, int h );
    }

}
