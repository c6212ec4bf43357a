package de.prilario.peplnoto

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.view.*
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

// Starts MainActivity on these notes and drives it through its semantics tree and touch events.
@RunWith(RobolectricTestRunner::class)
class PeplNotoAppTest {
    val page = NotePage("p", "Seite", PaperStyle.Grid, true, listOf(CheckItem("c", "Brot", true)), emptyList(), listOf(PageImage("i", "AAAA")))
    val notes = listOf(
        NoteCard("1", "Alpha", "", "2026-01-02", "Privat"),
        NoteCard("2", "Beta", "", "2026-01-03", "Arbeit", isFavorite = true),
        NoteCard("3", "Gamma", "", "2026-01-01", "Haus"),
        NoteCard("4", "Zeta", "", "2026-01-00", "Zoo", isPinned = true, sketchStrokes = listOf(SketchStroke("s", listOf(SketchPoint(1f, 2.5f)), Color.RED, 5f)), pages = listOf(page)),
        NoteCard("5", "Alt", "", "2026-01-01", "Haus", isArchived = true),
        NoteCard("6", "Weg", "", "2026-01-01", "Haus", isDeleted = true),
        NoteCard("7", "Müll", "", "2026-01-01", "Haus", isDeleted = true)
    )
    lateinit var activity: MainActivity
    val context get() = RuntimeEnvironment.getApplication()
    val root get() = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest

    fun saved() = peplNotoAppLoadNotes(context)
    fun seed(notes: List<NoteCard>) = peplNotoAppSave(context, "notes", mutableStateOf(notes), notes)

