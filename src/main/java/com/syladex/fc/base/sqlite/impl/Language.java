/*
 * One row of the lang table. load selects the row by id and reads its columns by the FIELDS
 * ordinals, reading the five newer columns only when the database version is 2 or higher. A found
 * row is then passed to data.addLanguage. save inserts when the id is -1, otherwise it updates.
 * Equality, hashing and ordering use only the id.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.syladex.fc.base.sqlite.ILanguage;

public class Language extends DataBaseHolder implements ILanguage
{
   private String                          name                    = null;
   private String                          abbr                    = null;
   private String                          original_name           = null;
   private String                          abbr2                   = null;
   /**
    * Defaults kept when the schema has no such columns or no row is found. lorder 3 is below 999,
    * so such a language stays visible.
    */
   private int                             lorder                  = 3;
   private int                             importance              = 10;
   private int                             orientation             = 0;

   /**
    * Column names of lang. load uses each ordinal as the cursor column index for "Select *", so
    * the constant order must match the table's column order.
    */
   public enum FIELDS
   {
      ID                   ("id"),
      NAME                 ("'name'"),
      ABBR                 ("'abbr'"),
      ORIGINAL_NAME        ("'original_name'"),
      ABBR2                ("'abbr2'"),
      LORDER               ("'lorder'"),
      IMPORTANCE           ("'importance'"),
      ORIENTATION          ("'orientation'"),
      ;

      private String name;

      private FIELDS(String name)
      {
      this.name = name;
      }

      public String toString()
      {
      return this.name;
      }
   }

   /**
    * Only the class and id are compared, so two records with the same id but different names are
    * equal.
    */
   @Override
   public boolean equals(Object obj)
   {
   if (this == obj)
      {
      return true;
      }
   if (obj == null)
      {
      return false;
      }
   if (getClass() != obj.getClass())
      {
      return false;
      }
   Language other = (Language) obj;
   if (this.id != other.id)
      {
      return false;
      }
   return true;
   }

   @Override
   public int hashCode()
   {
   final int prime = 31;
   int result = 1;
   result = prime * result + this.id;

   return result;
   }

   public String toString()
   {
   return (new StringBuffer()).append(this.id).append(" name:").append(this.getName()).append(" abbr:").append(this.getAbbr()).toString();
   }

   /**
    * Orders by id ascending. A null argument throws NullPointerException.
    */
   public int compareTo(ILanguage another)
   {
   if (another != null)
      {
      if (this.getId() < another.getId())
         return -1;
      else if (this.getId() == another.getId())
         return 0;
      else if (this.getId() > another.getId())
         return 1;
      }
   throw new NullPointerException();
   }

   @Override
   public void load()
   {
   if (this.isValid() == true)
      {
      Cursor cur = db.rawQuery("Select * from lang where " + FIELDS.ID.toString() + " = " + Integer.valueOf(this.id).toString(), null);
      
      // When no row has this id, every field keeps its value and the record is not passed to
      // data.addLanguage.
      if (cur.moveToFirst())
         {
         name = cur.getString(FIELDS.NAME.ordinal());
         abbr = cur.getString(FIELDS.ABBR.ordinal());

         // Version 1 tables lack these columns, so they keep their defaults.
         if (db.getVersion() >= 2)
            {
            original_name = cur.getString(FIELDS.ORIGINAL_NAME.ordinal());
            abbr2 = cur.getString(FIELDS.ABBR2.ordinal());
            lorder = cur.getInt(FIELDS.LORDER.ordinal());
            importance = cur.getInt(FIELDS.IMPORTANCE.ordinal());
            orientation = cur.getInt(FIELDS.ORIENTATION.ordinal());
            }

         data.addLanguage(this);
         }

      cur.close();
      }
   }

   @Override
   @Deprecated
   public void save()
   {
   if (this.isValid() == true)
      {
      ContentValues newValues = new ContentValues();
      newValues.put(FIELDS.NAME.toString(), this.name);
      newValues.put(FIELDS.ABBR.toString(), this.abbr);

      if (db.getVersion() >= 2)
         {
         newValues.put(FIELDS.ORIGINAL_NAME.toString(), this.original_name);
         newValues.put(FIELDS.ABBR2.toString(), this.abbr2);
         newValues.put(FIELDS.LORDER.toString(), this.lorder);
         newValues.put(FIELDS.IMPORTANCE.toString(), this.importance);
         newValues.put(FIELDS.ORIENTATION.toString(), this.orientation);
         }

      // -1 marks a record not yet stored, and the new row id becomes its id. SQLiteDatabase.insert
      // returns -1 on failure, so the id then stays -1.
      if (id == -1)
         {
         this.id = (int)db.insert("lang", null, newValues);
         }
      else
         {
         db.update("lang", newValues, FIELDS.ID.toString() + " = ?", new String[] {String.valueOf(id)});
         }
      }
   }

   @Override
   public String getName()
   {
   return name;
   }

   @Override
   public void setName(String name)
   {
   this.name = name;
   }

   @Override
   public String getAbbr()
   {
   return abbr;
   }

   @Override
   public void setAbbr(String abbr)
   {
   this.abbr = abbr;
   }

   @Override
   public String getOriginalName()
   {
   return original_name;
   }

   @Override
   public void setOriginalName(String oriname)
   {
   this.original_name = oriname;
   }

   @Override
   public String getAbbr2()
   {
   return abbr2;
   }

   @Override
   public void setAbbr2(String abbr2)
   {
   this.abbr2 = abbr2;
   }

   @Override
   public Integer getLOrder()
   {
   return lorder;
   }

   @Override
   public void setLOrder(Integer lorder)
   {
   // Unboxing a null Integer here throws NullPointerException.
   this.lorder = lorder;
   }

   @Override
   public Integer getImportance()
   {
   return importance;
   }

   @Override
   public void setImportance(Integer importance)
   {
   this.importance = importance;
   }

   @Override
   public Integer getOrientation()
   {
   return orientation;
   }

   @Override
   public void setOrientation(Integer orientation)
   {
   this.orientation = orientation;
   }

   @Override
   public boolean isVisible()
   {
   // An order of 999 or more hides the language from the lists.
   return this.lorder < 999;
   }

   @Override
   @Deprecated
   public void delete()
   {
   if (this.isValid() == true)
      {
      // A record never stored (id -1) has no row to delete.
      if (this.id > -1)
         {
         db.delete("lang", FIELDS.ID.toString() + " = ?", new String[] {String.valueOf(this.id)});
         }
      }
   }
}
