package com.dravitec.supplyapply.room

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows match by id. Note has no equals of its own, so a row read again from the database is always
 * rebound (the list screen changes the shown Note itself before saving it).
 */
class NoteDiffUtil(private val oldList: List<Note>?, private val newList: List<Note>?) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList?.size ?: 0

    override fun getNewListSize() = newList?.size ?: 0

    /**
     * Both lists must be non-null whenever their size is above zero; the size methods count null
     * as empty.
     */
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = oldList!![oldPosition].id == newList!![newPosition].id

    /**
     * Reference equality: only the same object counts as unchanged.
     */
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = oldList!![oldPosition] == newList!![newPosition]
}
