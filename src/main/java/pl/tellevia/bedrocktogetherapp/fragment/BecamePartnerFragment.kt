/*
 * Shows the partner screen and sends the user back to the info menu; it follows the other detail
 * screens, differing only in layout and back button id.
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

class BecamePartnerFragment : Fragment() {

    private lateinit var parentContainer: LinearLayout
    private lateinit var backButton: AppCompatButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_became_partner, container, false)

        parentContainer = view.findViewById(R.id.info_parent)
        backButton = view.findViewById(R.id.became_partner_back_button)

        // Add extra bottom margin to parent container
        val params = parentContainer.layoutParams as? ViewGroup.MarginLayoutParams
        // The cast yields null when the container's params carry no margins, and then the margin
        // is left alone; otherwise the value is in pixels, so a layout margin of 16 becomes 36.
        if (params != null) {
            params.bottomMargin += 20
        }

        // Back button listener
        backButton.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, InfoFragment())
                ?.commit()
        }

        return view
    }

}
