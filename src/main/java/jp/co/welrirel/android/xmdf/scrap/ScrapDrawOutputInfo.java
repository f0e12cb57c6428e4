package jp.co.welrirel.android.xmdf.scrap;

import android.graphics.Canvas;

/**
 * Class representing canvas information of a scrap image.
 */
public class ScrapDrawOutputInfo {
  /** Width of the canvas. */   
  private int mWidth;   
  /** Height of the canvas. */  
  private int mHeight;  
  /** Drawing canvas. */    
  private Canvas mDrawOutput;  

  /**
   * Constructor.
   * 
   * @param width
   *            Width of the canvas.
   * @param height
   *            Height of the canvas.
   * @param output
   *            Drawing canvas.
   */
  public ScrapDrawOutputInfo(int width, int height, Canvas output) {
    // Width and height are stored as given and never compared with the canvas, so they may
    // disagree with its real size.
    mWidth = width;
    mHeight = height;
    // The canvas reference is kept, not copied; null is accepted here.
    mDrawOutput = output;
  }

  /**
   * Gets the {@link Canvas}.
   * 
   * @return the {@link Canvas}
   */
  public Canvas getDrawOutput() {
    return mDrawOutput;
  }

  /**
   * Gets the height of the canvas.
   * 
   * @return the height of the canvas.
   */
  public int getHeight() {
    return mHeight;
  }

  /**
   * Gets the width of the canvas.
   * 
   * @return the width of the canvas.
   */
  public int getWidth() {
    return mWidth;
  }

  /**
   * Sets the {@link Canvas}.
   * 
   * @param output
   *            the {@link Canvas}.
   */
  public void setDrawOutput(Canvas output) {
    mDrawOutput = output;
  }

  /**
   * Sets the height of the canvas.
   * 
   * @param height
   *            the height of the canvas.
   */
  public void setHeight(int height) {
    mHeight = height;
  }

  /**
   * Sets the width of the canvas.
   * 
   * @param width
   *            the width of the canvas.
   */
  public void setWidth(int width) {
    // Changing the width does not resize the canvas.
    mWidth = width;
  }

}
