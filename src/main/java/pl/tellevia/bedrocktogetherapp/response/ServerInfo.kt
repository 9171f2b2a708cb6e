/*
 * Immutable snapshot of one server's address, title, online status and player counts.
 */
package pl.tellevia.bedrocktogetherapp.response

data class ServerInfo(
  val ip: String,
  val port: String,
  val title:String,
  val status :Boolean,
  val subtitle:String,
  val players:Int,
  val maxPlayers:Int,

)
