/*
 * Finds categories whose second-language order is not greater than their first-language order,
 * across the whole database. Each top-level base is walked depth-first, and its subcategories are
 * visited recursively. A parent is listed before its children. The result is always Success,
 * holding one flat list.
 */
package com.syladex.fc.domain.use_cases

import com.syladex.fc.app.base.BaseUseCase
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.repositories.DatabaseRepository
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import kotlinx.coroutines.CoroutineScope

class FindWrongStoredCategories(
    private val _databaseRepository: DatabaseRepository,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCase<Result>(parentCoroutineScope) {

    override val TAG: String
        get() = "FindWrongStoredCategories"

    override suspend fun invoke(): Result {
        return Success(findCategories())
    }

    private fun findCategories(): List<IBase> {
        val entireBase = _databaseRepository.getEntireDataBase()
        val bases = entireBase.bases
        val list = ArrayList<IBase>()

        // The bases list and each entry in it are asserted non-null. A null at either level throws
        // NullPointerException instead of returning a failure.
        for (base in bases!!) {
            list.addAll(findWrongCategories(base!!))
        }
        return list
    }

    private fun findWrongCategories(category: IBase): List<IBase> {
        val list = ArrayList<IBase>()
        // A wrong category is still searched, so its subcategories are checked on their own.
        if (!isCategoryCorrectStored(category))
            list.add(category)
        for (subCategory in category.subCategories)
            list.addAll(findWrongCategories(subCategory!!))
        return list
    }

    private fun isCategoryCorrectStored(category: IBase): Boolean {
        val first = category.getLanguage(LanguageSide.FIRST)
        val second = category.getLanguage(LanguageSide.SECOND)
        // Equal orders count as wrong.
        return second.order > first.order
    }
}
