/*
 * Read-only name and abbreviation of a database-held, serializable record.
 */
package com.syladex.fc.base.sqlite;

public interface IPofs extends IDataBaseHolder,
                           IDirectSerializer,
                           ISerializer
{
   public String getName();

   public String getAbbr();

   }
