/*
 * Supplies the extra view types as one shared array, which is empty, so loops over all() run zero
 * times.
 */
package jp.co.welrirel.xmdf.xmdfng;

/**
 * The view types added to the built-in ones (0 to 2, shown by XmdfBookView). This build registers
 * none.
 */
public class ViewTypeRegistry {
   private static final ScrapItemsHolder[] TYPES = new ScrapItemsHolder[0];

   public static ScrapItemsHolder[] all() {
      return TYPES;
   }
}
