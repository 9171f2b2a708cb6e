/*
 * Pairs a game version string with its numeric protocol number.
 */
package pl.tellevia.bedrocktogetherapp.response

data class Version(val version:String, val protocol:Long){
}
