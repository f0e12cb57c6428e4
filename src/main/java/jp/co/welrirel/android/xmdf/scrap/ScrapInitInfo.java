package jp.co.welrirel.android.xmdf.scrap;

/**
 * Class representing initialization information for a scrap.
 */
public class ScrapInitInfo {
  /** Temporary folder path used to build and save scrap book data. */
  private String mTmpFolderPath;

  /**
   * Constructor.
   * 
   * @param path
   * Temporary folder path used to build and save scrap book data.
   */
  public ScrapInitInfo(String path) {
    // The path is stored without checks; a null, empty or nonexistent folder is accepted here.
    mTmpFolderPath = path;
  }

  /**
   * Gets the temporary folder path used to build and save scrap book data.
   * 
   * @return the temporary folder path used to build and save scrap book data
   */
  public String getTmpFolderPath() {
    return mTmpFolderPath;
  }

  /**
   * Sets the temporary folder path used to build and save scrap book data.
   * 
   * @param path
   *            the temporary folder path used to build and save scrap book data
   */
  public void setTmpFolderPath(String path) {
    mTmpFolderPath = path;
  }
}
