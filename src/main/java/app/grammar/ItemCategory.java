/*
 * Lists three item categories; the enum holds no data beyond its constants.
 */
package app.grammar;

public enum ItemCategory {
   GENERAL,
   CUSTOM,
   OTHER;
   
   private ItemCategory() {
   }
}
