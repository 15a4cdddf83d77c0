/*
 * Static helpers used by the database layer. They build SQL select-list and left-join fragments,
 * test strings for blankness, and compute UTC day starts and dates. For images they decode, split
 * and merge the alpha channel, measure transparency and encode to JPEG. getBitmapMask and
 * getBitmap(image, mask) are a pair: the first turns alpha into a grey image, and the second puts
 * that grey level back as alpha.
 */
package com.syladex.fc.base.sqlite.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Helper
{
   /**
    * Every date helper uses this zone, so "start of day" means midnight UTC, not local midnight.
    */
   static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

   public static String SqlAliasField(String tableName,
                                      String fldName,
                                      String alias)
   {
   return Helper.SqlAliasField(tableName, fldName, alias, false);
   }

   /**
    * Builds one select-list entry, for example ("lang", "name", "n") gives " lang.name as 'n', ".
    * With last true it ends in a space instead of ", ", so the final column leaves no trailing
    * comma before FROM.
    */
   public static String SqlAliasField(String tableName,
                                      String fldName,
                                      String alias,
                                      boolean last)
   {
   StringBuilder SQLString = new StringBuilder();
   SQLString.append(" ");
   SQLString.append(tableName);
   SQLString.append(".");
   SQLString.append(fldName);
   SQLString.append(" as ");
   SQLString.append("'");
   SQLString.append(alias);
   SQLString.append("'");
   if (last == false)
      {
      SQLString.append(", ");
      }
   else
      {
      SQLString.append(" ");
      }

   return SQLString.toString();
   }

   /**
    * Builds, for example, " left join lang l on (l.id = w.lang) " from ("lang", "l", "id", "w",
    * "lang"). With an empty alias the ON clause names the table itself instead.
    */
   public static String SqlLJoin(String tableName, String tableNameAlias, String field1, String tA2, String field2)
   {
   StringBuilder SQLString = new StringBuilder();
   SQLString.append(" left join ");
   SQLString.append(tableName);
   SQLString.append(" ");
   SQLString.append(tableNameAlias);
   SQLString.append(" on (");
   if (tableNameAlias.isEmpty() == true)
      {
      SQLString.append(tableName);
      }
   else
      {
      SQLString.append(tableNameAlias);
      }
   SQLString.append(".");
   SQLString.append(field1);
   SQLString.append(" = ");
   SQLString.append(tA2);
   SQLString.append(".");
   SQLString.append(field2);
   SQLString.append(") ");

   return SQLString.toString();
   }

   /**
    * Returns true when no strings are passed, or when any of them is null or only whitespace.
    * ("a", " ") gives true, ("a", "b") gives false.
    */
   public static boolean atLeastOneIsEmpty(String ...strings)
   {
   boolean state = true;
   if (strings.length > 0)
      {
      state = false;
      for (String x : strings)
         {
         // state is still false when this runs, so this is simply the blank test; the loop stops
         // at the first blank string.
         state = (state || ((x == null) || (x.trim().length() == 0)))?(true):(false);
         if (true == state)
            break;
         }
      }

   return state;
   }

   static public long getBeginOfThisDayInMillis()
   {
   // Takes the current instant and zeroes the time fields in UTC, giving today's 00:00 UTC in
   // epoch milliseconds.
   Calendar cal = new GregorianCalendar( utcTimeZone );

   cal.set(Calendar.HOUR_OF_DAY, 0);
   cal.set(Calendar.MINUTE, 0);
   cal.set(Calendar.SECOND, 0);
   cal.set(Calendar.MILLISECOND, 0);

   return cal.getTimeInMillis();
   }

   /**
    * Same as above for a given instant: any time on a UTC day maps to that day's 00:00 UTC.
    */
   static public long getBeginOfThisDayInMillis(long tm)
   {
   Calendar cal = new GregorianCalendar(utcTimeZone);
   cal.setTimeInMillis(tm);

   cal.set(Calendar.HOUR_OF_DAY, 0);
   cal.set(Calendar.MINUTE, 0);
   cal.set(Calendar.SECOND, 0);
   cal.set(Calendar.MILLISECOND, 0);

   return cal.getTimeInMillis();
   }

   static public Bitmap getBitmap(byte[] image)
   {
   // Null bytes give null, and BitmapFactory also returns null for data it cannot decode.
   return (image != null) ?
      (BitmapFactory.decodeByteArray(image, 0, image.length)) :
      (null);
   }

   /**
    * Merges a colour image with a same-sized mask image into an ARGB bitmap whose alpha comes from
    * the mask. On a size mismatch it logs, reports to Crashlytics and returns null.
    */
   static public Bitmap getBitmap(byte[] imageBits, byte[] maskBits)
   {
   Bitmap bmpImage = getBitmap(imageBits);
   Bitmap bmpMaskImage = getBitmap(maskBits);

   Bitmap result = null;
   if ((bmpImage.getWidth() == bmpMaskImage.getWidth() && bmpImage.getHeight() == bmpMaskImage.getHeight()))
      {
      int h = bmpImage.getHeight();

      int w = bmpImage.getWidth();

      //create a blank bitmap with the same dimensions
      result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

      // Single-row buffers are reused for every row, so memory stays at two rows of width w.
      int[] pixels = new int[w];
      int[] maskPixels = new int[w];
      //iteration through pixels
      // get pixel array from source for current Y row
      for (int y = 0; y < h; ++y)
         {
         bmpImage.getPixels(pixels, 0, w, 0, y, w, 1);
         bmpMaskImage.getPixels(maskPixels, 0, w, 0, y, w, 1);

         // iterate through all the x pixels for the current row
         for(int x = 0; x < w; ++x)
            {
            // Keeps the image's RGB and moves the mask's red byte (bits 16-23) into alpha. A mask
            // pixel 0xFF804020 shifted left by 8 gives 0x80402000, and masking that leaves alpha
            // 0x80.
            pixels[x] = pixels[x] & 0x00FFFFFF | ((maskPixels[x] << 8) & 0xFF000000);
            }

         result.setPixels(pixels, 0, w, 0, y, w, 1);
         }
      }
   else
      {
      Log.e("Helper.getBitmap", "getBitmap from JPEG, sizes for image and mask are different");

      Crashlytics.log(android.util.Log.ERROR, "Helper.getBitmap", "getBitmap from JPEG, sizes for image and mask are different");

      Throwable ex = new Throwable("getBitmap from JPEG, sizes for image and mask are different");
      Crashlytics.logException(ex);
      }

   return result;
   }

   /**
    * Turns each pixel's alpha into a grey level in R, G and B, leaving the top byte zero. Alpha
    * 0x80 becomes 0x00808080. This lets alpha survive a JPEG encoding that drops the alpha
    * channel.
    */
   static public Bitmap getBitmapMask(Bitmap image)
   {
   int h;
   int w;

   Bitmap result = null;

   if (image != null)
      {
      h = image.getHeight();
      w = image.getWidth();

      result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      if (result != null)
         {
         //a variable to hold a color
         int pixel;

         int[] pixels = new int[w];

         //iteration through pixels
         // get pixel array from source for current Y row
         for (int y = 0; y < h; ++y)
            {
            image.getPixels(pixels, 0, w, 0, y, w, 1);
            // iterate through all the x pixels for the current row
            for(int x = 0; x < w; ++x)
               {
               // The unsigned shift makes alpha 0xFF come out as 255 rather than -1.
               pixel = (pixels[x] & 0xFF000000) >>> 24;
               pixels[x] = (pixel | pixel << 8 | pixel << 16);
               }

            result.setPixels(pixels, 0, w, 0, y, w, 1);
            }
         }
      }

   return result;
   }

   /**
    * Returns the share of fully transparent pixels, from 0 to 1. A 100x100 image with 2500 pixels
    * at alpha 0 gives 0.25, and a null image gives 0.
    */
   static public float getBitmapTransparentPixelsCoeff(Bitmap image)
   {
   float result = 0;

   if (image != null)
      {
      int w = image.getWidth();
      int h = image.getHeight();

      int transpParentPixelCount = 0;

      //iteration through pixels
      //get pixel array from source for current Y row
      int[] pixels = new int[w];
      for (int y = 0; y < h; ++y)
         {
         image.getPixels(pixels, 0, w, 0, y, w, 1);
         //iterate through all the x pixels for the current row
         for(int x = 0; x < w; ++x)
            {
            // The signed shift is enough here because only a zero alpha is tested.
            if (((pixels[x] & 0xFF000000) >> 24) == 0x0)
               transpParentPixelCount += 1;
            }
         }

      // Dividing only when the count is positive means a zero-sized image returns 0 instead of
      // dividing by zero.
      result = (transpParentPixelCount > 0) ?
               ((float)transpParentPixelCount / (h * w)) :
               (0);
      }

   return result;
   }

   static public byte[] getBytes(Bitmap bitmap)
   {
   byte[] result = null;
   if (bitmap != null)
      {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // JPEG at quality 80 has no alpha channel, which is why transparency travels separately as a
      // mask image.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
      result = baos.toByteArray();
      }

   return result;
   }

   public static Date getCurrentDate()
   {
   // A Date is an instant, so the UTC calendar does not change the value; this is the current
   // time.
   return Calendar.getInstance(utcTimeZone).getTime();
   }

   public static Date getDateFromMilliseconds(long ms)
   {
   Calendar cal = new GregorianCalendar( utcTimeZone );
   cal.setTimeInMillis(ms);
   return cal.getTime();
   }

   public static Date getFirstDate()
   {
   Calendar cal = new GregorianCalendar( utcTimeZone );
   cal.set(1971, 0, 1); // 1 January 1971
   return cal.getTime();
   }
}
