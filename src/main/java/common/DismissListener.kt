package common

import android.content.DialogInterface

/**
 * The cancel button of a prompt: it only closes the dialog. kind tells the prompts apart.
 */
class DismissListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
