/*
 * Two languages plus a direction flag. The flag decides whether the first and second positions a
 * caller asks for map straight onto the stored slots or are swapped.
 */
package com.syladex.fc.base.sqlite;

public interface ILanguagePair
{
   boolean getDirection();
   void setDirection(boolean direction);

   ILanguage getLanguage(IndexType indexType);

   void setLanguage(IndexType indexType, ILanguage lang);

   IndexType getFirstType();

   ILanguage getFirstLanguage();

   IndexType getSecondType();

   ILanguage getSecondLanguage();

   void detectLanguages(ILanguage firstLang, ILanguage secondLang);

   /**
    * Reads the stored slot as it is, without the direction mapping.
    */
   ILanguage getOriginalLanguage(IndexType indexType);

   ILanguagePair getNormalizedLanguagePair();

   boolean containsLanguages(ILanguage firstLang, ILanguage secondLang);
   }
