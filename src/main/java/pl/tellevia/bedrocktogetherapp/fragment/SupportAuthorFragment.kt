/*
 * Shows the support-author screen and, on its back button, returns to the info menu by replacing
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

class SupportAuthorFragment : Fragment() {

    lateinit var parentContainer: LinearLayout
    /**
     * Both fields are public lateinit and get their values only inside onCreateView, so using them
     * before the view exists throws.
     */
    lateinit var backButton: AppCompatButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_support_author, container, false)

        parentContainer = view.findViewById(R.id.info_parent)
        backButton = view.findViewById(R.id.support_author_button_back)

        // Add extra bottom margin
        val params = parentContainer.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.bottomMargin += 20
        }

        backButton.setOnClickListener {
            // The transaction is not added to the back stack, so the system back key will not
            // bring this screen back.
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, InfoFragment())
                ?.commit()
        }

        return view
    }
}
