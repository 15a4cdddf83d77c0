/*
 * Stores two languages in a two-slot list ordered by ascending id, plus a direction flag that is
 * true when the caller gave them in descending order. getLanguage, getFirstLanguage and
 * getSecondLanguage map through IndexType.getType, so they return the caller's order.
 * getOriginalLanguage returns the stored, sorted slots. For ids 32 and 0, detectLanguages stores
 * [0, 32] with direction true, and getFirstLanguage returns 32.
 */
package com.syladex.fc.base.sqlite.impl;

import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.ILanguagePair;
import com.syladex.fc.base.sqlite.IndexType;

import java.util.ArrayList;

public class LanguagePair implements ILanguagePair
{
   private ArrayList<ILanguage> langs;
   private boolean direction = false;

   /**
    * Both slots are filled with null so that ArrayList.set on index 0 or 1 works before any
    * language is assigned.
    */
   public LanguagePair()
   {
   langs = new ArrayList<ILanguage>(2);
   langs.add(null);
   langs.add(null);
   }

   @Override
   public boolean getDirection()
   {
   return direction;
   }

   @Override
   public void setDirection(boolean direction)
   {
   this.direction = direction;
   }

   @Override
   public ILanguage getLanguage(IndexType indexType)
   {
   return langs.get(indexType.getType(direction).getIndex());
   }

   @Override
   public void setLanguage(IndexType indexType, ILanguage lang)
   {
   // Writes the stored slot directly, without the direction mapping that getLanguage applies.
   langs.set(indexType.getIndex(), lang);
   }

   @Override
   public IndexType getFirstType()
   {
   return IndexType.FIRST.getType(this.direction);
   }

   @Override
   public ILanguage getFirstLanguage()
   {
   return langs.get(getFirstType().getIndex());
   }

   @Override
   public IndexType getSecondType()
   {
   return IndexType.SECOND.getType(this.direction);
   }

   @Override
   public ILanguage getSecondLanguage()
   {
   return langs.get(getSecondType().getIndex());
   }

   @Override
   public void detectLanguages(ILanguage firstLang, ILanguage secondLang)
   {
   // If either argument is null, nothing changes.
   if ((firstLang != null) && (secondLang != null))
      {
      // Equal ids keep the given order, with direction false.
      if (firstLang.getId() <= secondLang.getId())
         {
         langs.set(IndexType.FIRST.getIndex(), firstLang);
         langs.set(IndexType.SECOND.getIndex(), secondLang);
         direction = false;
         }
      else
         {
         langs.set(IndexType.SECOND.getIndex(), firstLang);
         langs.set(IndexType.FIRST.getIndex(), secondLang);
         direction = true;
         }
      }
   }

   @Override
   public ILanguage getOriginalLanguage(IndexType indexType)
   {
   return langs.get(indexType.getIndex());
   }

   @Override
   public ILanguagePair getNormalizedLanguagePair()
   {
   // Returns a new pair whose stored slots are sorted by id. Direction is true only when this
   // pair's slots were in descending order.
   LanguagePair retPair = new LanguagePair();

   if (langs.get(IndexType.FIRST.getIndex()).getId() > langs.get(IndexType.SECOND.getIndex()).getId())
      {
      retPair.setDirection(true);
      retPair.setLanguage(IndexType.FIRST, langs.get(IndexType.SECOND.getIndex()));
      retPair.setLanguage(IndexType.SECOND, langs.get(IndexType.FIRST.getIndex()));
      }
   else
      {
      retPair.setDirection(false);
      retPair.setLanguage(IndexType.FIRST, langs.get(IndexType.FIRST.getIndex()));
      retPair.setLanguage(IndexType.SECOND, langs.get(IndexType.SECOND.getIndex()));
      }

   return retPair;
   }

   @Override
   public boolean containsLanguages(ILanguage firstLang, ILanguage secondLang)
   {
   // Order is ignored, and the match uses the languages' equals, which for Language compares ids.
   return langs.contains(firstLang) && langs.contains(secondLang);
   }

   @Override
   public int hashCode()
   {
   if (langs == null) return 0;

   int hashCode = 1;
   // The hash follows the caller's order, so the same two languages with a different direction
   // hash differently, consistent with equals.
   ILanguage[] ordered = { getLanguage(IndexType.FIRST), getLanguage(IndexType.SECOND) };
   for (ILanguage lang : ordered)
      {
      hashCode = 31*hashCode + (lang == null ? 0 : lang.hashCode());
      }

   return hashCode;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (this.getClass() != obj.getClass())
         return false;

      LanguagePair other = (LanguagePair) obj;

      if (this.langs == null)
         {
         if (other.langs != null)
            {
            return false;
            }
         }
      else if (!this.getLanguage(IndexType.FIRST).equals(other.getLanguage(IndexType.FIRST))
            || !this.getLanguage(IndexType.SECOND).equals(other.getLanguage(IndexType.SECOND)))
         {
         return false;
         }

      return true;
      }
}
