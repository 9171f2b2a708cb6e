/*
 * End-to-end tests of the transfer server using a real Bedrock client. Player connects to
 * localhost, queues the packets its handler accepts, and walks through the login, resource-pack
 * and spawn steps until the server sends a TransferPacket. TransferTest drives MainActivity's
 * Start and Stop buttons. It also checks input validation, the choice of codec by protocol,
 * refusal of resource packs, and the timed close in one-transfer mode. Tests that start TransferPe
 * directly each bind a port of their own.
 */
package pl.tellevia.bedrocktogetherapp

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.nukkitx.protocol.bedrock.BedrockClient
import com.nukkitx.protocol.bedrock.BedrockPacket
import com.nukkitx.protocol.bedrock.handler.BedrockPacketHandler
import com.nukkitx.protocol.bedrock.packet.ItemComponentPacket
import com.nukkitx.protocol.bedrock.packet.LoginPacket
import com.nukkitx.protocol.bedrock.packet.NetworkSettingsPacket
import com.nukkitx.protocol.bedrock.packet.PlayStatusPacket
import com.nukkitx.protocol.bedrock.packet.RequestNetworkSettingsPacket
import com.nukkitx.protocol.bedrock.packet.ResourcePackClientResponsePacket
import com.nukkitx.protocol.bedrock.packet.ResourcePackStackPacket
import com.nukkitx.protocol.bedrock.packet.ResourcePacksInfoPacket
import com.nukkitx.protocol.bedrock.packet.SetLocalPlayerAsInitializedPacket
import com.nukkitx.protocol.bedrock.packet.TransferPacket
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.tellevia.bedrocktogetherapp.server.TransferPe

/** A console player joining the phone's LAN game on [port]; it records what the server sends. */
class Player(port: Int) {
    /**
     * Filled from the network thread and drained by await, which is why it is a blocking queue.
     */
    private val received = LinkedBlockingQueue<BedrockPacket>()
    /**
     * Holds every packet await has taken, matching or not; packets still queued after the awaited
     * one are not in it.
     */
    val all = mutableListOf<BedrockPacket>()
    /**
     * Counted down once, when the session disconnects.
     */
    val disconnected = CountDownLatch(1)
    /**
     * Waits up to 5 s for the connection.
     */
    val session = BedrockClient().connect(InetSocketAddress("localhost", port)).get(5, SECONDS).apply {
        addDisconnectHandler { disconnected.countDown() }
        // Only these packet types are queued; add returns true, which marks the packet as handled.
        packetHandler = object : BedrockPacketHandler {
            override fun handle(packet: NetworkSettingsPacket) = received.add(packet)
            override fun handle(packet: PlayStatusPacket) = received.add(packet)
            override fun handle(packet: ResourcePacksInfoPacket) = received.add(packet)
            override fun handle(packet: ResourcePackStackPacket) = received.add(packet)
            override fun handle(packet: ItemComponentPacket) = received.add(packet)
            override fun handle(packet: TransferPacket) = received.add(packet)
        }
    }

    /**
     * Skips packets until one of the given type passes check. It fails if no packet arrives within
     * 5 s of the previous one.
     */
    fun <T : BedrockPacket> await(type: Class<T>, check: (T) -> Boolean = { true }): T {
        while (true) {
            val packet = received.poll(5, SECONDS) ?: throw AssertionError("no ${type.simpleName}")
            all += packet
            if (type.isInstance(packet) && check(type.cast(packet))) return type.cast(packet)
        }
    }

    /**
     * The settings request goes first and the login only after its reply; then it waits for the
     * resource pack info.
     */
    fun logIn(protocol: Int) {
        session.sendPacket(RequestNetworkSettingsPacket().apply { protocolVersion = protocol })
        await(NetworkSettingsPacket::class.java)
        session.sendPacket(LoginPacket().apply { protocolVersion = protocol })
        await(ResourcePacksInfoPacket::class.java)
    }

    fun answerPacks(status: ResourcePackClientResponsePacket.Status) =
        session.sendPacket(ResourcePackClientResponsePacket().apply { this.status = status })

    /** Goes through login and spawn and returns the transfer that follows. */
    fun join(protocol: Int): TransferPacket {
        logIn(protocol)
        // The pack stack is awaited after answering HAVE_ALL_PACKS, and spawn after answering
        // COMPLETED.
        answerPacks(ResourcePackClientResponsePacket.Status.HAVE_ALL_PACKS)
        await(ResourcePackStackPacket::class.java)
        answerPacks(ResourcePackClientResponsePacket.Status.COMPLETED)
        await(PlayStatusPacket::class.java) { it.status == PlayStatusPacket.Status.PLAYER_SPAWN }
        session.sendPacket(SetLocalPlayerAsInitializedPacket())
        return await(TransferPacket::class.java)
    }
}

