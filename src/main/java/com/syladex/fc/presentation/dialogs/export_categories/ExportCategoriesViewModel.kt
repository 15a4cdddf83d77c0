/*
 * Holds the export dialog's state: the edited file name, the visibility of the two save buttons
 * and a close signal. onCreate derives a default name from the first category queued for export,
 * or closes at once if none are queued. Each save button posts an ExportCategoriesResult with the
 * current name and its file type to the shared UI states, then closes.
 */
package com.syladex.fc.presentation.dialogs.export_categories

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.presentation.providers.states.UiStatesProvider
import com.syladex.fc.presentation.value_objects.results.ExportCategoriesResult
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import kotlinx.coroutines.CoroutineScope

class ExportCategoriesViewModel(private val _uiStatesProvider: UiStatesProvider, parentCoroutineScope: CoroutineScope) : ViewModel(parentCoroutineScope) {
    val fileName: ViewState<String> = ViewState<String>(scope)
    val saveAsExcelButton: VisibleState  = VisibleState(scope)
    val saveAsLxfButton: VisibleState = VisibleState(scope)
    /**
     * This is kept in step with typing by onFileNameChanged and read by both save handlers. It
     * starts empty, so saving does nothing until a name is set.
     */
    private var _fileName: String
    val closeSignal: ActionState = ActionState(scope)


    init {
        _fileName = ""
    }

    override fun onInit() {

    }

    override fun onReset() {

    }

    fun onClosePressed() {
        closeSignal.act()
    }

    /**
     * A blank or whitespace-only name is ignored and the dialog stays open. Otherwise the result
     * is signalled first, then the dialog closes.
     */
    fun onSaveAsExcelPressed() {
        if (!_fileName.isBlank()) {
            _uiStatesProvider.exportCategoriesUiStates.exportCategoriesResult.signal(
                ExportCategoriesResult(_fileName, FileType.XLSX))
            onClosePressed()
        }
    }

    /**
     * Same as the Excel path, but the result carries FileType.LXF.
     */
    fun onSaveAsLxfPressed() {
        if (!_fileName.isBlank()) {
            _uiStatesProvider.exportCategoriesUiStates.exportCategoriesResult.signal(
                ExportCategoriesResult(_fileName, FileType.LXF))
            onClosePressed()
        }
    }

    fun onCreate() {
        val categories = _uiStatesProvider.exportCategoriesUiStates.exportCategories.value
        saveAsExcelButton.show()
        saveAsLxfButton.show()
        if (categories.isNotEmpty()) {
            // For example, a first category with a blank FIRST name and the SECOND name "Verbs"
            // yields "Verbs". If both names are blank, the name stays blank and both saves do
            // nothing until the user types one.
            _fileName = categories[0].getName(LanguageSide.FIRST)
            if (_fileName.isBlank()) {
                _fileName = categories[0].getName(LanguageSide.SECOND)
            }
            fileName.update(_fileName)
        } else {
            // With no categories to export, the dialog closes without showing a name.
            closeSignal.act()
        }
    }

    fun onFileNameChanged(newFileName: String) {
        _fileName = newFileName
    }
}
