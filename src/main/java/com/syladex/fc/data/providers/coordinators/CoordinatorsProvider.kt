/*
 * Declares the four coordinators the data layer exposes. AndroidCoordinatorsProvider creates each
 * one on first read and returns the same instance afterwards.
 */
package com.syladex.fc.data.providers.coordinators

import com.syladex.fc.data.coordinators.DataManipulationCoordinator
import com.syladex.fc.data.coordinators.DefaultCategoryCoordinator
import com.syladex.fc.data.coordinators.ReminderCoordinator
import com.syladex.fc.data.coordinators.ReviewUsCoordinator

interface CoordinatorsProvider {
	val defaultCategoriesCoordinator: DefaultCategoryCoordinator
	val reminderCoordinator: ReminderCoordinator
	val dataManipulationCoordinator: DataManipulationCoordinator
	val reviewUsCoordinator: ReviewUsCoordinator
}
