/*
 * Sealed set of navigation targets, each carrying a category, imported-category or record id.
 */
package com.syladex.fc.domain.value_objects

sealed class NavigationHierarchyInfo {
    data class ToCategory(val categoryId: Int) : NavigationHierarchyInfo()
    data class ToImportedCategory(val categoryId: Int) : NavigationHierarchyInfo()
    data class ToRecord(val recordId: Int) : NavigationHierarchyInfo()
}
