package jp.co.welrirel.xmdf.xmdfng;

/**
 * One registered view type: its code, its name, the view class built for it and its flags.
 */
public class ScrapItemsHolder {
   private final int typeCode;
   private final String typeName;
   private final Class<?> viewClass;
   private final boolean primary;
   private final boolean secondary;

   public ScrapItemsHolder(int typeCode, String typeName, Class<?> viewClass, boolean primary, boolean secondary) {
      this.typeCode = typeCode;
      this.typeName = typeName;
      this.viewClass = viewClass;
      this.primary = primary;
      this.secondary = secondary;
   }

   public int getTypeCode() {
      return typeCode;
   }

   public String getTypeName() {
      return typeName;
   }

   public Class<?> getViewClass() {
      return viewClass;
   }

   public boolean isPrimary() {
      return primary;
   }

   public boolean isSecondary() {
      return secondary;
   }
}
