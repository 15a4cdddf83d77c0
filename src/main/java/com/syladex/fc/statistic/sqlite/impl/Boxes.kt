/*
 * Keeps boxes in memory in load order and mirrors them to the boxes table. Rows are read once in
 * load(), and each box loads its own fields. Deletes go through each box and then drop it from the
 * list. Neighbour navigation walks that list order by order. Change notifications arrive through
 * update() and are passed on to the parent.
 */
package com.syladex.fc.statistic.sqlite.impl

import android.database.Cursor
import com.syladex.fc.base.sqlite.ChangedIndexType
import com.syladex.fc.base.sqlite.impl.DataBaseHolder
import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IBoxes
import com.syladex.fc.statistic.sqlite.StatisticFactory

class Boxes : DataBaseHolder(), IBoxes {
    private val _boxes: MutableList<IBox> = mutableListOf()

    override val boxes: List<IBox> get() = _boxes

    override fun add(box: IBox) {
        _boxes.add(box)
        box.save()
    }

    override fun clearBoxes() {
        // While updatability is false, update() ignores the notifications each box delete may
        // raise, so the list is not changed while forEach walks it.
        updatability = false
        _boxes.forEach { it.delete() }
        updatability = true
        _boxes.clear()
    }

    override fun delete() {
        // empty
    }

    override fun deleteById(id: Int) {
        val box = _boxes.find { it.id == id }
        if (box != null) {
            box.delete()
            _boxes.remove(box)
        }
    }

    override fun getById(id: Int): IBox? = _boxes.find { it.id == id }

    override fun getByOrder(order: Int): IBox? = _boxes.find { it.order == order }

    override val firstLearningBox: IBox?
        get() = _boxes.firstOrNull { it.isFirstLearningBox }

    override val learnedBox: IBox?
        get() = _boxes.firstOrNull { it.isLearnedBox }

    override val size: Int get() = _boxes.size

    override val zeroBox: IBox?
        get() = _boxes.firstOrNull { it.isZeroBox }

    override fun load() {
        // Only the ID column is read here; each box fills its other fields in its own load().
        val cursor: Cursor = db.query("boxes", null, null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getInt(Box.FIELDS.ID.ordinal)
                val box = StatisticFactory.getFactory().createBox()
                box.set(data, id)
                box.parent = this
                box.load()
                _boxes.add(box)
            } while (cursor.moveToNext())
        }
        cursor.close()
    }

    override fun nextBox(box: IBox): IBox {
        if (box.isLearnedBox) return box
        // Finds the position by order, not by id. For orders [0,1,2] and a box of order 1, the
        // position is 1, the iterator starts at 2, and the box of order 2 is returned.
        var currentPosition = _boxes.indexOfFirst { it.order == box.order }
        if (currentPosition != -1) {
            currentPosition++
            val iterator = _boxes.listIterator(currentPosition)
            if (iterator.hasNext()) return iterator.next()
        }
        // The box itself is returned when its order is absent or it is the last one.
        return box
    }

    override fun prevBox(box: IBox): IBox {
        if (box.isZeroBox) return box
        val currentPosition = _boxes.indexOfFirst { it.order == box.order }
        if (currentPosition != -1) {
            // previous() returns the element just before currentPosition. For position 1 that is
            // position 0, so the first box is its own predecessor.
            val iterator = _boxes.listIterator(currentPosition)
            if (iterator.hasPrevious()) return iterator.previous()
        }
        return box
    }

    override fun resetBox(box: IBox): IBox? {
        // Ignores the argument and always answers with the first learning box, or null if there is
        // none.
        return firstLearningBox
    }

    override fun save() {
        _boxes.forEach { it.save() }
    }

    override fun update(reason: Int, id: Int) {
        if (updatability) {
            when (reason) {
                8 -> {
                    // Reason 8 drops the box with this id from memory only and marks the fields as
                    // changed; id -1 or lower is ignored.
                    if (id > -1) {
                        val box = _boxes.find { it.id == id }
                        if (box != null) _boxes.remove(box)
                        setChangedIndex(ChangedIndexType.FIELDS)
                    }
                }
            }
            // Every reason is forwarded to the parent, including those not handled here.
            parent?.update(reason, id)
        }
    }

    override fun delete(box: IBox) {
        deleteById(box.id)
    }
}
