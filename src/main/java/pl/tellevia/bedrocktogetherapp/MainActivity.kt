/*
 * The app's one screen: the transfer server's controls above the info menu. The user types the
 * address and port of the server that console players are sent on to and starts the phone's LAN
 * game. Consent is gathered on start; where the region allows Pangle, Start shows a rewarded ad
 * first and Stop an interstitial.
 */
package pl.tellevia.bedrocktogetherapp

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import pl.tellevia.bedrocktogetherapp.fragment.InfoFragment
import pl.tellevia.bedrocktogetherapp.server.TransferPe
import pl.tellevia.bedrocktogetherapp.util.AdRegion
import pl.tellevia.bedrocktogetherapp.util.GoogleMobileAdsConsentManager
import pl.tellevia.bedrocktogetherapp.util.PangleAds
import pl.tellevia.bedrocktogetherapp.util.PangleInterstitialManager
import pl.tellevia.bedrocktogetherapp.util.PangleRewardedManager

/**
 * The activity owns the one TransferPe it starts, and closes it on Stop and again in onDestroy;
 * the view fields below are bound in onCreate before any click listener is set.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var address: EditText
    private lateinit var port: EditText
    private lateinit var oneTransfer: CheckBox
    private lateinit var startStop: Button
    private lateinit var status: TextView
    /**
     * Null until the first valid Start. A closed server stays here, so its playersTransferred
     * count is still shown after Stop.
     */
    private var server: TransferPe? = null
    /**
     * Set to true only inside the consent callback, so a Start tapped before consent finishes runs
     * the server with no ad.
     */
    private var usePangle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        address = findViewById(R.id.server_address)
        port = findViewById(R.id.server_port)
        oneTransfer = findViewById(R.id.one_transfer)
        startStop = findViewById(R.id.start_stop_button)
        status = findViewById(R.id.status)

        // Toggles on isRunning rather than on null, because a closed server is kept in the field.
        startStop.setOnClickListener { if (server?.isRunning() == true) stop() else start() }

        val consentManager = GoogleMobileAdsConsentManager.getInstance(this)
        findViewById<Button>(R.id.privacy_button).setOnClickListener {
            consentManager.showPrivacyOptionsForm(this) { error ->
                if (error != null) Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            }
        }
        consentManager.gatherConsent(this) {
            // Both conditions must hold; otherwise usePangle stays false and neither ad manager is
            // preloaded.
            if (consentManager.canRequestAds && AdRegion.usePangleDirect(this)) {
                usePangle = true
                PangleAds.ensureInit(this) {
                    PangleInterstitialManager.preload(this)
                    PangleRewardedManager.preload(this)
                }
            }
        }

        // Only on first creation; after recreation the fragment manager restores whatever screen
        // was showing.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.body_container, InfoFragment())
                .commit()
        }
        // With no server yet, this shows the stopped status with 0 players.
        showStatus()
    }

    private fun start() {
        val host = address.text.toString().trim()
        // toIntOrNull gives null for text such as "abc", and the range check turns away "0" and
        // "65536". Each of these leaves the port error set and starts nothing.
        val number = port.text.toString().toIntOrNull()
        if (host.isEmpty()) {
            address.error = getString(R.string.error_address)
            return
        }
        if (number == null || number !in 1..65535) {
            port.error = getString(R.string.error_port)
            return
        }
        // Kept as a lambda so the Pangle path can run it only from the reward callback; when no ad
        // is ready, nothing starts.
        val startServer = {
            server = TransferPe(host, number, oneTransfer.isChecked).apply {
                // The server can call the listener off the main thread, so the status refresh is
                // posted to the main thread.
                listener = { runOnUiThread(::showStatus) }
                // Binds the default port, 19132; the typed port is only where players are sent on
                // to.
                start()
            }
            showStatus()
        }
        if (usePangle) {
            PangleRewardedManager.show(this, onReward = startServer, onNotReady = {
                Toast.makeText(this, R.string.ad_not_ready, Toast.LENGTH_SHORT).show()
            })
        } else {
            startServer()
        }
    }

    private fun stop() {
        // close invokes the listener, and runOnUiThread runs at once when called on the main
        // thread, so the status turns to stopped before this method returns, with no explicit
        // showStatus.
        server?.close()
        if (usePangle) PangleInterstitialManager.show(this)
    }

    private fun showStatus() {
        // Reads the property once into a val so it can be smart-cast.
        val current = server
        val transferred = current?.playersTransferred ?: 0
        if (current?.isRunning() == true) {
            status.text = getString(R.string.status_running, transferred)
            startStop.setText(R.string.stop)
        } else {
            status.text = getString(R.string.status_stopped, transferred)
            startStop.setText(R.string.start)
        }
    }

    override fun onDestroy() {
        // Frees the bound port when the activity goes away.
        server?.close()
        super.onDestroy()
    }
}
