/*
 * Checks NetUtils calls against a BackendServer started before each test on a free loopback port.
 * Each test makes one call with a Reply callback, whose await runs the main looper until it
 * answers, and then reads either the data or the ErrorModel. The calls cover a decrypted config, a
 * signed node connect and release, a refused sign, a token the server does not know, an error code
 * sent inside the body, and a server that is down. tearDown stops the backend, and stopping it
 * twice is expected to be harmless.
 */
package com.obrovan.net

import backend.BackendServer
import com.obrovan.model.ConfigData
import com.obrovan.model.DeviceData
import com.obrovan.model.LoginData
import com.obrovan.model.NodeConnectData
import com.obrovan.utils.BaseParam
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.Reply
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.signed
import com.selvedex.vpn.pro.startBackend
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetUtilsTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun decryptedDataComesBackOnTheMainThread() {
        // An empty BaseParam is enough for the config. The domains field must equal the backend's
        // own base URL, and onMainThread shows that the callback was posted to the main looper.
        val config = Reply<ConfigData>().also { NetUtils.getConfig(BaseParam(), it) }.await()
        assertTrue(config.onMainThread)
        assertEquals(backend.baseUrl(), config.data!!.domains)
    }

    @Test
    fun signedConnectWithTheLoginTokenHoldsAndReleasesANode() {
        // login() with no email signs in as a guest and stores LOGIN_DATA in netDataStorage before
        // the connect call is made.
        assertTrue(login().accessToken.isNotEmpty())
        val connect = Reply<NodeConnectData>().also {
            NetUtils.connectNode(signed("type" to "1", "group" to "vip", "country_id" to "0"), it)
        }.await()
        assertTrue(connect.data!!.connect_url.startsWith("trojan://"))
        // connectedCount is the number of nodes the backend is holding. A release with type "2"
        // and the returned connectid must bring it back to 0.
        assertEquals(1, backend.connectedCount())
        val release = BaseParam().apply { put("type", "2"); put("connectid", connect.data!!.connectid) }
        Reply<String>().also { NetUtils.disconnectNode(release, it) }.await()
        assertEquals(0, backend.connectedCount())
    }

    @Test
    fun aWrongSignIsRefusedWithTheServerMessage() {
        login()
        // Putting "sign" after signed() keeps the valid timestamp but replaces the signature, so
        // the backend refuses with code 400 and its own message.
        val param = signed("type" to "1", "group" to "vip", "country_id" to "0").apply { put("sign", "0") }
        val reply = Reply<NodeConnectData>().also { NetUtils.connectNode(param, it) }.await()
        assertEquals(400, reply.error!!.code)
        assertEquals("sign error", reply.error!!.message)
    }

    @Test
    fun anUnknownTokenClearsTheStoredLogin() {
        // The stored token is one the backend does not know. The call fails with 405, and the
        // stored login must be removed so that getLoginData() returns null.
        getBaseApplication().netDataStorage.encode("LOGIN_DATA", LoginData().apply { accessToken = "stale" })
        val reply = Reply<DeviceData>().also { NetUtils.getDevices(it) }.await()
        assertEquals(405, reply.error!!.code)
        assertNull(getBaseApplication().getLoginData())
    }

    @Test
    fun aNotFoundCodeFailsWithTheServerMessage() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = """{"code":404,"msg":"Not found"}""".toByteArray()
            // The HTTP status is 200 and the 404 appears only in the JSON body, so NetUtils must
            // fail on the body's code and pass its msg through.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // Points the API service at this server instead of setUp's backend. The finally block
        // stops the server even when await times out.
        NetConfigUtils.SERVICE = NetConfigUtils.INSTANCE.create("http://127.0.0.1:${server.address.port}/")
        val reply = try { Reply<DeviceData>().also { NetUtils.getDevices(it) }.await() } finally { server.stop(0) }
        assertEquals(404, reply.error!!.code)
        assertEquals("Not found", reply.error!!.message)
    }

    @Test
    fun aServerThatIsDownGivesTheTransportError() {
        // With nothing listening, the request fails in transport and the callback gets code -3
        // instead of any code from a server.
        backend.stop()
        val reply = Reply<ConfigData>().also { NetUtils.getConfig(BaseParam(), it) }.await()
        assertEquals(-3, reply.error!!.code)
    }
}
