/*
 * Stands in for the Bedrock protocol library (served by no registry here): the packets of the
 * login, spawn and transfer steps, with the fields that the two sides set and read. Nothing is
 * encoded; each packet hands itself to the handler's handle(...) for its type.
 */
package com.nukkitx.protocol.bedrock.packet

import com.nukkitx.math.vector.Vector3f
import com.nukkitx.protocol.bedrock.BedrockPacket
import com.nukkitx.protocol.bedrock.data.PacketCompressionAlgorithm
import com.nukkitx.protocol.bedrock.data.inventory.ItemData
import com.nukkitx.protocol.bedrock.handler.BedrockPacketHandler
import java.util.UUID

class RequestNetworkSettingsPacket : BedrockPacket() {
    var protocolVersion = 0
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class NetworkSettingsPacket : BedrockPacket() {
    var compressionAlgorithm: PacketCompressionAlgorithm? = null
    var compressionThreshold = 0
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

/**
 * This stub carries only the protocol version, whereas the library's login packet also carries the
 * client's identity chain and skin data, so a handler here cannot read who is logging in.
 */
class LoginPacket : BedrockPacket() {
    var protocolVersion = 0
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class PlayStatusPacket : BedrockPacket() {
    var status: Status? = null
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)

    /**
     * This stub defines only these two statuses, while the library's enum also has login failure
     * statuses, so no failed login can be signalled with this packet here.
     */
    enum class Status { LOGIN_SUCCESS, PLAYER_SPAWN }
}

class ResourcePacksInfoPacket : BedrockPacket() {
    var worldTemplateId: UUID? = null
    var worldTemplateVersion: String? = null
    var vibrantVisualsForceDisabled = false
    var isForcedToAccept = false
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class ResourcePackClientResponsePacket : BedrockPacket() {
    var status: Status? = null
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)

    enum class Status { REFUSED, SEND_PACKS, HAVE_ALL_PACKS, COMPLETED }
}

class ResourcePackStackPacket : BedrockPacket() {
    var isForcedToAccept = false
    var gameVersion: String? = null
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class MovePlayerPacket : BedrockPacket() {
    var runtimeEntityId = 0L
    var position: Vector3f? = null
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class StartGamePacket : BedrockPacket() {
    var uniqueEntityId = 0L
    var runtimeEntityId = 0L
    var playerPosition: Vector3f? = null
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class ItemComponentPacket : BedrockPacket() {
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class CreativeContentPacket : BedrockPacket() {
    var contents: Array<ItemData?> = emptyArray()
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class LevelChunkPacket : BedrockPacket() {
    var chunkX = 0
    var chunkZ = 0
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class SetLocalPlayerAsInitializedPacket : BedrockPacket() {
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class TransferPacket : BedrockPacket() {
    var address: String? = null
    var port = 0
    var isReloadWorld = false
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}

class PacketViolationWarningPacket : BedrockPacket() {
    var type: String? = null
    var severity: String? = null
    var packetCauseId = 0
    var context: String? = null
    override fun handle(handler: BedrockPacketHandler) = handler.handle(this)
}
