/*
 * Adapts peplNotoAppSelectSortMode into a (NoteSortMode) -> Unit callback bound to a context and a
 * sort-mode state.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState

class SelectSortModeAction(
    private val context: Context,
    private val sortMode: MutableState<NoteSortMode>
) : (NoteSortMode) -> Unit {
    override fun invoke(mode: NoteSortMode) {
        peplNotoAppSelectSortMode(context, sortMode, mode)
    }
}
