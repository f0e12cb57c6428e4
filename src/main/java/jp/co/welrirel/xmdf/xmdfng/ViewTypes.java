/*
 * Static lookup over the ScrapItemsHolder array that ViewTypeRegistry supplies once when the class
 * initializes. Each method scans the array in order and uses the first holder that matches by view
 * class or type code, so array order decides between duplicate codes. A miss gives -1, null or
 * false.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.view.View;

public class ViewTypes {
   private static ScrapItemsHolder[] types;

   static {
      types = ViewTypeRegistry.all();
   }

   /**
    * Subclasses of a holder's view class match too. A null view matches no holder and gives -1.
    */
   public static int indexOf(View view) {
      ScrapItemsHolder[] holders = types;
      int index = 0;

      for (ScrapItemsHolder holder : holders) {
         if (holder.getViewClass().isInstance(view)) {
            return index;
         }

         ++index;
      }

      return -1;
   }

   /**
    * Returns the shared array itself, so a caller's changes affect every lookup here.
    */
   public static ScrapItemsHolder[] getTypes() {
      return types;
   }

   /**
    * Builds the view through a public constructor that takes a Context. Any reflection failure is
    * printed and yields null, as does an unknown code.
    */
   public static View createView(Integer typeCode, Context context) {
      ScrapItemsHolder[] holders = types;
      int count = holders.length;

      for(int i = 0; i < count; ++i) {
         ScrapItemsHolder holder = holders[i];
         if (holder.getTypeCode() == typeCode) {
            try {
               return (View)holder.getViewClass().getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
               e.printStackTrace();
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Puts the given codes first and then every holder's code, keeping duplicates. For example, {7,
    * 8} with holders coded 1 and 2 gives {7, 8, 1, 2}.
    */
   public static int[] appendTypeCodes(int[] codes) {
      int[] result = new int[types.length + codes.length];
      int count = codes.length;
      int pos = 0;

      for(int i = 0; i < count; ++i) {
         result[pos] = codes[i];
         ++pos;
      }

      ScrapItemsHolder[] holders = types;
      count = holders.length;

      for(int i = 0; i < count; ++i) {
         result[pos] = holders[i].getTypeCode();
         ++pos;
      }

      return result;
   }

   public static String getTypeName(Integer typeCode) {
      ScrapItemsHolder[] holders = types;
      int count = holders.length;

      for(int i = 0; i < count; ++i) {
         ScrapItemsHolder holder = holders[i];
         if (holder.getTypeCode() == typeCode) {
            return holder.getTypeName();
         }
      }

      return null;
   }

   /**
    * An unknown code gives false, the same answer as a holder whose primary flag is false.
    */
   public static boolean isPrimaryFlag(int typeCode) {
      ScrapItemsHolder[] holders = types;
      int count = holders.length;

      for(int i = 0; i < count; ++i) {
         ScrapItemsHolder holder = holders[i];
         if (holder.getTypeCode() == typeCode) {
            return holder.isPrimary();
         }
      }

      return false;
   }

   /**
    * An unknown code gives false, the same answer as a holder whose secondary flag is false.
    */
   public static boolean isSecondaryFlag(int typeCode) {
      ScrapItemsHolder[] holders = types;
      int count = holders.length;

      for(int i = 0; i < count; ++i) {
         ScrapItemsHolder holder = holders[i];
         if (holder.getTypeCode() == typeCode) {
            return holder.isSecondary();
         }
      }

      return false;
   }

   public static boolean hasType(int typeCode) {
      ScrapItemsHolder[] holders = types;
      int count = holders.length;

      for(int i = 0; i < count; ++i) {
         if (holders[i].getTypeCode() == typeCode) {
            return true;
         }
      }

      return false;
   }
}
