/*
 * Describes a database holder with an init, load, save and close lifecycle, exposing its version,
 * the database and three row counts.
 */
package com.syladex.fc.domain.repositories

import com.syladex.fc.base.sqlite.IEntireDataBase

interface DatabaseSource {

    val version: Int

    val dataBase: IEntireDataBase

    val totalUserStatisticRowsCount: Long

    val totalMediaRowsCount: Long

    val totalObjectActionsRowsCount: Long

    fun init()

    fun load()

    fun save()

    fun close()

    fun isLoaded(): Boolean

}
