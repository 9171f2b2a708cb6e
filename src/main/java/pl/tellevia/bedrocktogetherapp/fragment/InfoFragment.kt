/*
 * Acts as the hub menu: each of six buttons replaces the content of body_container with a newly
 * constructed detail fragment, and every detail fragment's back button replaces it with a new
 * InfoFragment. The listeners are bound once per inflated view, and the public lateinit button
 * fields can only be used after onCreateView has assigned them. No transaction is put on the back
 * stack, so moving between menu and detail never builds history.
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

class InfoFragment : Fragment() {

    lateinit var parentContainer: LinearLayout
    lateinit var howToUse: AppCompatButton
    lateinit var newUi: AppCompatButton
    lateinit var troubleshooting: AppCompatButton
    lateinit var supportAuthor: AppCompatButton
    lateinit var becamePartner: AppCompatButton
    lateinit var about: AppCompatButton



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_info, container, false)

        parentContainer = view.findViewById(R.id.info_parent)

        howToUse = view.findViewById(R.id.how_to_use_button)
        newUi = view.findViewById(R.id.new_ui_button)
        troubleshooting = view.findViewById(R.id.troubleshooting_button)
        supportAuthor = view.findViewById(R.id.support_author_button)
        becamePartner = view.findViewById(R.id.became_partner_button)
        about = view.findViewById(R.id.about_button)

        // Add extra bottom margin
        val params = parentContainer.layoutParams as? ViewGroup.MarginLayoutParams
        // Each new InfoFragment inflates a fresh view, so the 20 pixels are added once to the
        // layout's own margin and never pile up across trips back from the detail screens.
        if (params != null) {
            params.bottomMargin += 20
        }

        howToUse.setOnClickListener {
            // A new detail fragment is built for each tap, so none keeps state between visits; if
            // the activity is gone, the chain stops at null and nothing happens.
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, HowToUseFragment())
                ?.commit()
        }

        newUi.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, NewUiFragment())
                ?.commit()
        }

        troubleshooting.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, TroubleshootingFragment())
                ?.commit()
        }

        supportAuthor.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, SupportAuthorFragment())
                ?.commit()
        }

        becamePartner.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, BecamePartnerFragment())
                ?.commit()
        }

        about.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.body_container, AboutFragment())
                ?.commit()
        }

        return view
    }
}
