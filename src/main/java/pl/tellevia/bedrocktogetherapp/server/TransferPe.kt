/*
 * The phone's LAN game: a Bedrock server that advertises itself to consoles on the network, gives
 * each joining player a PacketHandler, which takes it through login and spawn, and then sends it on
 * to transferHost:transferPort. With oneTransfer set, the server closes after the first player.
 */
package pl.tellevia.bedrocktogetherapp.server

import android.util.Log
import com.nukkitx.math.vector.Vector3f
import com.nukkitx.protocol.bedrock.BedrockPacket
import com.nukkitx.protocol.bedrock.BedrockPacketCodec
import com.nukkitx.protocol.bedrock.BedrockPong
import com.nukkitx.protocol.bedrock.BedrockServer
import com.nukkitx.protocol.bedrock.BedrockServerEventHandler
import com.nukkitx.protocol.bedrock.BedrockServerSession
import com.nukkitx.protocol.bedrock.packet.LevelChunkPacket
import com.nukkitx.protocol.bedrock.packet.MovePlayerPacket
import com.nukkitx.protocol.bedrock.packet.StartGamePacket
import java.net.InetSocketAddress
import kotlin.reflect.KClass

class TransferPe(val transferHost: String, val transferPort: Int, val oneTransfer: Boolean) :
    BedrockServerEventHandler {

    /** Called, on any thread, when a player is transferred and when the server closes. */
    var listener: (() -> Unit)? = null

    @Volatile
    var playersTransferred = 0
        private set

    private var server: BedrockServer? = null

    /** Binds all interfaces; throws when the port is taken. */
    fun start(port: Int = DEFAULT_PORT) {
        server = BedrockServer(InetSocketAddress(port)).also {
            it.handler = this
            it.bind().join()
        }
        Log.i("BT", "Server started on port $port, transferring to $transferHost:$transferPort")
    }

    fun isRunning() = server?.isBound == true

    fun close() {
        server?.close()
        Log.i("BT", "Server closed")
        listener?.invoke()
    }

    fun onPlayerJoined() {
        playersTransferred++
        listener?.invoke()
    }

    override fun onConnectionRequest(address: InetSocketAddress) = true

    override fun onQuery(address: InetSocketAddress) = BedrockPong().apply {
        edition = "MCPE"
        motd = "Transfer to $transferHost:$transferPort"
        subMotd = "LAN"
        playerCount = 0
        maximumPlayerCount = 10
        gameType = "Survival"
        protocolVersion = DEFAULT_CODEC.protocolVersion
        version = DEFAULT_CODEC.minecraftVersion
        ipv4Port = server?.bindAddress?.port ?: DEFAULT_PORT
    }

    override fun onSessionCreation(serverSession: BedrockServerSession) {
        serverSession.packetHandler = PacketHandler(serverSession, this)
    }

    /** Builds fresh packets on each call. */
    fun interface PacketFactory {
        fun create(): Collection<BedrockPacket>
    }

    companion object {
        const val DEFAULT_PORT = 19132
        private const val PLAYER_ENTITY_ID = 1L
        private val SPAWN = Vector3f(0f, 64f, 0f)

        private val CODECS = listOf(
            766 to "1.21.50", 776 to "1.21.60", 786 to "1.21.70", 800 to "1.21.80",
            818 to "1.21.90", 819 to "1.21.93", 827 to "1.21.100", 844 to "1.21.111",
            859 to "1.21.120", 860 to "1.21.124", 898 to "1.21.130", 924 to "1.26.0",
            944 to "1.26.10", 975 to "1.26.20",
        ).map { (protocol, version) -> BedrockPacketCodec(protocol, version) }

        val DEFAULT_CODEC = CODECS.last()

        fun getCodec(protocol: Int) = CODECS.firstOrNull { it.protocolVersion == protocol }

        private val PACKETS = mapOf<KClass<out BedrockPacket>, PacketFactory>(
            MovePlayerPacket::class to PacketFactory {
                listOf(MovePlayerPacket().apply {
                    runtimeEntityId = PLAYER_ENTITY_ID
                    position = SPAWN
                })
            },
            StartGamePacket::class to PacketFactory {
                listOf(StartGamePacket().apply {
                    uniqueEntityId = PLAYER_ENTITY_ID
                    runtimeEntityId = PLAYER_ENTITY_ID
                    playerPosition = SPAWN
                })
            },
            // The empty chunk under the spawn point and the eight around it.
            LevelChunkPacket::class to PacketFactory {
                (-1..1).flatMap { x ->
                    (-1..1).map { z -> LevelChunkPacket().apply { chunkX = x; chunkZ = z } }
                }
            },
        )

        fun getPacket(type: KClass<out BedrockPacket>) = PACKETS.getValue(type)
    }
}
