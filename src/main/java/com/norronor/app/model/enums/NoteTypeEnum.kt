/*
 * Four tab kinds; HomeNotesFragment.newInstance takes one as its argument.
 */
package com.norronor.app.model.enums

/** The home page's travel-note tabs. */
enum class NoteTypeEnum {
    Recommend, Nearby, Hot, Latest
}
