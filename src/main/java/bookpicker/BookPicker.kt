/*
 * Holds the listener interface used by BookPickerDialog.
 */
package bookpicker

import com.brarara.qianji.data.model.Book

/**
 * Callbacks of the book picker.
 */
class BookPicker {

    interface OnBookChosenListener {
        /**
         * Returns whether the choice is taken.
         */
        fun onChoose(book: Book): Boolean
    }
}
