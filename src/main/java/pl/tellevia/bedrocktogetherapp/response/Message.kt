/*
 * Plain mutable record pairing a numeric id and version string with message text.
 */
package pl.tellevia.bedrocktogetherapp.response

data class Message(
    var id: Long,
    var version: String,
    var message: String,
)
