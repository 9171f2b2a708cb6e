/*
 * Takes a Bedrock client through a minimal login handshake and then hands it over to another
 * server. Codec and compression are agreed first. Login is then accepted, and resource-pack
 * negotiation follows. After that the client gets just enough world data to spawn. Once the client
 * reports itself initialized, a transfer packet sends it to the host and port stored on the shared
 * TransferPe instance. Each step is triggered by the client's reply to the previous one, so the
 * handlers rely on the client keeping that order.
 */
package pl.tellevia.bedrocktogetherapp.server

import android.util.Log
import com.nukkitx.network.util.DisconnectReason
import com.nukkitx.protocol.bedrock.BedrockPacket
import com.nukkitx.protocol.bedrock.BedrockServerSession
import com.nukkitx.protocol.bedrock.data.PacketCompressionAlgorithm
import com.nukkitx.protocol.bedrock.data.inventory.ItemData
import com.nukkitx.protocol.bedrock.handler.BedrockPacketHandler
import com.nukkitx.protocol.bedrock.packet.CreativeContentPacket
import com.nukkitx.protocol.bedrock.packet.ItemComponentPacket
import com.nukkitx.protocol.bedrock.packet.LevelChunkPacket
import com.nukkitx.protocol.bedrock.packet.LoginPacket
import com.nukkitx.protocol.bedrock.packet.MovePlayerPacket
import com.nukkitx.protocol.bedrock.packet.NetworkSettingsPacket
import com.nukkitx.protocol.bedrock.packet.PacketViolationWarningPacket
import com.nukkitx.protocol.bedrock.packet.PlayStatusPacket
import com.nukkitx.protocol.bedrock.packet.RequestNetworkSettingsPacket
import com.nukkitx.protocol.bedrock.packet.ResourcePackClientResponsePacket
import com.nukkitx.protocol.bedrock.packet.ResourcePackStackPacket
import com.nukkitx.protocol.bedrock.packet.ResourcePacksInfoPacket
import com.nukkitx.protocol.bedrock.packet.SetLocalPlayerAsInitializedPacket
import com.nukkitx.protocol.bedrock.packet.StartGamePacket
import com.nukkitx.protocol.bedrock.packet.TransferPacket
import java.util.UUID
import java.util.concurrent.TimeUnit

