/*
 * Creates a category by passing the input's names, creation date and last-update date to the
 * database repository, and returns the repository's Result unchanged.
 */
package com.syladex.fc.domain.use_cases

import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.domain.value_objects.input_infos.CreateCategoryInputInfo
import app.util2.Result
import kotlinx.coroutines.CoroutineScope

class CreateCategoryUseCase(
    private val _databaseRepository: DatabaseRepository,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<CreateCategoryInputInfo, Result>(parentCoroutineScope) {

    override val TAG: String
        get() = "CreateCategoryUseCase"

    override suspend fun invoke(param: CreateCategoryInputInfo): Result {
        // This class does no checks on the input. Any outcome, success or failure, comes from the
        // repository.
        return _databaseRepository.createCategory(param.names, param.creationDate, param.lastUpdateDate)
    }
}
