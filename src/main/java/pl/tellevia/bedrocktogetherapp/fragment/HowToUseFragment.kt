/*
 * Shows the how-to-use screen and, on its back button, swaps a new InfoFragment into
 * body_container, so the menu is rebuilt rather than restored.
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

class HowToUseFragment : Fragment() {

    private lateinit var backButton: AppCompatButton
    /**
     * Public, unlike backButton, and set only in onCreateView; reading it before the view is
     * created throws.
     */
    lateinit var parentContainer: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_how_to_use, container, false)

        parentContainer = view.findViewById(R.id.info_parent)
        backButton = view.findViewById(R.id.button_how_to_use_back)

        // Add extra bottom margin
        val params = parentContainer.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.bottomMargin += 20
        }

        backButton.setOnClickListener {
            // commit is asynchronous, so the swap runs after this click handler returns.
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, InfoFragment())
                ?.commit()
        }

        return view
    }

}
