/*
 * Robolectric tests of the info menu's navigation and of the platform helper object. The first
 * test builds MainActivity and, for each menu entry, taps its button and checks that the right
 * fragment is in body_container with the extra bottom margin. It then taps that screen's back
 * button and checks that a new InfoFragment has replaced it. The second test builds a ContentInfo
 * through the helper, copies it, and confirms that a wrong cast throws.
 */
package pl.tellevia.bedrocktogetherapp

import android.content.ClipData
import android.os.Looper
import android.view.ContentInfo
import android.view.View
import android.view.ViewGroup
import androidx.core.os.PlatformApiHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.tellevia.bedrocktogetherapp.fragment.AboutFragment
import pl.tellevia.bedrocktogetherapp.fragment.BecamePartnerFragment
import pl.tellevia.bedrocktogetherapp.fragment.HowToUseFragment
import pl.tellevia.bedrocktogetherapp.fragment.InfoFragment
import pl.tellevia.bedrocktogetherapp.fragment.NewUiFragment
import pl.tellevia.bedrocktogetherapp.fragment.SupportAuthorFragment
import pl.tellevia.bedrocktogetherapp.fragment.TroubleshootingFragment

@RunWith(RobolectricTestRunner::class)
class InfoMenuTest {

    @Test
    fun eachMenuButtonOpensItsScreenAndItsBackButtonBringsAFreshMenu() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The !! turns an empty container into an immediate test failure.
        fun screen() = activity.supportFragmentManager.findFragmentById(R.id.body_container)!!
        fun tap(id: Int) {
            screen().requireView().findViewById<View>(id).performClick()
            // Fragment commits run asynchronously, so the main looper is drained before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The layouts give info_parent a 16 px bottom margin; each screen adds 20.
        fun bottomMargin() = (screen().requireView().findViewById<View>(R.id.info_parent)
            .layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

        // Each triple is the menu button id, the fragment class it should show, and the id of that
        // screen's back button.
        val screens = listOf(
            Triple(R.id.how_to_use_button, HowToUseFragment::class, R.id.button_how_to_use_back),
            Triple(R.id.new_ui_button, NewUiFragment::class, R.id.button_new_ui_back),
            Triple(R.id.troubleshooting_button, TroubleshootingFragment::class, R.id.troubleshooting_back_button),
            Triple(R.id.support_author_button, SupportAuthorFragment::class, R.id.support_author_button_back),
            Triple(R.id.became_partner_button, BecamePartnerFragment::class, R.id.became_partner_back_button),
            Triple(R.id.about_button, AboutFragment::class, R.id.about_back_button),
        )
        for ((button, type, back) in screens) {
            val menu = screen()
            assertEquals(InfoFragment::class, menu::class)
            // The menu carries the same 16 + 20 = 36 px margin as the screens it opens.
            assertEquals(36, bottomMargin())
            tap(button)
            assertEquals(type, screen()::class)
            assertEquals(36, bottomMargin())
            tap(back)
            assertEquals(InfoFragment::class, screen()::class)
            // Back replaces the screen with a new InfoFragment rather than popping a back stack,
            // so the menu instance differs each round.
            assertNotSame(menu, screen())
        }
    }

    @Test
    fun helperObjectCallsReachAndroid() {
        val clip = ClipData.newPlainText("label", "text")
        val info = PlatformApiHelpers.newContentInfoBuilder(clip, ContentInfo.SOURCE_CLIPBOARD).build()
        assertSame(clip, info.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        // A builder copied from an existing ContentInfo keeps its source.
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, PlatformApiHelpers.newContentInfoBuilderFrom(info).build().source)
        // A String is not a callback, so the unchecked cast throws.
        assertThrows(ClassCastException::class.java) { PlatformApiHelpers.asOnBackInvokedCallback("not a callback") }
    }
}
