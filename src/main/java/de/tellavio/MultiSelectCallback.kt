package de.tellavio

import com.afollestad.materialdialogs.MaterialDialog

interface MultiSelectCallback {
    fun selected(materialDialog: MaterialDialog, ints: IntArray, items: List<CharSequence>)
}
