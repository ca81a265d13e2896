/*
 * Checks a confirmation dialog that adds itself to a parent view: the cancel button answers false,
 * the confirm button answers true, and each answer removes the dialog from the parent. One answers
 * list is shared by all three rounds, so each assertion checks the whole history so far. The last
 * round puts a PermissionDialog and an AlertDialogWidget on the same root. It checks that
 * dismissVisible removes both without adding any answer, and that it reports false once nothing is
 * left.
 */
package ly.img.android.pesdk.ui.widgets

import android.widget.Button
import android.widget.FrameLayout
import ly.img.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PermissionDialogTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun onlyTheConfirmButtonAnswersYesAndBackDismissesWithoutAnswer() {
        val root = FrameLayout(context)
        val answers = ArrayList<Boolean>()

        // The cancel-with-changes question: no title, default buttons.
        PermissionDialog(context).setCallback { answers.add(it) }.show(root, message = "Discard?")
        // show adds the dialog to root, and the previous check left root empty, so index 0 is the
        // new dialog.
        val dialog = root.getChildAt(0) as PermissionDialog
        // Only a message was given, so the confirm button shows its default label.
        assertEquals("Yes", dialog.findViewById<Button>(R.id.imgly_dialog_ok).text)
        dialog.findViewById<Button>(R.id.imgly_dialog_cancel).performClick()
        assertEquals(listOf(false), answers)
        // Answering removes the dialog from root, which leaves root empty for the next round.
        assertEquals(0, root.childCount)

        PermissionDialog(context).setCallback { answers.add(it) }.show(root, "Title", "Discard?", "Leave", "Stay")
        (root.getChildAt(0) as PermissionDialog).findViewById<Button>(R.id.imgly_dialog_ok).performClick()
        assertEquals(listOf(false, true), answers)

        PermissionDialog(context).setCallback { answers.add(it) }.show(root, message = "Discard?")
        AlertDialogWidget(context).setCallback { answers.add(it) }.show("Title", "Too short", root)
        // dismissVisible returns true because it found and removed the dialogs on root.
        assertTrue(PermissionDialog.dismissVisible(root))
        assertEquals(0, root.childCount)
        // A second call on the now-empty root finds nothing and returns false.
        assertFalse(PermissionDialog.dismissVisible(root))
        // Neither callback fired during the dismissal, so the history still holds only the two
        // button answers.
        assertEquals(listOf(false, true), answers)
    }
}
