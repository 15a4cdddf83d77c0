/*
 * Creates a category by passing the names, creation date and last-update date from
 * CreateCategoryParams, in that order, to DatabaseRepository.createCategory. It returns the
 * repository's LexiResult unchanged, and the coroutine scope it runs under comes from
 * BaseUseCaseParam.
 */
package com.syladex.fc.mvp.use_cases

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.mvp.auxiliary.LexiResult
import com.syladex.fc.mvp.base.BaseUseCaseParam

class CreateCategoryUseCase(
    private val _databaseRepository: DatabaseRepository,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<CreateCategoryParams, IBase>(parentCoroutineScope) {
    /**
     * This tag identifies the use case to the base class.
     */
    override val TAG: String
        get() = "CreateCategoryUseCase"

    override suspend fun invoke(param: CreateCategoryParams): LexiResult<IBase> {
        return _databaseRepository.createCategory(param.names, param.creationDate, param.lastUpdateDate,)
    }
}