@RunWith(RobolectricTestRunner::class)
class TransferTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val address = activity.findViewById<EditText>(R.id.server_address)
    private val port = activity.findViewById<EditText>(R.id.server_port)
    private val startStop = activity.findViewById<TextView>(R.id.start_stop_button)
    private val status = activity.findViewById<TextView>(R.id.status)

    /**
     * Throws ExecutionException when nothing answers on that port.
     */
    private fun ping(port: Int) = BedrockClient().ping(InetSocketAddress("localhost", port)).get(5, SECONDS)

    @Test
    fun startTransfersAJoiningPlayerToTheTypedServerAndStopClosesIt() {
        address.setText("play.example.net")
        // 19133 is the transfer target; the server itself binds TransferPe.DEFAULT_PORT.
        port.setText("19133")
        activity.findViewById<CheckBox>(R.id.one_transfer).isChecked = true
        // The default region does not use Pangle, so Start runs the server at once.
        startStop.performClick()

        val pong = ping(TransferPe.DEFAULT_PORT)
        assertEquals("MCPE", pong.edition)
        assertTrue(pong.motd!!.contains("play.example.net:19133"))
        // 975 is the protocol of the newest codec in TransferPe's list.
        val transfer = Player(TransferPe.DEFAULT_PORT).join(975)
        assertEquals("play.example.net", transfer.address)
        assertEquals(19133, transfer.port)
        // The transfer's listener posts to the main thread, so the looper is drained before the
        // status is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.status_running, 1), status.text.toString())

        startStop.performClick()
        // The count of 1 survives Stop because the closed server stays in the activity.
        assertEquals(activity.getString(R.string.status_stopped, 1), status.text.toString())
        assertThrows(ExecutionException::class.java) { ping(TransferPe.DEFAULT_PORT) }
    }

    @Test
    fun badInputStartsNothing() {
        // Blank input trims to empty, which fails the address check.
        address.setText(" ")
        startStop.performClick()
        assertNotNull(address.error)

        address.setText("play.example.net")
        // One non-number and the two values just outside 1..65535.
        for (bad in listOf("abc", "0", "65536")) {
            // Cleared each time so that each check sees only its own error.
            port.error = null
            port.setText(bad)
            startStop.performClick()
            assertNotNull(bad, port.error)
        }
        assertEquals(activity.getString(R.string.status_stopped, 0), status.text.toString())
        assertThrows(ExecutionException::class.java) { ping(TransferPe.DEFAULT_PORT) }
    }

    @Test
    fun codecFollowsTheProtocolWithTheNewestAsFallback() {
        // Started directly, with no activity involved, on a port no other test uses.
        val server = TransferPe("play.example.net", 19132, false).apply { start(19140) }
        try {
            // An unknown protocol gets the newest codec, which has item components; 766 has none.
            assertTrue(Player(19140).apply { join(1) }.all.any { it is ItemComponentPacket })
            assertFalse(Player(19140).apply { join(766) }.all.any { it is ItemComponentPacket })
        } finally {
            server.close()
        }
    }

    @Test
    fun refusedResourcePacksDisconnect() {
        val server = TransferPe("play.example.net", 19132, false).apply { start(19141) }
        try {
            val player = Player(19141)
            player.logIn(975)
            player.answerPacks(ResourcePackClientResponsePacket.Status.REFUSED)
            // await returns false on timeout, so the test fails if no disconnect comes within 5 s.
            assertTrue(player.disconnected.await(5, SECONDS))
        } finally {
            server.close()
        }
    }

    @Test
    fun oneTransferClosesTheServer15SecondsAfterADisconnectElseItKeepsServing() {
        val once = TransferPe("play.example.net", 19132, true).apply { start(19142) }
        val always = TransferPe("play.example.net", 19132, false).apply { start(19143) }
        try {
            // Both players are transferred and then disconnect.
            for (port in listOf(19142, 19143)) Player(port).apply { join(975) }.session.disconnect()
            // 12 s after the disconnect, the one-transfer server is still up; by 17 s it has
            // closed, which brackets the 15 s wait.
            Thread.sleep(12_000)
            assertTrue(once.isRunning())
            Thread.sleep(5_000)
            assertFalse(once.isRunning())
            assertTrue(always.isRunning())
            // The server without oneTransfer still sends a new player on.
            assertEquals("play.example.net", Player(19143).join(975).address)
        } finally {
            // close is called on both servers even though once may already be closed.
            once.close()
            always.close()
        }
    }
}
