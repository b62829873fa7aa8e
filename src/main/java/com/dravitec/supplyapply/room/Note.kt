package com.dravitec.supplyapply.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/** A push message kept on the device; isStatus is true once it has been read. */
@Entity
class Note(
    var title: String?,
    var description: String?,
    var isStatus: Boolean,
    var createdAt: Date,
    var modifiedAt: Date
) {
    /**
     * Left at 0 so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
