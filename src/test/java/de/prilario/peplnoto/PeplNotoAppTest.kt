/*
 * Runs MainActivity under Robolectric over a fixed note list and drives the Compose UI through
 * semantics actions and raw touch events. The preferences are written only on a test's first
 * launch, so each relaunch inside check reads back what the app saved, and the compared titles
 * show that state persists. Cards are told apart from chips by the newline in their text.
 */
package de.prilario.peplnoto

import android.graphics.*
import android.view.*
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import com.google.gson.Gson
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PeplNotoAppTest {
    val notes = listOf(
        NoteCard("2", "Beta", "", "2026-01-03", "Arbeit", true),
        NoteCard("1", "Alpha", "", "2026-01-02", "Privat"),
        NoteCard("3", "Gamma", "", "2026-01-01", "Haus", isPinned = true),
        NoteCard("7", "Delta", "", "2026-01-04", "Bau"),
        NoteCard("4", "Alt", "", "", "Haus", isArchived = true),
        NoteCard("5", "Weg", "", "", "Haus", isDeleted = true),
        NoteCard("6", "Müll", "", "", "Haus", isDeleted = true)
    )
    lateinit var activity: MainActivity
    val root get() = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
    val saved get() = peplNotoAppLoadNotes(activity)

    @Before
    fun launch() {
        if (!::activity.isInitialized) peplNotoAppPrefs(RuntimeEnvironment.getApplication()).edit().putString("notes", Gson().toJson(notes)).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    /**
     * Flushes the main looper around a forced measure and layout, so state changes are recomposed
     * before the next lookup.
     */
    fun idle() {
        shadowOf(activity.mainLooper).idle()
        root.measureAndLayoutForTest()
        shadowOf(activity.mainLooper).idle()
    }

    fun nodes() = root.semanticsOwner.getAllSemanticsNodes(true)
    fun texts() = nodes().map { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString() }
    /**
     * With no text starting with the label, the index is -1 and the lookup throws.
     */
    fun node(text: String) = nodes()[texts().indexOfFirst { it.startsWith(text) }]

    // Clicks each label; "=text" types into the first text field, "~step" drags on the sketch canvas.
    fun use(vararg labels: String) = labels.forEach { label ->
        if (label[0] == '=') nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(label.drop(1)))
        else if (label[0] != '~') node(label).config[SemanticsActions.OnClick].action!!()
        else listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            val at = 9 + label.drop(1).toFloat() * i
            (root as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, node("Blau").boundsInRoot.bottom + at, 0))
            // Each event settles before the next; for "~20" they fall at 9, 29, 49 and 69 px right
            // of and below the bottom of the "Blau" chip, while "~0" keeps all four at one point.
            idle()
        }
        idle()
    }

    fun check(titles: String, vararg labels: String) {
        use(*labels)
        launch()
        assertEquals(titles, texts().filter { "\n" in it }.joinToString { it.substringBefore("\n") })
    }

    // Also the start (README).
    @Test
    fun start() {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/peplnoto.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(texts().filter { it != "" }.joinToString("\n"))
        // Gamma is pinned, then Delta, Beta and Alpha follow by date descending.
        check("📌 Gamma, Delta, Beta, Alpha")
    }

    /**
     * Among Haus's visible notes only Gamma remains, so the new untitled note follows it.
     */
    @Test
    fun newNote() = check("📌 Gamma, ", "Haus", "+ Neue Notiz", "Zurück")

    @Test
    fun openNote() {
        check("📌 Gamma, Delta, Beta, Alpha", "Alpha", "Zurück")
        assertEquals("1", peplNotoAppPrefs(activity).getString("note", ""))
    }

    @Test
    fun editNote() {
        // Markt is the retitled Alpha; its fresh timestamp puts it before the also pinned Gamma.
        check("📌 Markt, 📌 Gamma, Delta, Beta", "Alpha", "=Markt", "Angeheftet", "Linien", "+ Punkt", "○", "Zurück")
        assertEquals(PaperStyle.Lined to true, saved.last().run { paperStyle to checkItems[0].checked })
    }

    @Test
    fun sketch() {
        // A drag before drawing is on and a zero-length red drag leave the stored notes unchanged.
        use("Alpha", "~20", "Zeichnen", "Rot", "~0")
        assertEquals(notes, saved)
        use("~20")
        assertEquals(Color.RED, saved.last().sketchStrokes[0].colorArgb)
    }

    /**
     * Alpha is Privat's only note, so deleting it sends the view back to all notes.
     */
    @Test
    fun deleteNote() = check("📌 Gamma, Delta, Beta", "Privat", "Alpha", "Löschen")

    /**
     * Only the marked Weg is removed; Müll stays.
     */
    @Test
    fun hardDeleteInTrash() = check("Müll", "Papierkorb", "Weg", "Endgültig löschen")

    /**
     * The chip labels carry the counts, so clicking them checks each count, ending in the archive.
     */
    @Test
    fun folders() = check("Alt", "Alle Notizen (4)", "Haus (1)", "Favoriten (1)", "Archiv (1)")

    @Test
    fun sortModes() {
        // Titles order alphabetically, folders as Arbeit, Bau, Privat; pinned Gamma stays first.
        check("📌 Gamma, Alpha, Beta, Delta", "Titel")
        check("📌 Gamma, Beta, Delta, Alpha", "Kategorie")
    }

    @Test
    fun viewModes() {
        use("Gross")
        launch()
        // In the Gross mode the tiles share a row, so Delta sits level with the pinned Gamma.
        assertEquals(node("Delta").boundsInRoot.top, node("📌").boundsInRoot.top)
    }
}
