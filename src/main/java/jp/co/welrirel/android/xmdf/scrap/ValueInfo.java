package jp.co.welrirel.android.xmdf.scrap;

/**
 * Class representing data information. This class can represent either integer or Boolean data.
 */
public class ValueInfo {
  /** Bool data. */   
  private boolean valBool; 
  /** Int data. */   
  private int valInt; 

  /**
   * Constructor.
   */
  public ValueInfo() {
    // Both fields always exist and nothing records which one was set; the one not set keeps its
    // default.
    valBool = false;
    valInt = 0;
  }

  /**
   * Gets the int data.
   * 
   * @return the int data
   */
  public int getValInt() {
    return valInt;
  }

  /**
   * Gets the boolean data.
   * 
   * @return the boolean data
   */
  public boolean isValBool() {
    return valBool;
  }

  /**
   * Sets the boolean data.
   * 
   * @param valBool
   *            the boolean data
   */
  public void setValBool(boolean valBool) {
    this.valBool = valBool;
  }

  /**
   * Sets the int data.
   * 
   * @param valInt
   *            the int data
   */
  public void setValInt(int valInt) {
    this.valInt = valInt;
  }

  /**
   * Constructor.
   * 
   * @param ValInt
   * Int data.
   */
  public ValueInfo(int ValInt) {
    // Building from an int leaves the boolean false, so isValBool cannot tell false from not
    // given.
    valBool = false;
    valInt = ValInt;
  }

  /**
   * Constructor.
   * 
   * @param ValBool
   * Bool data.
   */
  public ValueInfo(boolean ValBool) {
    // Building from a boolean leaves the int at 0.
    valInt = 0;
    valBool = ValBool;
  }
}
