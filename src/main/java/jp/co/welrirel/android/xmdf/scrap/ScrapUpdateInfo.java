package jp.co.welrirel.android.xmdf.scrap;

/**
 * Class representing update information of the scrap (bookmark) table.
 */
public class ScrapUpdateInfo {
  /** Operation count. */    
  private int mOperationNum;  
  /** List path. */  
  private String mListPath; 

  /**
   * Constructor.
   */
  public ScrapUpdateInfo() {
    // The operation count starts at 0 and the list path at null; this class never increments the
    // count, it only stores what setOperationNum gives.
    mOperationNum = 0;
    mListPath = null;
  } 

  /**
   * Gets the list path.
   * 
   * @return the list path
   */
  public String getListPath() {
    return mListPath;
  }

  /**
   * Gets the operation count.
   * 
   * @return the operation count
   */
  public int getOperationNum() {
    return mOperationNum;
  }

  /**
   * Sets the list path.
   * 
   * @param listPath
   *            the list path
   */
  public void setListPath(String listPath) {
    mListPath = listPath;
  }

  /**
   * Sets the operation count.
   * 
   * @param operationNum
   *            the operation count
   */
  public void setOperationNum(int operationNum) {
    mOperationNum = operationNum;
  }

}
