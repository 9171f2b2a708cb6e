/*
 * Shows the about screen and returns to the info menu when its back button is tapped. The layout
 * is inflated fresh on each onCreateView, so the 20 pixel margin bump always starts from the
 * layout's own value.
 */
package pl.tellevia.bedrocktogetherapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import pl.tellevia.bedrocktogetherapp.R

class AboutFragment : Fragment() {

    private lateinit var parentContainer: LinearLayout
    private lateinit var backButton: AppCompatButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        parentContainer = view.findViewById(R.id.info_parent)
        backButton = view.findViewById(R.id.about_back_button)

        // Add extra bottom margin to parent container
        val params = parentContainer.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.bottomMargin += 20
        }

        // Back button listener
        backButton.setOnClickListener {
            // Without addToBackStack, the system back key will not return to this screen. If the
            // fragment is detached, the null activity ends the chain and the tap does nothing.
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, InfoFragment())
                ?.commit()
        }

        return view
    }

}
