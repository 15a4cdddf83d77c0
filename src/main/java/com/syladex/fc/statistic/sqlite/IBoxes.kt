/*
 * Declares the contract for an ordered collection of boxes that is stored in the database. It
 * supports lookup by id or by order, stepping to neighbouring boxes, and access to the special
 * zero, first-learning and learned boxes.
 */
package com.syladex.fc.statistic.sqlite

import com.syladex.fc.base.sqlite.IDataBaseHolder
import com.syladex.fc.base.sqlite.ISerializer

interface IBoxes : IDataBaseHolder, ISerializer {
    fun add(box: IBox)
    fun clearBoxes()
    fun delete(box: IBox)
    fun deleteById(id: Int)
    fun getById(id: Int): IBox?
    fun getByOrder(order: Int): IBox?
    fun nextBox(box: IBox): IBox
    fun prevBox(box: IBox): IBox
    fun resetBox(box: IBox): IBox?

    val size: Int
    val boxes: List<IBox>
    val learnedBox: IBox?
    val zeroBox: IBox?
    val firstLearningBox: IBox?
}
