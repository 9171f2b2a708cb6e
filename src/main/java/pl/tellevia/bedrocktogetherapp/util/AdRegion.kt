/*
 * Decides whether the Pangle SDK may be initialized, using only on-device signals. It checks the
 * SIM country, the network country, the first locale's country and the default time zone, in that
 * order, and returns true on the first one found in the allowed sets. Nothing is cached, so every
 * call reads the signals again.
 */
package pl.tellevia.bedrocktogetherapp.util

import android.content.Context
import android.telephony.TelephonyManager

import java.util.TimeZone

/**
 * Simple region gate used to decide whether the Pangle SDK may be initialized directly.
 *
 * Active countries (Pangle allowed): Russia, Belarus.
 *
 * Strategy: allow Pangle when at least one offline signal points at an allowed region:
 *   - SIM / network country ISO is in the active set,
 *   - device locale country is in the active set,
 *   - device time zone corresponds to one of the active regions' zones.
 *
 * When no signal matches, Pangle is skipped.
 */
object AdRegion {

    /**
     * Entries must stay upper case, because every ISO value is upper-cased before it is compared
     * with this set.
     */
    private val PANGLE_COUNTRIES = setOf("RU", "BY")

    /**
     * Matched by exact string equality against TimeZone.getDefault().id, so a zone alias or
     * offset-style ID that is not listed here does not match.
     */
    private val PANGLE_TIME_ZONES = setOf(
        "Europe/Moscow",
        "Europe/Kaliningrad",
        "Europe/Samara",
        "Europe/Volgograd",
        "Europe/Saratov",
        "Europe/Astrakhan",
        "Europe/Ulyanovsk",
        "Europe/Kirov",
        "Asia/Yekaterinburg",
        "Asia/Omsk",
        "Asia/Novosibirsk",
        "Asia/Krasnoyarsk",
        "Asia/Irkutsk",
        "Asia/Yakutsk",
        "Asia/Vladivostok",
        "Asia/Magadan",
        "Asia/Kamchatka",
        "Asia/Anadyr",
        "Asia/Barnaul",
        "Asia/Tomsk",
        "Asia/Chita",
        "Asia/Sakhalin",
        "Europe/Minsk"
    )

    /** Returns true when Pangle may be initialized directly (offline, fully on-device). */
    fun usePangleDirect(context: Context): Boolean {
        // The safe cast gives null when no TelephonyManager is returned, and the `tm?.` chains
        // then make both ISO checks fall through.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val simIso = tm?.simCountryIso?.uppercase()
        if (simIso != null && simIso in PANGLE_COUNTRIES) return true
        val netIso = tm?.networkCountryIso?.uppercase()
        if (netIso != null && netIso in PANGLE_COUNTRIES) return true

        // Only the first entry of the locale list, the user's top preference, is checked.
        val localeCountry = context.resources.configuration.locales[0]
            .country.uppercase()
        if (localeCountry in PANGLE_COUNTRIES) return true

        val tz = TimeZone.getDefault().id
        if (tz in PANGLE_TIME_ZONES) return true

        return false
    }
}
