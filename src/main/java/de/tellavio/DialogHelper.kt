package de.tellavio

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice

class DialogHelper {

    /**
     * A multi-choice list with the given entries checked; the positive button hands the chosen
     * indices and labels to callback, none chosen too.
     */
    fun showMultiChoiceDialog(
        activity: Activity?,
        title: String,
        iconRes: Int,
        content: String,
        labels: List<String>,
        initialSelection: List<Int>,
        positiveText: String,
        callback: MultiSelectCallback
    ): MaterialDialog = MaterialDialog(activity!!).show {
        title(text = title)
        icon(iconRes)
        message(text = content)
        listItemsMultiChoice(items = labels, initialSelection = initialSelection.toIntArray(), allowEmptySelection = true) { dialog, indices, items ->
            callback.selected(dialog, indices, items)
        }
        positiveButton(text = positiveText)
    }
}
