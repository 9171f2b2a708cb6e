/*
 * Shows the new UI screen and returns to the info menu on its back button by replacing whatever
 * occupies body_container with a new InfoFragment.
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

class NewUiFragment : Fragment() {

    private lateinit var backButton: AppCompatButton
    private lateinit var parentContainer: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_new_ui, container, false)

        parentContainer = view.findViewById(R.id.info_parent)
        backButton = view.findViewById(R.id.button_new_ui_back)

        // Add extra bottom margin to parent container
        val params = parentContainer.layoutParams as? ViewGroup.MarginLayoutParams
        // When the container's params are not margin params, the cast gives null and the layout
        // stays as inflated; otherwise 20 pixels are added, so a margin of 8 becomes 28.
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
