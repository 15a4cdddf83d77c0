/*
 * Bundles three background jobs in one Callable, chosen by mode. Modes 0 and 1 pass the id and a
 * File to AppDataGoogleDriveWrapper.saveFile or readFile. Any other mode reads from a
 * WorkDatabase, appends the results to the payload list, then calls d with the id.
 */
package com.syladex.fc.domain.services.google_drive

import androidx.work.impl.WorkDatabase
import com.syladex.fc.services.ads.views.WorkDatabaseFunction
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * Callable whose work is selected by [mode]: modes 0 and 1 call [AppDataGoogleDriveWrapper]
 * with [id] and a file, any other mode reads from a [WorkDatabase] into [payload].
 */
class GoogleDriveTask: Callable<Any?> {

    val mode: Int
    val source: Any
    val id: String
    val payload: Serializable

    constructor(source: AppDataGoogleDriveWrapper, id: String, payload: File, mode: Int) {
        this.mode = mode
        this.source = source
        this.id = id
        this.payload = payload
    }

    /**
     * Always sets mode 2, so call takes the else branch; the first constructor must be given mode
     * 0 or 1, otherwise the casts in call throw ClassCastException.
     */
    constructor(source: i3.c_2, payload: ArrayList<Any>, id: String) {
        this.mode = 2
        this.source = source
        this.payload = payload
        this.id = id
    }

    @Throws(IOException::class)
    override fun call(): Any? = when(mode) {
        0 -> AppDataGoogleDriveWrapper.saveFile(source as AppDataGoogleDriveWrapper, id, payload as File)
        1 -> AppDataGoogleDriveWrapper.readFile(source as AppDataGoogleDriveWrapper, id, payload as File)
        else -> {
            val database: WorkDatabase = (source as i3.c_2).e
            val workSpecDao = database.y()
            (payload as ArrayList<Any>).addAll(
                u3.a_2.s(workSpecDao.a, true, false, WorkDatabaseFunction(id, 21)) as List<Any>
            )
            database.x().d(id)
        }
    }
}
