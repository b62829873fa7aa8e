/*
 * Single callback through which a screen hands its host a new title.
 */
package com.dravitec.supplyapply

interface ToolbarTitleListener {
    fun updateTitle(title: String)
}
