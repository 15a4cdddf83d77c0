/*
 * Named language constants, each holding a fixed integer id read through getId; NONE holds -1.
 */
package com.syladex.fc.base.sqlite;

public enum LanguageEnum
{
   NONE(-1),
   ENGLISH(0),
   FRENCH(1),
   GERMAN(2),
   ITALIAN(3),
   DUTCH(4),
   SPAIN(6),
   PORTUGAL(7),
   POLISH(25),
   HUNGARIAN(26),
   RUSSIAN(32),
   BOLGARIAN(44)
   ;

   private int _id;

   LanguageEnum(int id)
   {
   _id = id;
   }

   public int getId()
   {
   return _id;
   }

   }
