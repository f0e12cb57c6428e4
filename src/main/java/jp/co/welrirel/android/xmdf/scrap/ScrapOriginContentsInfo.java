package jp.co.welrirel.android.xmdf.scrap;

/**
 * Class representing scrap information.
 */
public class ScrapOriginContentsInfo {
  /** Content path. */   
  private String mContentsPath;  
  /** Content ID. */   
  private String mContentsID;  
  /** Page information. */    
  private ScrapbookPageInfo mPageInfo;   
  /** Scrap detail data. */   
  private ScrapOriginContentsDetailInfo mContentsData;

  /**
   * Constructor.
   * 
   * @param contentsPath
   *            Content path.
   * @param contentsID
   *            Content ID.
   * @param pageInfo
   *            Page information.
   * @param contentsData
   *            Scrap detail data.
   */
  public ScrapOriginContentsInfo(String contentsPath, String contentsID,
      ScrapbookPageInfo pageInfo, ScrapOriginContentsDetailInfo contentsData) {
    // The page information and detail objects are held by reference, so later changes made through
    // their setters are seen here as well.
    mContentsPath = contentsPath;
    // This contents ID is a separate field from the contents ID inside contentsData; setting one
    // does not update the other.
    mContentsID = contentsID;
    mPageInfo = pageInfo;
    // Any argument may be null; the matching getter then returns null.
    mContentsData = contentsData;
  }

  /**
   * Gets the scrap detail data.
   * 
   * @return the scrap detail data
   */
  public ScrapOriginContentsDetailInfo getContentsData() {
    return mContentsData;
  }

  /**
   * Gets the content ID.
   * 
   * @return the content ID
   */
  public String getContentsID() {
    return mContentsID;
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
   * Gets the page information.
   * 
   * @return the page information
   */
  public ScrapbookPageInfo getPageInfo() {
    return mPageInfo;
  }

  /**
   * Sets the scrap detail data.
   * 
   * @param contentsData
   *            the scrap detail data
   */
  public void setContentsData(ScrapOriginContentsDetailInfo contentsData) {
    mContentsData = contentsData;
  }

  /**
   * Sets the content ID.
   * 
   * @param contentsID
   *            the content ID
   */
  public void setContentsID(String contentsID) {
    mContentsID = contentsID;
  }

  /**
   * Sets the content path.
   * 
   * @param contentsPath
   *            the content path
   */
  public void setContentsPath(String contentsPath) {
    mContentsPath = contentsPath;
  }

  /**
   * Sets the page information.
   * 
   * @param pageInfo
   *            the page information
   */
  public void setPageInfo(ScrapbookPageInfo pageInfo) {
    mPageInfo = pageInfo;
  }

}