    @Before
    fun launch() {
        if (!::activity.isInitialized) seed(notes)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    fun idle() {
        shadowOf(activity.mainLooper).idle()
        root.measureAndLayoutForTest()
        shadowOf(activity.mainLooper).idle()
    }

    fun nodes(node: SemanticsNode = root.semanticsOwner.rootSemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
    fun texts() = nodes().map { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString(" ") }
    fun node(text: String) = nodes()[texts().indexOfFirst { it.startsWith(text) }]
    fun titles() = texts().filter { " 2026-" in it }.map { it.removePrefix("📌 ").substringBefore("\n") }

    fun click(vararg labels: String) = labels.forEach {
        node(it).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    // Text fields in screen order: title, folder, body, then the checklist items.
    fun type(field: Int, text: String) {
        nodes().filter { SemanticsActions.SetText in it.config }[field].config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    // Down, three moves of step each way, up: on the sketch canvas, below the colour chips.
    fun drag(step: Float) = (0..4).forEach {
        val action = when (it) { 0 -> MotionEvent.ACTION_DOWN; 4 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        val at = 20 + step * it
        (root as View).dispatchTouchEvent(MotionEvent.obtain(0, it * 20L, action, at, node("Blau").boundsInRoot.bottom + at, 0))
        idle()
    }

    fun import(uri: Uri) {
        click("Import")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    // Also the app's start (see README): it writes target/peplnoto.png and prints the texts on screen.
    @Test
    fun start() {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/peplnoto.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(texts().filter { it != "" }.joinToString("\n"))
        launch()
        assertEquals(listOf("Zeta", "Beta", "Alpha", "Gamma"), titles())
    }

    @Test
    fun newNoteIsEmptyInTheChosenFolderAndOpens() {
        click("Haus", "+ Neue Notiz")
        val created = saved().last()
        assertEquals(NoteCard(created.id, "", "", created.updatedAt, "Haus"), created)
        assertTrue(created.updatedAt > "2026-12" && "Zurück" in texts())
    }

    @Test
    fun tappingANoteOpensItAndIsRemembered() {
        click("Alpha")
        assertTrue("Zurück" in texts() && peplNotoAppPrefs(context).getString("note", "") == "1")
    }

    @Test
    fun editsAreStampedAndSavedAndBackCloses() {
        click("Gamma")
        type(0, "Markt")
        type(1, "Privat")
        type(2, "Milch")
        click("Favorit", "Angeheftet", "Linien", "+ Punkt")
        type(3, "Brot")
        click("○", "Zurück")
        val edited = saved().last()
        val checkItems = listOf(CheckItem(edited.checkItems[0].id, "Brot", true))
        assertEquals(NoteCard("3", "Markt", "Milch", edited.updatedAt, "Privat", true, false, true, false, PaperStyle.Lined, true, checkItems), edited)
        assertTrue(edited.updatedAt > "2026-12" && titles()[0] == "Markt")
    }

    @Test
    fun aDragWhileDrawingAddsAStrokeInTheChosenColour() {
        click("Alpha", "Zeichnen", "Rot")
        drag(30f)
        launch()
        val stroke = saved().last().sketchStrokes.single()
        assertTrue(stroke.colorArgb == Color.RED && stroke.points.size > 1)
    }

    @Test
    fun aDragWhileNotDrawingOrATapWhileDrawingAddsNoStroke() {
        click("Alpha")
        drag(30f)
        click("Zeichnen")
        drag(0f)
        assertEquals(notes, saved())
    }

    @Test
    fun deleteTrashesTheOpenNoteAndLeavesTheEmptyFolder() {
        click("Haus", "Gamma", "Löschen")
        assertTrue(saved()[2].isDeleted && titles() == listOf("Zeta", "Beta", "Alpha"))
        assertEquals(ALL_NOTES, peplNotoAppPrefs(context).getString("folder", ""))
    }

    @Test
    fun hardDeleteRemovesExactlyTheSelectedTrashedNotes() {
        click("Papierkorb", "Weg", "Müll", "Müll", "Endgültig löschen")
        assertEquals(notes - notes[5], saved())
        assertFalse("Endgültig löschen" in texts())
    }

    @Test
    fun foldersCountAndShowTheirNotesAndAreRemembered() {
        assertTrue(texts().containsAll(listOf("Alle Notizen (4)", "Privat (1)", "Haus (1)", "Favoriten (1)", "Archiv (1)", "Papierkorb (2)")))
        for ((folder, shown) in listOf("Haus" to "Gamma", "Favoriten" to "Beta", "Archiv" to "Alt", "Papierkorb" to "Weg")) {
            click(folder)
            assertEquals(shown, titles()[0])
        }
        launch()
        assertEquals(listOf("Weg", "Müll"), titles())
    }

    @Test
    fun sortModesKeepPinnedFirstAndAreRemembered() {
        click("Titel")
        assertEquals(listOf("Zeta", "Alpha", "Beta", "Gamma"), titles())
        click("Kategorie")
        launch()
        assertEquals(listOf("Zeta", "Beta", "Gamma", "Alpha"), titles())
    }

    @Test
    fun viewModesShowAListOrGrowingTilesAndAreRemembered() {
        val list = node("Alpha").boundsInRoot
        click("Klein")
        val small = node("Alpha").boundsInRoot
        click("Gross")
        launch()
        val large = node("Alpha").boundsInRoot
        assertTrue(small.width < large.width && large.width < list.width && large.top == node("Gamma").boundsInRoot.top)
    }

    @Test
    fun exportThenImportIntoAFreshStartBringsBackEveryField() {
        click("Export")
        val uri = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        seed(emptyList())
        launch()
        import(uri)
        assertEquals(notes, saved())
        assertTrue(texts().any { it.startsWith("7 Notizen importiert (Version 1.16, 20") })
    }

    @Test
    fun aLegacyArrayImportsAndABrokenFileChangesNothing() {
        val file = File.createTempFile("backup", "")
        file.writeText("[{\"id\": \"8\", \"title\": \"Neu\", \"body\": \"\", \"updatedAt\": \"2020\", \"folder\": \"\"}]")
        import(Uri.fromFile(file))
        assertTrue("1 Notizen importiert (Version alt, ohne Datum)" in texts())
        file.writeText("kein Backup")
        import(Uri.fromFile(file))
        assertTrue("Keine gültige Sicherung" in texts())
        assertEquals(notes + NoteCard("8", "Neu", "", "2020", ""), saved())
    }
}
