package com.dravitec.supplyapply.ui.dialog

const val ARG_ITEM_COUNT = "item_count"

/**
 * Top-level mutable state shared by every caller in the process.
 */
var filter_type = ""

var filtercallid = ""
