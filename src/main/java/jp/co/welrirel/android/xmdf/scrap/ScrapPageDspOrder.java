package jp.co.welrirel.android.xmdf.scrap;

/**
 * Class representing content paging location information.
 */
public class ScrapPageDspOrder {
  /** Content path. */   
  private String mContentsPath;  
  /** View ID. */    
  private int mViewID;   
  /** Offset value used for paging. */    
  private int mOffset;   
  /** Display order in page. */    
  private int mDspOrder;

  /**
   * Constructor.
   * 
   * @param contentsPath
   * Content path.
   * @param viewID
   * View ID.
   * @param offset
   * Offset value used for paging.
   */
  public ScrapPageDspOrder(String contentsPath, int viewID, int offset) {
    // Display order is not a constructor argument; it starts at 0 and stays 0 until setDspOrder is
    // called, so 0 also means unset.
    mDspOrder = 0;
    mContentsPath = contentsPath;
    mViewID = viewID;
    mOffset = offset;
  }

  /**
   * Gets the content path.
   * 
   * @return the content path
   */
  public String getContentsPath() {
    return mContentsPath;
  }

  /**
   * Gets the display order in page.
   * 
   * @return the display order in page
   */
  public int getDspOrder() {
    return mDspOrder;
  }

  /**
   * Gets the offset value used for paging.
   * 
   * @return the offset value used for paging
   */
  public int getOffset() {
    return mOffset;
  }

  /**
   * Gets the view ID.
   * 
   * @return the view ID
   */
  public int getViewID() {
    return mViewID;
  }

  /**
   * Sets the content path.
   * 
   * @param contentsPath
   *          the content path
   */
  public void setContentsPath(String contentsPath) {
    mContentsPath = contentsPath;
  }

  /**
   * Sets the display order in page.
   * 
   * @param dspOrder
   *            the display order in page
   */
  public void setDspOrder(int dspOrder) {
    mDspOrder = dspOrder;
  }

  /**
   * Sets the offset value used for paging.
   * 
   * @param offset
   *            the offset value used for paging
   */
  public void setOffset(int offset) {
    // The offset is stored without range checks.
    mOffset = offset;
  }

  /**
   * Sets the view ID.
   * 
   * @param viewID
   *            the view ID
   */
  public void setViewID(int viewID) {
    mViewID = viewID;
  }

  /**
   * Constructor.
   */
  public ScrapPageDspOrder() {
    // The no-argument form leaves the path null; getContentsPath returns null until
    // setContentsPath is called.
    mContentsPath = null;
    mViewID = 0;
    mOffset = 0;
    mDspOrder = 0;
  }

}
