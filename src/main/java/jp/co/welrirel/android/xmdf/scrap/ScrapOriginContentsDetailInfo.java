package jp.co.welrirel.android.xmdf.scrap;

/**
 * Class representing scrap document data. (Main data)
 */
public class ScrapOriginContentsDetailInfo {
  /** Scrap title. */
  private String mTitle;

  /** Start flow index. */
  private int mStartFlowIndex;

  /** End flow index. */
  private int mEndFlowIndex;

  /** Start offset value. */
  private int mStartOffset;

  /** End offset value. */
  private int mEndOffset;

  /** Block index. */
  private int mBlockNo;

  /** Percentage of digest display. */
  private int mCurrentRate;

  /** Date the scrap was added. */
  private String mAddDate;

  /** Date the scrap will be deleted. */
  private String mExpiredate;

  /** View ID. */
  private int mViewID;

  /** View number. */
  private int mView;

  /** Drawing mode for 2-page mode. */
  private int mPageExpression;

  /** Contents ID. */
  private String mContentsID;

  /**
   * Constructor.
   */
  public ScrapOriginContentsDetailInfo() {
    // The no-argument form leaves every string null and every number 0, so readers of a default
    // instance must handle a null title, null dates and a null contents ID.
    mTitle = null;
    // Flow indexes and offsets are not checked for order; a start greater than its end is kept as
    // is.
    mStartFlowIndex = 0;
    mEndFlowIndex = 0;
    mStartOffset = 0;
    mEndOffset = 0;
    mBlockNo = 0;
    // The percentage is not limited to 0 to 100 here.
    mCurrentRate = 0;
    // Dates are kept as text; no format is parsed or enforced.
    mAddDate = null;
    mExpiredate = null;
    mViewID = 0;
    mView = 0;
    mPageExpression = 0;
    // This contents ID is independent of the contents ID in ScrapOriginContentsInfo; nothing keeps
    // the two equal.
    mContentsID = null;
  }

  /**
   * Gets the date the scrap was added.
   * 
   * @return the date the scrap was added
   */
  public String getAddDate() {
    return mAddDate;
  }

  /**
   * Gets the block index.
   * 
   * @return the block index
   */
  public int getBlockNo() {
    return mBlockNo;
  }

  /**
   * Gets the contents ID.
   * 
   * @return the contents ID
   */
  public String getContentsID() {
    return mContentsID;
  }

  /**
   * Gets the percentage of digest display.
   * 
   * @return the percentage
   */
  public int getCurrentRate() {
    return mCurrentRate;
  }

  /**
   * Gets the end flow index.
   * 
   * @return the end flow index
   */
  public int getEndFlowIndex() {
    return mEndFlowIndex;
  }

  /**
   * Gets the end offset value.
   * 
   * @return the end offset value
   */
  public int getEndOffset() {
    return mEndOffset;
  }

  /**
   * Gets the date the scrap will be deleted.
   * 
   * @return the date the scrap will be deleted
   */
  public String getExpireDate() {
    return mExpiredate;
  }

  /**
   * Gets the drawing mode for 2-page mode.
   * 
   * @return the drawing mode for 2-page mode
   */
  public int getPageExpression() {
    return mPageExpression;
  }

  /**
   * Gets the start flow index.
   * 
   * @return the start flow index
   */
  public int getStartFlowIndex() {
    return mStartFlowIndex;
  }

  /**
   * Gets the start offset value.
   * 
   * @return the start offset value
   */
  public int getStartOffset() {
    return mStartOffset;
  }

  /**
   * Gets the scrap title.
   * 
   * @return the scrap title
   */
  public String getTitle() {
    return mTitle;
  }

  /**
   * Gets the view number.
   * 
   * @return the view number
   */
  public int getView() {
    return mView;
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
   * Sets the date the scrap was added.
   * 
   * @param date
   *            the date the scrap was added
   */
  public void setAddDate(String date) {
    mAddDate = date;
  }

  /**
   * Sets the block index.
   * 
   * @param blockNo
   *            the block index
   */
  public void setBlockNo(int blockNo) {
    mBlockNo = blockNo;
  }

  /**
   * Sets the contents ID.
   * 
   * @param contentsID
   *            the contents ID
   */
  public void setContentsID(String contentsID) {
    mContentsID = contentsID;
  }

  /**
   * Sets the percentage of digest display.
   * 
   * @param currentRate
   *            the percentage
   */
  public void setCurrentRate(int currentRate) {
    mCurrentRate = currentRate;
  }

  /**
   * Sets the end flow index.
   * 
   * @param endFlowIndex
   *            the end flow index
   */
  public void setEndFlowIndex(int endFlowIndex) {
    mEndFlowIndex = endFlowIndex;
  }

  /**
   * Sets the end offset value.
   * 
   * @param endOffset
   *            the end offset value
   */
  public void setEndOffset(int endOffset) {
    mEndOffset = endOffset;
  }

  /**
   * Sets the date the scrap will be deleted.
   * 
   * @param date
   *            the date the scrap will be deleted
   */
  public void setExpireDate(String date) {
    // The value is stored in mExpiredate and read back through getExpireDate.
    mExpiredate = date;
  }

  /**
   * Sets the drawing mode for 2-page mode.
   * 
   * @param pageExpression
   *            the drawing mode for 2-page mode
   */
  public void setPageExpression(int pageExpression) {
    mPageExpression = pageExpression;
  }

  /**
   * Sets the start flow index.
   * 
   * @param startFlowIndex
   *            the start flow index
   */
  public void setStartFlowIndex(int startFlowIndex) {
    mStartFlowIndex = startFlowIndex;
  }

  /**
   * Sets the start offset value.
   * 
   * @param startOffset
   *            the start offset value
   */
  public void setStartOffset(int startOffset) {
    mStartOffset = startOffset;
  }

  /**
   * Sets the scrap title.
   * 
   * @param title
   *            the scrap title
   */
  public void setTitle(String title) {
    mTitle = title;
  }

  /**
   * Sets the view number.
   * 
   * @param view
   *            the view number
   */
  public void setView(int view) {
    mView = view;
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
   * 
   * @param title
   *            the scrap title
   * @param startFlowIndex
   *            the start flow index
   * @param endFlowIndex
   *            the end flow index
   * @param startOffset
   *            the start offset value
   * @param endOffset
   *            the end offset value
   * @param blockNo
   *            the block index
   * @param currentRate
   *            the percentage of digest display
   * @param addDate
   *            the date the scrap was added
   * @param expireDate
   *            the date the scrap will be deleted
   * @param viewID
   *            the view ID
   * @param view
   *            the view number
   * @param pageExpression
   *            the drawing mode for 2-page mode
   * @param contentsID
   *            the contents ID
   */
  public ScrapOriginContentsDetailInfo(String title, int startFlowIndex,
      int endFlowIndex, int startOffset, int endOffset, int blockNo,
      int currentRate, String addDate, String expireDate, int viewID,
      int view, int pageExpression, String contentsID) {
    // Many parameters share the int or String type, so swapping two of them compiles without
    // error; callers must follow this order exactly: title, start and end flow index, start and
    // end offset, block, rate, added and expiry dates, view ID, view, page mode, contents ID.
    mTitle = title;
    mStartFlowIndex = startFlowIndex;
    mEndFlowIndex = endFlowIndex;
    mStartOffset = startOffset;
    mEndOffset = endOffset;
    mBlockNo = blockNo;
    mCurrentRate = currentRate;
    mAddDate = addDate;
    mExpiredate = expireDate;
    mViewID = viewID;
    mView = view;
    mPageExpression = pageExpression;
    mContentsID = contentsID;
  }

}
