/*
 * Stands in for the Bedrock protocol library (served by no registry here). A session hands each
 * packet it receives to the handle(...) for the packet's type; a type left alone is not handled.
 */
package com.nukkitx.protocol.bedrock.handler

import com.nukkitx.protocol.bedrock.packet.*

interface BedrockPacketHandler {
    fun handle(packet: RequestNetworkSettingsPacket): Boolean = false
    fun handle(packet: NetworkSettingsPacket): Boolean = false
    fun handle(packet: LoginPacket): Boolean = false
    fun handle(packet: PlayStatusPacket): Boolean = false
    fun handle(packet: ResourcePacksInfoPacket): Boolean = false
    fun handle(packet: ResourcePackClientResponsePacket): Boolean = false
    fun handle(packet: ResourcePackStackPacket): Boolean = false
    fun handle(packet: MovePlayerPacket): Boolean = false
    fun handle(packet: StartGamePacket): Boolean = false
    fun handle(packet: ItemComponentPacket): Boolean = false
    fun handle(packet: CreativeContentPacket): Boolean = false
    fun handle(packet: LevelChunkPacket): Boolean = false
    fun handle(packet: SetLocalPlayerAsInitializedPacket): Boolean = false
    fun handle(packet: TransferPacket): Boolean = false
    fun handle(packet: PacketViolationWarningPacket): Boolean = false
}
