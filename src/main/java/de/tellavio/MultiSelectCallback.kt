/*
 * Receives a multi-choice dialog's chosen indices and labels, both possibly empty.
 */
package de.tellavio

import com.afollestad.materialdialogs.MaterialDialog

interface MultiSelectCallback {
    fun selected(materialDialog: MaterialDialog, selectedIndices: IntArray, items: List<CharSequence>)
}
