/*
 * Plain settings row with an id, a title and an integer placeholder.
 */
package com.dravitec.supplyapply.model

data class SettingModel(
    val id: String,
    val title: String,
    val placeholder: Int
)
