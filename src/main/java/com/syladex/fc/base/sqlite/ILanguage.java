/*
 * Contract for one language record held in the database. It carries a name, two abbreviations, the
 * name in the language itself, a list order, an importance and a text orientation. Records are
 * comparable, and a visibility test decides whether the language is listed.
 */
package com.syladex.fc.base.sqlite;

public interface ILanguage extends IDataBaseHolder,
                            ISerializer,
                            Comparable<ILanguage>
{
   public String getName();
   public void setName(String name);

   public String getAbbr();
   public void setAbbr(String abbr);

   public String getOriginalName();
   public void setOriginalName(String oriname);

   public String getAbbr2();
   public void setAbbr2(String abbr2);

   /**
    * The list order, which isVisible reads in the implementation: a value of 999 or more hides the
    * language.
    */
   public Integer getLOrder();
   public void setLOrder(Integer order);

   public Integer getImportance();
   public void setImportance(Integer importance);

   public Integer getOrientation();
   public void setOrientation(Integer orientation);

   /**
    * Returns truth, if the language is visible in list of languages
    */
   public boolean isVisible();
   }