class PacketHandler(private val session: BedrockServerSession, private val instance: TransferPe) :
    BedrockPacketHandler {

    init {
        // Every session end goes through disconnect, whichever side closes the connection.
        session.addDisconnectHandler(this::disconnect)
    }

    private fun disconnect(reason: DisconnectReason) {
        Log.i("BT","Player disconnected due to \"$reason\"")
        // The 15-second delay runs on the session's event loop. The instance is closed only if it
        // is still running and oneTransfer is set; otherwise it keeps serving further clients.
        session.eventLoop.schedule({
            if(instance.isRunning() && instance.oneTransfer){
                instance.close()
            }
        }, 15, TimeUnit.SECONDS)
    }

    override fun handle(packet: RequestNetworkSettingsPacket): Boolean {
        Log.i("BT","Packet network ${packet.protocolVersion}")
        // An unknown protocol number falls back to DEFAULT_CODEC instead of failing, so the
        // handshake always continues.
        session.packetCodec = TransferPe.getCodec(packet.protocolVersion) ?: TransferPe.DEFAULT_CODEC
        Log.i("BT", "Network codec ${session.packetCodec.protocolVersion} ${session.packetCodec.minecraftVersion}")

        val algorithm = PacketCompressionAlgorithm.ZLIB
        val settingsPacket = NetworkSettingsPacket().apply {
            compressionAlgorithm = algorithm
            // A threshold of 1 means practically every packet after this one is compressed.
            compressionThreshold = 1
        }
        // The settings packet goes out immediately and before setCompression. The client therefore
        // receives this reply uncompressed and only switches to ZLIB after reading it.
        session.sendPacketImmediately(settingsPacket)
        session.setCompression(algorithm)

        return true
    }

    override fun handle(packet: LoginPacket): Boolean {
        Log.i("BT","Packet login ${packet.protocolVersion}")
        // The codec is chosen again from the login protocol, so a session that never sent a
        // network-settings request still gets a matching codec.
        session.packetCodec = TransferPe.getCodec(packet.protocolVersion) ?: TransferPe.DEFAULT_CODEC
        Log.i("BT", "Network codec login ${session.packetCodec.protocolVersion} ${session.packetCodec.minecraftVersion}")

        with(PlayStatusPacket()) {
            status = PlayStatusPacket.Status.LOGIN_SUCCESS
            session.sendPacket(this)
        }

        val resourcePacksInfo = ResourcePacksInfoPacket().apply {
            worldTemplateId = UUID.randomUUID()
            worldTemplateVersion = "*"
            vibrantVisualsForceDisabled = false
            // No packs are added, so the client has nothing to download.
            isForcedToAccept = false
        }

        session.sendPacket(resourcePacksInfo)
        return true
    }

    override fun handle(packet: ResourcePackClientResponsePacket): Boolean {
        Log.i("BT","Resource pack ${packet.status}")
        // HAVE_ALL_PACKS is answered with the pack stack, and the client's later COMPLETED starts
        // the game. Any other status disconnects, since there are no packs to send.
        when (packet.status) {
            ResourcePackClientResponsePacket.Status.COMPLETED -> {
                Log.i("BT", "Player logged in.")
                sendStartGame()
            }
            ResourcePackClientResponsePacket.Status.HAVE_ALL_PACKS -> {
                val resourcePackStack = ResourcePackStackPacket().apply {
                    isForcedToAccept = false
                    gameVersion = "*"
                }
                session.sendPacket(resourcePackStack)
            }
            else -> session.disconnect("disconnectionScreen.resourcePack")
        }
        return true
    }

    private fun sendStartGame() {
        // Each getPacket(...).create() yields a collection of packets. The movement packets go out
        // before StartGame, and the chunk data follows in spawn.
        sendPackets(
            TransferPe.getPacket(MovePlayerPacket::class).create()
        )
        sendPackets(
            TransferPe.getPacket(StartGamePacket::class).create()
        )
        // Item components are only sent to newer clients
        if(session.packetCodec.protocolVersion >= 776){
            Log.i("BT", "Item packet")
            session.sendPacket(ItemComponentPacket())
        }
        val creativeContent = CreativeContentPacket()
        // A zero-length array gives the client an empty creative inventory.
        creativeContent.contents = arrayOfNulls<ItemData>(0)
        session.sendPacket(creativeContent)
        Log.i("BT", "Creative content")
        spawn()
    }

    private fun spawn() {
        sendPackets(
            TransferPe.getPacket(LevelChunkPacket::class).create()
        )
        // PLAYER_SPAWN is sent only after the chunk packets so the client has terrain to spawn
        // into. The client then answers with SetLocalPlayerAsInitialized.
        session.sendPacket(PlayStatusPacket().apply {
            status = PlayStatusPacket.Status.PLAYER_SPAWN
        })

        Log.i("BT","Status packet")
    }

    override fun handle(packet: SetLocalPlayerAsInitializedPacket): Boolean {
        Log.i("BT","Player initialized.")
        // The instance is notified before the transfer packet is sent.
        instance.onPlayerJoined()
        connectToServer(instance.transferHost, instance.transferPort)
        return false
    }

    private fun connectToServer(address: String, port: Int) {
        // sendPacketImmediately puts the transfer on the wire right away rather than waiting for
        // the next queued batch.
        session.sendPacketImmediately(TransferPacket().apply {
            this.address = address
            this.port = port
            isReloadWorld = false
        })

        Log.i("BT","Player transferred to $address:$port.")
    }

    override fun handle(packet: PacketViolationWarningPacket): Boolean {
        // Violation warnings are only logged. The session is left as it is.
        Log.i("BT","ViolationWarning: type: "+packet.type+" serv: "+packet.severity+" id "+packet.packetCauseId+" content "+packet.context)

        return false
    }

    private fun sendPackets(packets: Collection<BedrockPacket>) {
        // Packets are sent one by one in the collection's iteration order.
        packets.forEach(session::sendPacket)
    }
}
