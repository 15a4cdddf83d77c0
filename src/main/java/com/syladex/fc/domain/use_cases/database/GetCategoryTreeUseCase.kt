/*
 * Flattens a collection of category trees into one list, depth-first, with each category placed
 * before its subcategories and only the first category seen for each id kept.
 */
package com.syladex.fc.domain.use_cases.database

import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.base.sqlite.IBase
import kotlinx.coroutines.CoroutineScope
import app.util2.Result
import app.util2.Success

class GetCategoryTreeUseCase(parentCoroutineScope: CoroutineScope) : BaseUseCaseParam<Collection<IBase>, Result>(parentCoroutineScope) {
    override val TAG: String
        get() = "GetCategoryTreeUseCase"

    private val _seenIds = mutableSetOf<Int>()
    private val _result = mutableListOf<IBase>()

    private fun goInside(category: IBase) {
        // add returns false for an id already seen, so shared or cyclic subcategories are visited
        // once; for example, roots A and B, with A containing B, yield [A, B].
        if (_seenIds.add(category.id)) {
            _result.add(category)
            category.subCategories.forEach { goInside(it) }
        }
    }

    override suspend fun invoke(param: Collection<IBase>): Result {
        _seenIds.clear()
        _result.clear()

        param.forEach { goInside(it) }

        // Returns a copy, so clearing the working list on the next call does not change an earlier
        // result.
        return Success(_result.toList())
    }
}
