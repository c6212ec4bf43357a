/*
 * Holds notes read from a backup with its metadata, note count and legacy-format flag.
 */
package de.prilario.peplnoto

private data class BackupImport(
    val notes: List<NoteCard>,
    val createdAt: String?,
    val appVersion: String?,
    val noteCount: Int,
    val legacyFormat: Boolean
)
