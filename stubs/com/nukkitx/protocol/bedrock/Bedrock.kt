/*
 * Stands in for the Bedrock protocol library (served by no registry here). It does the library's
 * work in-process instead of over RakNet: a BedrockServer binds a port of this process, a
 * BedrockClient pings or connects to a bound port, and each packet that one side of a connection
 * sends reaches the other side's packet handler, in order, on that side's event loop. Codec and
 * compression are session state; no bytes are encoded.
 */
package com.nukkitx.protocol.bedrock

import com.nukkitx.network.util.DisconnectReason
import com.nukkitx.protocol.bedrock.data.PacketCompressionAlgorithm
import com.nukkitx.protocol.bedrock.handler.BedrockPacketHandler
import java.net.BindException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/** The servers bound in this process, by port. */
private val boundServers = ConcurrentHashMap<Int, BedrockServer>()

/** The address a peer of this process is seen from. */
private val localAddress = InetSocketAddress(InetAddress.getLoopbackAddress(), 0)

private fun newEventLoop(): ScheduledExecutorService =
    Executors.newSingleThreadScheduledExecutor { Thread(it, "bedrock-event-loop").apply { isDaemon = true } }

abstract class BedrockPacket {
    abstract fun handle(handler: BedrockPacketHandler): Boolean
}

class BedrockPacketCodec(val protocolVersion: Int, val minecraftVersion: String)

/** What a server advertises to a ping. */
class BedrockPong {
    var edition: String? = null
    var motd: String? = null
    var subMotd: String? = null
    var playerCount = 0
    var maximumPlayerCount = 0
    var gameType: String? = null
    var protocolVersion = 0
    var version: String? = null
    var ipv4Port = 0
}

interface BedrockServerEventHandler {
    /** Returning false refuses the connection. */
    fun onConnectionRequest(address: InetSocketAddress): Boolean

    /** Returning null leaves the ping unanswered. */
    fun onQuery(address: InetSocketAddress): BedrockPong?

    fun onSessionCreation(serverSession: BedrockServerSession)
}

abstract class BedrockSession(val eventLoop: ScheduledExecutorService) {
    lateinit var packetCodec: BedrockPacketCodec
    var packetHandler: BedrockPacketHandler? = null
    var compressionAlgorithm: PacketCompressionAlgorithm? = null
        private set
    internal lateinit var peer: BedrockSession
    private val disconnectHandlers = CopyOnWriteArrayList<(DisconnectReason) -> Unit>()
    private val closed = AtomicBoolean()
    val isClosed get() = closed.get()

    fun setCompression(algorithm: PacketCompressionAlgorithm) {
        compressionAlgorithm = algorithm
    }

    fun addDisconnectHandler(handler: (DisconnectReason) -> Unit) {
        disconnectHandlers += handler
    }

    /** Nothing is batched in-process, so this sends at once too. */
    fun sendPacket(packet: BedrockPacket) = sendPacketImmediately(packet)

    fun sendPacketImmediately(packet: BedrockPacket) {
        val to = peer
        if (isClosed) return
        to.eventLoop.execute {
            val handler = to.packetHandler
            if (!to.isClosed && handler != null) packet.handle(handler)
        }
    }

    /** Closes both sides of the connection and runs both sides' disconnect handlers. */
    fun disconnect(reason: String? = null) {
        close(DisconnectReason.DISCONNECTED)
        peer.close(DisconnectReason.CLOSED_BY_REMOTE_PEER)
    }

    private fun close(reason: DisconnectReason) {
        if (closed.compareAndSet(false, true)) disconnectHandlers.forEach { it(reason) }
    }
}

class BedrockServerSession internal constructor(eventLoop: ScheduledExecutorService) : BedrockSession(eventLoop)

class BedrockClientSession internal constructor(eventLoop: ScheduledExecutorService) : BedrockSession(eventLoop)

class BedrockServer(val bindAddress: InetSocketAddress) {
    var handler: BedrockServerEventHandler? = null
    private val eventLoop = newEventLoop()
    private val sessions = CopyOnWriteArrayList<BedrockServerSession>()

    /** True from a successful bind until close. */
    val isBound get() = boundServers[bindAddress.port] === this

    /** Fails when another server holds the port. */
    fun bind(): CompletableFuture<Void> = CompletableFuture<Void>().apply {
        if (boundServers.putIfAbsent(bindAddress.port, this@BedrockServer) == null) complete(null)
        else completeExceptionally(BindException("Port ${bindAddress.port} is already bound"))
    }

    /** Disconnects every session. Tasks already scheduled on the event loop still run. */
    fun close() {
        if (!boundServers.remove(bindAddress.port, this)) return
        sessions.forEach { it.disconnect() }
        eventLoop.shutdown()
    }

    internal fun query(): BedrockPong =
        handler?.onQuery(localAddress) ?: throw ConnectException("No pong from port ${bindAddress.port}")

    internal fun accept(client: BedrockClientSession): BedrockClientSession {
        val handler = handler
        if (handler == null || !handler.onConnectionRequest(localAddress)) {
            throw ConnectException("Connection refused by port ${bindAddress.port}")
        }
        val session = BedrockServerSession(eventLoop)
        session.peer = client
        client.peer = session
        sessions += session
        session.addDisconnectHandler { sessions -= session }
        handler.onSessionCreation(session)
        return client
    }
}

/** The player's side. */
class BedrockClient {
    private val eventLoop = newEventLoop()

    fun ping(address: InetSocketAddress): CompletableFuture<BedrockPong> =
        CompletableFuture.supplyAsync({ serverAt(address).query() }, eventLoop)

    fun connect(address: InetSocketAddress): CompletableFuture<BedrockClientSession> =
        CompletableFuture.supplyAsync({ serverAt(address).accept(BedrockClientSession(eventLoop)) }, eventLoop)

    private fun serverAt(address: InetSocketAddress) =
        boundServers[address.port] ?: throw ConnectException("Nothing is bound at $address")
}
