package jp.co.welrirel.android.xmdf.scrap;

/**
 * Class representing the page information for this scrap object.
 */
public class ScrapbookPageInfo {
  /** View ID. */    
  private int mViewId;   
  /** Position ID of the page. */    
  private int mDsp_order;  
  /** Flow ID. */  
  private int mFlowIndex;  
  /** Offset value to access the page. */    
  private int mOffset;   

  /**
   * Constructor.
   * 
   * @param viewId
   * View ID.
   * @param dspOrder
   * Position ID of the page.
   */
  public ScrapbookPageInfo(int viewId, int dspOrder) {
    // This form sets flow index and offset to 0, as the no-argument form does, so a 0 flow index
    // cannot be told apart from an unset one.
    mViewId = viewId;
    mFlowIndex = 0;
    mDsp_order = dspOrder;
    mOffset = 0;    
  }

  /**
   * Constructor.
   * 
   * @param viewId
   * View ID.
   * @param dspOrder
   * Position ID of the page.
   * @param flowIndex
   * Flow ID.
   * @param offset
   * Offset value to access the page.
   */
  public ScrapbookPageInfo(int viewId, int dspOrder, int flowIndex, int offset) {
    // Parameter order is view ID, display order, flow index, offset; all are int, so a swap
    // compiles unnoticed.
    mViewId = viewId;
    mDsp_order = dspOrder;
    mFlowIndex = flowIndex;
    mOffset = offset;
  }

  /**
   * Constructor.
   */
  public ScrapbookPageInfo() {
    mViewId = 0;
    mDsp_order = 0;
    mFlowIndex = 0;
    mOffset = 0;   
  }

  /**
   * Gets the position ID of the page.
   * 
   * @return the position ID of the page
   */
  public int getDsp_order() {
    // Display order is read through getDsp_order and written through setDsp_order.
    return mDsp_order;
  }

  /**
   * Gets the flow ID.
   * 
   * @return the flow ID
   */
  public int getFlowIndex() {
    return mFlowIndex;
  }

  /**
   * Gets the offset value to access the page.
   * 
   * @return the offset value to access the page
   */
  public int getOffset() {
    return mOffset;
  }

  /**
   * Gets the view ID.
   * 
   * @return the view ID
   */
  public int getViewId() {
    return mViewId;
  }

  /**
   * Sets the position ID of the page.
   * 
   * @param dspOrder
   *            the position ID of the page
   */
  public void setDsp_order(int dspOrder) {
    mDsp_order = dspOrder;
  }

  /**
   * Sets the flow ID.
   * 
   * @param flowIndex
   *            the flow ID
   */
  public void setFlowIndex(int flowIndex) {
    mFlowIndex = flowIndex;
  }

  /**
   * Sets the offset value to access the page.
   * 
   * @param offset
   *            the offset value to access the page
   */
  public void setOffset(int offset) {
    mOffset = offset;
  }

  /**
   * Sets the view ID.
   * 
   * @param viewId
   *            the view ID
   */
  public void setViewId(int viewId) {
    mViewId = viewId;
  }

}
