/*
 * Runs a dictionary search screen made of a search field, a result list and a preview pane, and
 * hands the real work to a DictSearchCallback. Each text change runs search, which shows the first
 * one or two result chunks at once and then pulls later chunks through main-thread handler
 * messages. Those messages are delayed while the list is being touched or flung. Picking a result
 * by list click or preview gesture passes it to selectResult and cancels the queued paging, and
 * searchIfPending can redo that search later. A change of list selection builds a BookMark for the
 * preview, and the rendered bitmap comes back through previewListener. getListInfo and
 * restoreListInfo save and restore the list, and the selecting flag blocks searches and preview
 * updates while a restore runs.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

import app.error.ViewerException;
import com.alvelio.menu.MenuManager;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

public class DictListView extends FrameLayout {

    /**
     * Font settings built once in initViews and passed with previewRect to previewSetting whenever
     * the preview size or the search region changes.
     */
    private FontInfo fontInfo = new FontInfo();
    private DictSearchCallback searchCallback;
    private EditText searchEdit;
    private FrameLayout previewFrame;
    private ExListView resultList;
    /**
     * Text seen by the last onTextChanged; a search only runs when new text differs from it. It
     * starts as null, so even a first empty text counts as a change. getListInfo reports it as the
     * query.
     */
    private String lastQuery;
    /**
     * Stays null until the preview view reports a nonzero size; setSearchInfo skips preview setup
     * while it is null.
     */
    private Rect previewRect = null;
    /**
     * Delay in milliseconds before the next MSG_SEARCH_MORE fetch is sent. It is SCROLL_DELAY_MS
     * while the list is touched or flung and 0 otherwise.
     */
    private int scrollDelay = 0;
    /**
     * True only inside restoreListInfo, and only when no search is pending; search returns early
     * and item selection skips the preview refresh while it is set.
     */
    private boolean selecting = false;

    private static final int TEXT_SIZE_DP = 32;
    private static final int ROW_HEIGHT_DP = 60;
    private static final int DEFAULT_INDEX = 0;

    private static final int TOUCH_DELAY_MS = 500;
    private static final int SCROLL_DELAY_MS = 500;
    private static final int MSG_SEARCH_MORE = 1;
    private static final int MSG_RELAYOUT = 10;

    private static final int LEFT_MARGIN_DP = 32;
    /**
     * Maximum hit count asked for in each getSearchResult call.
     */
    private static final int SEARCH_HIT_LIMIT = 150;
    /**
     * Static, so it is shared by every instance; when false, no further chunk is fetched or
     * appended.
     */
    private static boolean searchEnabled = true;

    private DictAppTitleTextView titleView;
    private DictAppEditAreaView editArea;
    private XmdfDrawView previewView;
    private boolean landscape = false;
    /**
     * Set when cancelPendingSearch removes a queued chunk fetch, so that searchIfPending can run
     * the current text again; search, release and restoreListInfo clear it.
     */
    private boolean pendingSearch = false;
    /**
     * Records whether the search field or the result list had the latest focus change;
     * restoreFocus uses it to choose which one to focus.
     */
    private boolean editFocused = true;
    /**
     * Input region last accepted by setSearchInfo; getListInfo stores it in snapshots, and
     * isSameAs compares it by reference.
     */
    private DictSearchView2.InputRegion searchInfo;

    private float fontSize = TEXT_SIZE_DP;
    private int rowHeight = ROW_HEIGHT_DP;
    /**
     * Row layout params shared by every adapter. The initializer uses the unscaled dp constants,
     * and initViews overwrites height and leftMargin with scaled values before any adapter is
     * built.
     */
    private LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  rowHeight)
    {
        {
            this.leftMargin = LEFT_MARGIN_DP;
        }
    };
    private LinearLayout panelLayout;
    /**
     * Becomes true once a preview gesture has had more than one pointer since its ACTION_DOWN, so
     * a long press from a pinch does not select a result.
     */
    private boolean multiTouch = false;

    /**
     * Main-looper handler. MSG_SEARCH_MORE appends the next result chunk and reschedules itself
     * while the continue flag is set, which makes a chain of fetches. MSG_RELAYOUT repeats the
     * layout requests of applyOrientation on a later turn of the loop.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case DictListView.MSG_SEARCH_MORE:
                    if( searchCallback != null ){

                        // Passes false as isClearList, unlike the first call in search, and the
                        // returned chunk is appended to the current adapter.
                        SearchResultListInfo excess = searchCallback.getSearchResult( DictListView.SEARCH_HIT_LIMIT, false );
                        // The chain ends here when the chunk is null or empty, or when
                        // searchEnabled is off, because nothing is rescheduled.
                        if( excess != null && excess.getHitDataNum() != 0 && DictListView.searchEnabled ) {
                            GaijiListAdapter result = (GaijiListAdapter)resultList.getAdapter();
                            if( result != null ){
                                result.addSearchResultData( excess.getSearchResultData() );
                                resultList.invalidateViews();
                            }

                            // 継続する場合は再度追加
                            if ( excess.getContinueFlg() ){
                                // scrollDelay is read when the message is sent. During a fling the
                                // next chunk comes 500 ms later; when the list is idle it is
                                // queued with no delay.
                                this.sendEmptyMessageDelayed( DictListView.MSG_SEARCH_MORE , scrollDelay );
                            }

                        }
                    }
                    break;
                case DictListView.MSG_RELAYOUT:
                    findViewById(R.id.dict_list_container).requestLayout();
                    panelLayout.requestLayout();
                    DictListView.this.requestLayout();
                    break;
            }
        }
    };
    /**
     * Attached to both the search field and the list, but acts only for the list. Down and move
     * events set the 500 ms delay, and any other action resets it to 0. It returns false so the
     * list still handles the touch itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if( v == resultList ){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        scrollDelay = DictListView.SCROLL_DELAY_MS;
                        break;
                    default:
                        scrollDelay = 0;
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Hides the keyboard, keeps track of multi-touch and passes every event to gestureDetector. It
     * returns true, so the preview view never handles touches itself.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            UiDialogs.hideKeyboard(searchEdit);
            if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                multiTouch = false;
            }
            else {
                // Any later event with more than one pointer latches the flag until the next
                // ACTION_DOWN.
                multiTouch |= 1 < event.getPointerCount();
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Returns true for DPAD_DOWN in the search field, so that key never reaches the field's
     * default handling; all other keys pass through.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        }
    };

    /**
     * A fling sets the 500 ms delay. Any other scroll state resets the delay only when it equals
     * SCROLL_DELAY_MS, which also covers a value set by touchListener.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState )
        {
            switch( scrollState )
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    scrollDelay = DictListView.SCROLL_DELAY_MS;
                    break;
                default:
                    if ( scrollDelay == DictListView.SCROLL_DELAY_MS ){
                        scrollDelay = 0;
                    }
                    break;
            }
            return;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount)
        {
            return;
        }
    };

    /**
     * A change of list selection redraws the preview for the new row unless a restore is running.
     * Failures are wrapped in a ViewerException and go to reportException.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try{
                if( !selecting ){
                    updatePreviewBookmark();
                }
            }
            catch( Exception e )
            {
                reportException(new ViewerException( 74999 , "91001" , e ));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * A click hands the clicked row to selectResult and then stops background paging.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            AppLogger.logDebug("[XmdfDictListView]item selected");
            UiDialogs.hideKeyboard(searchEdit);
            if( searchCallback != null && resultList.getAdapter() != null ){
                searchCallback.selectResult( (SearchResultData)resultList.getAdapter().getItem( position) );
                // If chunk fetches were still queued, this sets pendingSearch, and searchIfPending
                // can then rerun the whole search.
                cancelPendingSearch();
            }
        }
    };

    private GestureDetector gestureDetector;

    /**
     * Receives bitmaps that the callback renders after previewSetting or updatePreview, and draws
     * them into the preview view. It is registered in the constructor and again in setSearchInfo.
     */
    private XmdfDraw.XmdfDrawPreviewListener previewListener = new XmdfDraw.XmdfDrawPreviewListener() {
        @Override
        public void completed(Bitmap previewBmp) {
            if( previewView != null ) {
                previewView.draw( previewBmp );
            }
        }
    };

    /**
     * Contract with the host: startSearch begins a search and getSearchResult pages through its
     * hits; previewSetting, updatePreview and previewDestroy drive preview rendering;
     * selectResult, onBack and reportError report user actions and failures.
     */
    interface  DictSearchCallback {
        public void clearSearch();
        public void setPreviewListener( XmdfDraw.XmdfDrawPreviewListener previewListener );
        public void previewSetting(FontInfo fontInfo, Rect searchRect);
        public boolean startSearch(String query);
        public SearchResultListInfo getSearchResult(int maxGetCount, boolean isClearList);
        public void selectResult( SearchResultData selectResultData );
        public void updatePreview( BookMark bookmark );
        public void previewDestroy();
        public void reportError( Exception e );
        public GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener();
        public void onBack();
    }

    /**
     * Snapshot of query, list position, search region and result list, made by getListInfo and
     * replayed by restoreListInfo.
     */
    static class DictListInfo {
        private String query;
        private int position;
        /**
         * Set once from the list size at construction; adding to the list later does not change
         * it.
         */
        private int resultCount = 0;
        private ArrayList<SearchResultData> results;
        private DictSearchView2.InputRegion searchInfo;

        public DictListInfo( String query, int pos, DictSearchView2.InputRegion searchInfo, ArrayList<SearchResultData> result ) {
            this.query = query;
            this.position = pos;
            this.searchInfo = searchInfo;
            this.results = result;
            if( results != null ){
                this.resultCount = results.size();
            }
        }

        /**
         * Treats null and the empty string as equal; for example (null, "") gives true and ("a",
         * null) gives false.
         */
        private boolean equalsNullable(String s1, String s2){
            return (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) || (s1 != null && s1.equals(s2));
        }

        public String getQuery(){
            return query;
        }

        public int getResultCount(){
            return resultCount;
        }
        public int getPosition(){
            return position;
        }
        public DictSearchView2.InputRegion getSearchInfo2(){
            return searchInfo;
        }
        public ArrayList<SearchResultData> getResults(){
            return results;
        }
        /**
         * Compares the query by value (with null equal to empty) and the position by value, but
         * the region and the result list by identity. Two snapshots with equal results in
         * different list objects count as different.
         */
        public boolean isSameAs( DictListInfo other ){
            return other != null
                    && equalsNullable(query, other.getQuery())
                    && position == other.getPosition()
                    && searchInfo == other.getSearchInfo2()
                    && results == other.getResults();
        }
    }

    /**
     * initViews runs before the callback is stored, so the resetView call at its end sees a null
     * callback and skips previewDestroy. The preview listener is registered afterwards.
     */
    public DictListView( Context context, DictSearchCallback searchCallback ) {
        super( context );

        initViews();
        this.searchCallback = searchCallback;
        if( this.searchCallback != null ){
            this.searchCallback.setPreviewListener( previewListener );
        }
    }

    /**
     * Builds an adapter from a saved result list, used by restoreListInfo; createAdapterFromArray
     * below builds the same kind of adapter from an array returned by a search.
     */
    private GaijiListAdapter createAdapter(ArrayList<SearchResultData> searchResultDataList) {
        GaijiListAdapter adapter = new GaijiListAdapter( getContext(),
                searchResultDataList,
                fontSize,
                searchCallback == null ? null : searchCallback.getRequestGaijiImageListener(),
                exceptionListener,
                memoryErrorListener );
        adapter.setFontTypeValue( 0 );
        adapter.setViewLayoutParam( listLayoutParams );
        return adapter;
    }

    private GaijiListAdapter createAdapterFromArray(SearchResultData[] searchResultData) {
        GaijiListAdapter adapter = new GaijiListAdapter( getContext(),
                searchResultData,
                fontSize,
                searchCallback == null ? null : searchCallback.getRequestGaijiImageListener(),
                exceptionListener,
                memoryErrorListener );
        adapter.setFontTypeValue( 0 );
        adapter.setViewLayoutParam( listLayoutParams );
        return adapter;
    }

    /**
     * Inflates the layout and records the starting orientation. It then builds fontInfo, scales
     * text and row sizes, and wires every listener. It ends with resetView, which needs resultList
     * and searchEdit to be assigned first.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from( getContext() );
        View view = inflater.inflate( R.layout.dict_list_view, null );
        addView(view);

        Configuration config = getContext().getResources().getConfiguration();
        // Only the starting orientation is recorded here; applyOrientation later compares new
        // values against it.
        if( getContext().getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE )  {
            landscape = true;
        }

        int size = FontInfoManager.getDefaultBaseFontSize( getContext() );
        fontInfo.setCharSizeIndex( (byte) size );
        fontInfo.setBaseFontSize( (byte) size );

        // Single-entry char and line pitch tables, both picked by DEFAULT_INDEX 0.
        int[] pitch = { 0 };
        LtxCharPitchDataInfo charPitchInfo = new LtxCharPitchDataInfo( pitch, DEFAULT_INDEX);

        LtxLinePitchSizeInfo sizeInfo
                = new LtxLinePitchSizeInfo( 0, 0, 130, 250 );
        LtxLinePitchSizeInfo[] linePitch = { sizeInfo };

        LtxLinePitchDataInfo linePitchDataInfo
                = new LtxLinePitchDataInfo( linePitch, DEFAULT_INDEX, 25, 25);

        fontInfo.setLtxCharPitchDataInfo( charPitchInfo );
        fontInfo.setLtxLinePitchDataInfo( linePitchDataInfo );

        // Converts the dp constants through FontInfoManager; the row height is cut down to an int.
        fontSize = FontInfoManager.getSizeFromBaseFontSize( getContext(), TEXT_SIZE_DP);
        rowHeight = (int)FontInfoManager.getSizeFromBaseFontSize( getContext(), ROW_HEIGHT_DP);

        titleView = (DictAppTitleTextView) this.findViewById(R.id.dict_title);

        // Changes the shared params in place, so every adapter created later uses the scaled
        // height and margin.
        listLayoutParams.height = rowHeight;
        listLayoutParams.leftMargin = (int)FontInfoManager.getSizeFromBaseFontSize( getContext(), LEFT_MARGIN_DP);
        editArea = (DictAppEditAreaView)findViewById(R.id.dict_search_area);
        searchEdit = editArea.getEditText();

        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnFocusChangeListener(focusListener);
        searchEdit.setOnTouchListener(touchListener);
        // Pixel units, because fontSize has already been scaled above.
        searchEdit.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );
        searchEdit.setOnKeyListener( keyListener );

        panelLayout = (LinearLayout)findViewById( R.id.panel );

        resultList = (ExListView)findViewById(R.id.dict_result_search_list);
        resultList.setOnFocusChangeListener( focusListener );
        resultList.setOnItemClickListener(itemClickListener);
        resultList.setOnItemSelectedListener( itemSelectedListener );
        resultList.setOnScrollListener( scrollListener );
        resultList.setOnTouchListener( touchListener );
        resultList.setScrollingCacheEnabled( false );
        resultList.setTwoTouchMode( true );
        resultList.setIsEnableFocusManage(true);
        resultList.setIsEnableNoFocusItemSelect(true );
        resultList.setIsEnableFocusSelect( true );
        resultList.setVerticalFadingEdgeEnabled(true);
        previewFrame = (FrameLayout)findViewById( R.id.dict_node_preview );

        previewView = (XmdfDrawView)findViewById(R.id.dict_preview);
        previewView.setImageViewMode( true );
        previewView.setEnabled( true );
        previewView.setFocusable( false );
        previewView.setFocusableInTouchMode( false );
        previewView.setScrollContainer(false);

        // Preview touches go to gestureDetector through previewTouchListener, and size changes go
        // to surfaceListener, which sets up preview rendering.
        previewView.setOnTouchListener( previewTouchListener);
        previewView.setOnSizeChangedListener( surfaceListener );
        gestureDetector = new GestureDetector( getContext(), gestureListener  );

        setBackgroundColor(0xff000000);

        resetView();
    }

    /**
     * A confirmed single tap, a double tap, or a long press made with one pointer each opens the
     * currently selected result; scroll gestures are consumed and do nothing.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
        {
            return true;
        }

        @Override
        public boolean onDoubleTap( MotionEvent e ) {
            onPreviewSelected();
            return true;
        }

        @Override
        public void onLongPress( MotionEvent e ) {
            if( !multiTouch) {
                onPreviewSelected();
            }
        }

        @Override
        public boolean onSingleTapConfirmed( MotionEvent e ) {
            onPreviewSelected();
            return true;
        }
    };

    /**
     * With no callback, it rethrows the failure as a RuntimeException that carries the original as
     * cause and its stack trace. With a callback, it forwards the failure to reportError.
     */
    private void reportException( Exception e ){
        if( searchCallback == null ){
            RuntimeException ex = new RuntimeException();
            ex.initCause( e );
            ex.setStackTrace( e.getStackTrace() );
            throw ex;
        }
        searchCallback.reportError( e );
    }

    /**
     * Works like a list click, but takes the row from getListItemPosition, the list's current
     * position, instead of the touched row.
     */
    private void onPreviewSelected()
    {
        AppLogger.logDebug("[XmdfDictListView]preview selected");
        UiDialogs.hideKeyboard(searchEdit);
        if( searchCallback != null && resultList.getAdapter() != null ){
            int position = resultList.getListItemPosition();
            searchCallback.selectResult( (SearchResultData)resultList.getAdapter().getItem( position ) );
            cancelPendingSearch();
        }
    }

    /**
     * Only onSizeChanged acts. When the preview gets a nonzero size that differs from the old one,
     * it creates or reuses previewRect, calls previewSetting and redraws. For example, 0x0 to
     * 480x320 triggers this; 480x320 to 480x320 does not.
     */
    XmdfSurface.OnXMDFSurfaceListener surfaceListener = new XmdfSurface.OnXMDFSurfaceListener() {
        @Override
        public void onCreate() {
        }

        @Override
        public void onPostDraw(Canvas canvas) {
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            try {
                if( searchCallback != null && w != 0 && h != 0 && (oldw != w || oldh != h) ){
                    if( previewRect == null ){
                        previewRect = new Rect( 0, 0, w, h );
                    }
                    else{
                        previewRect.set( 0, 0, w, h );
                    }
                    searchCallback.previewSetting( fontInfo, previewRect );
                    updatePreviewBookmark();
                }
            }
            catch( Exception e )
            {
                reportException(new ViewerException( 74999 , "91001" , e ));
            }
        }
    };

    private XmdfUIBase.OnXmdfExceptionListener exceptionListener = new XmdfUIBase.OnXmdfExceptionListener() {
        @Override
        public void onXmdfException(Exception e) {
        }
    };
    private XmdfUIBase.OnOutOfMemoryErrorListener memoryErrorListener = new XmdfUIBase.OnOutOfMemoryErrorListener() {
        @Override
        public void OnOutOfMemoryError(OutOfMemoryError e) {
        }
    };

    /**
     * When the search field gains focus while shown, the keyboard appears unless the menu is
     * suppressed; losing focus hides it. Any focus change, gained or lost, on the field or the
     * list updates editFocused.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if( view == searchEdit && isShown()) {
                if( hasFocus && !MenuManager.getInstance().isSuppressed()) {
                    UiDialogs.showKeyboard(searchEdit);
                }
                else{
                    UiDialogs.hideKeyboard(searchEdit);
                }
            }
            if( view == searchEdit ){
                editFocused = true;
            }
            else if(view == resultList){
                editFocused = false;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // Starts a search only when the text really changed. lastQuery is updated even when search
        // returns early during a restore, so that restored text is not searched later.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String query = charSequence.toString();
            if( !query.equals( lastQuery ) ) {
                search(query);
            }
            lastQuery = query;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void search(String query){
        // Every call clears the pending flag, including one that returns early during a restore.
        pendingSearch = false;
        if( selecting ) {
            return;
        }
        int position = 0;
        GaijiListAdapter adapter = null;

        if( !TextUtils.isEmpty(query) ){
            setPreviewVisible(true);

            boolean hasNext = false;
            // If startSearch returns false, the adapter stays null, so the list is cleared and the
            // preview hidden below.
            if( searchCallback != null && searchCallback.startSearch( query ) ){
                // Removes queued chunk fetches from the previous query, so they are not appended
                // to the new list.
                if( searchHandler.hasMessages(MSG_SEARCH_MORE) ) {
                    searchHandler.removeMessages(MSG_SEARCH_MORE);
                }

                // The first call passes true for isClearList; its hit count becomes the position
                // given to setSelection below.
                SearchResultListInfo resultlist = searchCallback.getSearchResult( SEARCH_HIT_LIMIT, true );
                if( resultlist != null && resultlist.getHitDataNum() != 0 ){
                    position = resultlist.getHitDataNum();
                    adapter = createAdapterFromArray( resultlist.getSearchResultData() );
                }

                // Fetches one more chunk at once; only this chunk's continue flag decides whether
                // paging goes on.
                SearchResultListInfo excess = searchCallback.getSearchResult( SEARCH_HIT_LIMIT, false );
                if( excess != null && excess.getHitDataNum() != 0 ) {
                    if( adapter != null ) {
                        adapter.addSearchResultData( excess.getSearchResultData() );
                    }
                    else {
                        adapter = createAdapterFromArray( excess.getSearchResultData() );
                    }
                    hasNext = excess.getContinueFlg();
                }

                if( adapter!= null ) {
                    setPreviewVisible(true);
                }
                // 継続する場合は再度追加
                if ( hasNext && searchEnabled ){
                    // The first follow-up fetch is queued with no delay; the handler then uses
                    // scrollDelay for later ones.
                    searchHandler.sendEmptyMessage(MSG_SEARCH_MORE);
                }
            }

            resultList.setAdapter(adapter);
            if( adapter == null ){
                setPreviewVisible(false);
            }
            else{
                resultList.setSelection( position );
            }

        }
        else{
            // An empty query never reaches startSearch; the list is left with no adapter.
            resultList.setAdapter( adapter );
            // フォーカスがあればプレビューを消す
            if( searchEdit.isFocused() || resultList.isFocused() ){
                setPreviewVisible(false);
            }
        }
    }

    /**
     * Runs on touches that reach this container and when the window regains focus. It hides the
     * keyboard, then focuses the list if the list is shown and had the latest focus. Otherwise it
     * focuses the search field unless the menu is suppressed, which can bring the keyboard back
     * through focusListener.
     */
    private void restoreFocus(){
        if( isShown() ) {
            UiDialogs.hideKeyboard(this);
            if (resultList.isShown() && !editFocused) {
                resultList.requestFocus();
            }
            else if( !MenuManager.getInstance().isSuppressed() ){
                searchEdit.requestFocus();
            }
        }
    }

    /**
     * プレビューの表示/非表示を切り替える
     */
    private void setPreviewVisible( boolean visible ){
        if( previewView == null ){
            return;
        }

        if( visible ){
            previewView.setVisibility(VISIBLE);
            previewFrame.setVisibility(VISIBLE);
        }
        else {
            // The view is GONE, but the frame is only INVISIBLE, so the frame keeps its space in
            // the layout while hidden.
            previewView.setVisibility(GONE);
            previewFrame.setVisibility(INVISIBLE);
        }
    }

    /**
     * Turns a queued chunk fetch into the pendingSearch flag; with nothing queued, the flag is
     * cleared.
     */
    private void cancelPendingSearch()
    {
        if(searchHandler.hasMessages(MSG_SEARCH_MORE)) {
            searchHandler.removeMessages(MSG_SEARCH_MORE);
            pendingSearch = true;
        } else {
            pendingSearch = false;
        }
    }

    /**
     * Makes a BookMark from the block, char and flow IDs of the current row and asks the callback
     * to render it; the bitmap comes back through previewListener.
     */
    private void updatePreviewBookmark(){

        GaijiListAdapter adapter = (GaijiListAdapter)resultList.getAdapter();
        // Goes on when the position is within the adapter or the list is visible. A negative
        // position with rows present is clamped, so with position -1 and 10 rows row 0 is
        // previewed.
        if( adapter != null && (adapter.getCount() > resultList.getListItemPosition() || resultList.getVisibility() == VISIBLE )){
            int position = resultList.getListItemPosition();
            if( adapter.getCount() > 0 && position < 0 ){
                position = 0;
            }

            SearchResultData resultData = (SearchResultData)adapter.getItem( position);
            if( resultData != null ){
                BookMark bookMark = new BookMark();
                bookMark.setBlockNo( resultData.getBlockNo() );
                bookMark.setCharID( resultData.getCharID() );
                bookMark.setFlowID( resultData.getFlowID() );
                if( searchCallback != null ){
                    searchCallback.updatePreview( bookMark );
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fits the search field's text size before the children are laid out, so this pass already
        // uses the new size.
        FontInfoManager.setTextSizeForFit(searchEdit);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ){
        // Touches not consumed by a child land here; they restore focus and are always consumed.
        restoreFocus();
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if( hasFocus ){
            restoreFocus();
        }
    }

    /**
     * 画面方向変更対応
     */
    private void applyOrientation( boolean isLandscape ){
        // Switches the panel between horizontal and vertical only when orientation changes, but
        // requests layout every time, both now and again through MSG_RELAYOUT.
        if( landscape != isLandscape ){
            landscape = isLandscape;
            if( isLandscape ) {
                panelLayout.setOrientation( LinearLayout.HORIZONTAL );
            }
            else {
                panelLayout.setOrientation( LinearLayout.VERTICAL );
            }
        }
        findViewById(R.id.dict_list_container).requestLayout();
        panelLayout.requestLayout();
        DictListView.this.requestLayout();
        searchHandler.sendEmptyMessage( MSG_RELAYOUT );
    }

    /**
     * 破棄時の処理
     */
    public void release(){
        // Hides the keyboard, drops any pending search, resets the list and preview, and frees the
        // preview's and the edit area's resources.
        if( searchEdit != null ){
            UiDialogs.hideKeyboard(searchEdit);
        }
        pendingSearch = false;

        resetView();
        if( previewView != null ){
            previewView.releaseAll();
        }
        editArea.releaseIcons();
    }

    /**
     * 保留中の検索があれば現在の文字列で再検索する
     */
    public void searchIfPending() {
        // Reruns the whole search from its first chunk with the current field text.
        if( pendingSearch ){
            search( searchEdit.getText().toString());
        }
    }

    public void onLayoutChanged( int w, int h, int oldw, int oldh )
    {
        // Treats the change as landscape only when width grew and height shrank. For example,
        // 480x800 to 800x480 gives true, while unchanged sizes give false and switch to vertical.
        applyOrientation( w > oldw && h < oldh );
    }

    /**
     * 検索結果をクリアする
     */
    public void clearSearchResults()
    {
        // With no callback, this does nothing, not even cancelling queued fetches.
        if( searchCallback != null ){
            cancelPendingSearch();
            searchCallback.clearSearch();
        }
    }

    /**
     * 検索結果リスト、プレビュー、検索欄をリセットする
     */
    public void resetView(){
        // Stops paging, detaches the adapter before releasing it, destroys the preview and clears
        // the field.
        if( searchHandler != null && searchHandler.hasMessages( MSG_SEARCH_MORE )){
            searchHandler.removeMessages( MSG_SEARCH_MORE );
        }

        if( resultList.getAdapter() != null ){
            GaijiListAdapter adapter = (GaijiListAdapter)resultList.getAdapter();
            resultList.setAdapter( null );
            adapter.release();
        }

        if( searchCallback != null ){
            searchCallback.previewDestroy();
        }
        // Clearing the text fires onTextChanged; if lastQuery was not empty, search("") runs and
        // may hide the preview.
        searchEdit.setText("");
    }

    /**
     * 一覧を復元する
     */
    public void restoreListInfo( DictListInfo listInfo ){

        // 検索結果がない場合はクリアせず維持する
        setPreviewVisible(true);
        // A null or empty snapshot leaves the current list as it is; the preview has already been
        // made visible above.
        if( listInfo == null || listInfo.getResultCount() == 0 ){
            return;
        }

        // getListInfo makes a fresh snapshot of the current state; when it matches, only the focus
        // is restored.
        if( getListInfo().isSameAs( listInfo ) ){
            // 完全に一致している場合はフォーカスのみ戻す
            selecting = !pendingSearch;
            // selecting is true around these focus requests unless a search is pending, so
            // selection events they cause do not redraw the preview.
            resultList.requestFocus();
            resultList.requestFocusFromTouch();
            selecting = false;
            pendingSearch = false;
            return;
        }

        // When a search was pending, selecting stays false, so the setText below runs search for
        // the restored query if it differs. The snapshot adapter set right after that replaces the
        // resulting list.
        selecting = !pendingSearch;
        setSearchInfo( listInfo.searchInfo );
        searchEdit.setText( listInfo.getQuery() );
        // Puts the cursor at the end of the restored query.
        searchEdit.setSelection( searchEdit.getText().length() );
        resultList.setAdapter( createAdapter( listInfo.getResults() ) );
        resultList.requestFocus();
        resultList.requestFocusFromTouch();
        selecting = false;
        pendingSearch = false;
        // Restores the position only when it is inside the list; for example, position 5 with 3
        // rows is skipped.
        if( listInfo.getPosition() < resultList.getCount() ){
            resultList.setSelection( listInfo.getPosition() );
        }

    }

    /**
     * 編集欄をフォーカスする。
     */
    public void focusSearchField() {
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        // Only the release of the back key while shown is taken; it calls onBack and is consumed
        // even with no callback. The key press and all other keys go to super.
        if( isShown() && KeyEvent.ACTION_UP == event.getAction()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            if( searchCallback != null ){
                searchCallback.onBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 検索結果一覧を復元するための情報を取得する
     */
    public DictListInfo getListInfo(){
        // With no adapter the results stay null, so the snapshot's resultCount is 0 and
        // restoreListInfo ignores it.
        ListAdapter adapter = resultList.getAdapter();
        ArrayList<SearchResultData> results = null;
        if( adapter != null ){
            results = ((GaijiListAdapter)adapter).getSearchResultDataList();
        }
        return new DictListInfo( lastQuery, resultList.getListItemPosition(), this.searchInfo, results );
    }

    /**
     * 検索欄範囲を取得する
     */
    public DictSearchView2.InputRegion getSearchInfo(){
        return searchInfo;
    }

    /**
     * 検索欄範囲を設定する
     */
    public void setSearchInfo( DictSearchView2.InputRegion searchInfo ){
        // A null region is ignored. The edit area's height comes from the region rect, so top 100
        // and bottom 160 give 60. Preview setup is redone only once previewRect is known.
        if( searchInfo != null ){
            this.searchInfo = searchInfo;
            editArea.setSearchInfo( searchInfo );
            ViewGroup.LayoutParams params = editArea.getLayoutParams();
            params.height = searchInfo.getRect().bottom - searchInfo.getRect().top;
            editArea.setLayoutParams(params );
            if( searchCallback != null ){
                if( previewRect != null ){
                    searchCallback.setPreviewListener( previewListener );
                    searchCallback.previewSetting( fontInfo, previewRect );
                }
            }
        }
    }

    /**
     * タイトルを設定する
     */
    public void setTitle( String text ) {
        titleView.setText(text);
    }

    /**
     * タイトル高を設定する
     */
    public void setTitleHeight( int height ) {
        titleView.setLayoutParamsHeight( height );
    }

    /**
     * プレビューを非表示にする
     */
    public void hidePreview()
    {
        // resetView clears the list and the field first, then the preview is hidden whatever state
        // search left it in.
        resetView();
        setPreviewVisible(false);
    }
}
