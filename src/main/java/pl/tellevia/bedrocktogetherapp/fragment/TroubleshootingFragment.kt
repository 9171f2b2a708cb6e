/*
 * Shows the troubleshooting screen and returns to the info menu on its back button by replacing
 * the content of body_container with a new InfoFragment.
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

class TroubleshootingFragment : Fragment() {

    private lateinit var parentContainer: LinearLayout
    private lateinit var backButton: AppCompatButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_troubleshooting, container, false)

        parentContainer = view.findViewById(R.id.info_parent)
        backButton = view.findViewById(R.id.troubleshooting_back_button)

        // Add extra bottom margin to parent container
        val params = parentContainer.layoutParams as? ViewGroup.MarginLayoutParams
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
