/*
 * Names the two slots of a language pair, 0 and 1. getType maps a caller's slot to the stored
 * slot: with direction false each type maps to itself, with direction true FIRST and SECOND swap.
 * getIndexType converts a stored number back to a type.
 */
package com.syladex.fc.base.sqlite;

public enum IndexType
{
   FIRST(0)
   {
      @Override
      public IndexType getType(boolean direction)
      {
      return
            (direction == false) ?
            (FIRST):
            (SECOND);
         }
   },
   SECOND(1)
   {
      @Override
      public IndexType getType(boolean direction)
      {
      return
            (direction == false) ?
            (SECOND):
            (FIRST);
         }
   };
   public final int index;

   IndexType(int index)
   {
   this.index = index;
   }

   public abstract IndexType getType(boolean direction);

   public int getIndex()
   {
   return index;
   }

   public int getComplementaryIndex()
   {
   // Gives a negative code that cannot clash with a real index: FIRST (0) gives -1, SECOND (1)
   // gives -2.
   return -1*(index+1);
   }

   static public IndexType getIndexType(int index)
   {
      switch (index)
         {
         case 0:
            return IndexType.FIRST;

         case 1:
            return IndexType.SECOND;

         default:
            // Any value other than 0 or 1 is rejected with an exception.
            throw new IllegalArgumentException(String.format("Input parameter can be only 1 or 0. Input parameter is %d = ", index));
         }
      }

   }
