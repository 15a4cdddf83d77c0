/*
 * Immutable pair of left and right quotation characters, compared by value.
 */
package app.grammar;

public final class QuotationMarks {
   public final char lqm;
   public final char rqm;

   public QuotationMarks(char lqm, char rqm) {
      this.lqm = lqm;
      this.rqm = rqm;
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      }
      
      if(other instanceof QuotationMarks) {
         QuotationMarks otherMarks = (QuotationMarks)other;
         return this.lqm == otherMarks.lqm && this.rqm == otherMarks.rqm;
      }
      
      return false;
   }

   @Override
   public int hashCode() {
      // Combines both chars so that equal pairs hash alike; for example, two '"' marks (34) give
      // 34*31+34 = 1088.
      return this.lqm * 31 + this.rqm;
   }

   @Override
   public String toString() {
      return "QuotationInformation(lqm=" + this.lqm + ", rqm=" + this.rqm + ")";
   }
}
