/*
 * Collects every category in the database whose language pair breaks the ordering rule in
 * isCategoryCorrectStored, and invoke wraps that list in a Success result. findCategories walks
 * each top-level base, and findWrongCategories recurses depth-first through subcategories. Each
 * category is checked before its children, so the result keeps parent-before-child order.
 */
package com.syladex.fc.mvp.use_cases

import app.util2.Logger
import U2.UseCaseResult
import kotlinx.coroutines.CoroutineScope
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.mvp.base.BaseUseCase
import z2.LanguageSlot

public class FindWrongStoredCategories(
    private val _databaseRepository: DatabaseRepository,
    private val _log : Logger,
    parentCoroutineScope: CoroutineScope

) : BaseUseCase<UseCaseResult>(
    parentCoroutineScope = parentCoroutineScope
) {

    override val TAG: String
        get() = "FindWrongStoredCategories"

    override suspend fun invoke(): UseCaseResult {
        return UseCaseResult.Success(data = findCategories())
    }

    private fun findCategories(): List<IBase> {
        // The !! makes a null database holder throw rather than yield an empty result.
        val dataBaseHolder = _databaseRepository.getEntireDataBase()!!
        val bases = dataBaseHolder
            .getEntireDataBase()
            .getBases()
        val invalidCategories = mutableListOf<IBase>()
        bases.forEach { base -> invalidCategories.addAll(findWrongCategories(base)) }
        return invalidCategories

    }

    private fun findWrongCategories(category: IBase) : List<IBase>{
        val invalidCategories = mutableListOf<IBase>()
        if (!isCategoryCorrectStored(category)){
            invalidCategories.add(category)
        }
        // Each level builds its own list for the caller to append, so a wrong parent and its wrong
        // subcategories all appear. An empty database yields an empty list.
        category.getSubCategories().forEach { base -> invalidCategories.addAll(findWrongCategories(base)) }
        return invalidCategories
    }

    // A category is stored correctly only if its second language has a strictly greater id than its first
    private fun isCategoryCorrectStored(category: IBase): Boolean {
        var isFine = true
        val firstLanguage = category.getLanguage(LanguageSlot.FIRST)
        val secondLanguage = category.getLanguage(LanguageSlot.SECOND)
        // Equal ids also fail; for example, a first id of 3 and a second id of 3.
        if (secondLanguage.id <= firstLanguage.id){
            isFine = false
        }
        return isFine
    }

}
