/*
 * Exercises the network base view models against a local API server. It covers how
 * launchNetRequest sorts replies by code into success or finalOp, reports errors to netErText by
 * default, maps a failed connection to -9 and drops cancelled requests, and how the interceptors
 * sign each call. ReleaseViewModel and StreamViewModel wrap the base calls. publish posts a
 * release straight to the server with HttpURLConnection, so the GET made through GranaryConfig
 * finds it.
 */
package com.norbelia.total.viewmodel.base

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.norbelia.total.ApiServerRule
import com.norbelia.total.TestSupport
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.common.ApiConstant
import com.norbelia.total.net.retrofit.GranaryConfig
import com.norbelia.total.utils.Md5Utils
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.http.GET
import retrofit2.http.Query
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NetLayerTest {
    /**
     * A Retrofit service for this test: a GET of the release path with the package name sent as
     * the package_name query.
     */
    interface ReleaseApi {
        @GET(ApiConstant.AppApi.UPDATE)
        suspend fun latest(@Query("package_name") packageName: String): NetDataResponse<JsonObject>
    }

    class ReleaseViewModel : BaseNetViewModel() {
        val results = mutableListOf<String>()

        /**
         * Records a success as ok plus the version name, and any other outcome as the code and
         * message that finalOp receives.
         */
        fun check(packageName: String) = launchNetRequest(
            request = { GranaryConfig.create(ReleaseApi::class.java).latest(packageName) },
            success = { results += "ok ${it.data["version_name"].asString}" },
            finalOp = { code, message -> results += "$code $message" },
        )

        /**
         * No callbacks are given, so errors take the default path to netErText.
         */
        fun checkReportingToTheScreen(packageName: String) =
            launchNetRequest(request = { GranaryConfig.create(ReleaseApi::class.java).latest(packageName) })

        /**
         * Never finishes on its own, so it can end only by being cancelled through
         * clearAsyncRequest.
         */
        fun waitForever() = launchNetRequest<NetDataResponse<JsonObject>>(
            request = { awaitCancellation() },
            finalOp = { code, message -> results += "$code $message" },
        )

        fun drop() = clearAsyncRequest()
    }

    class StreamViewModel(app: Application) : BaseNetAndroidViewModel(app) {
        @Volatile var started = false
        var completed = false

        /**
         * Returns the job so the test can cancel it; onComplete is expected to run even then.
         */
        fun open() = launchStreamRequest(requestBlock = { started = true; awaitCancellation() }, onEvent = {}, onComplete = { completed = true })
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    @get:Rule
    val api = ApiServerRule()
    private val server get() = api.server
    /**
     * JUnit makes a new test instance for each test, so each test gets its own view model and
     * results.
     */
    private val viewModel = ReleaseViewModel()

    private fun publish(packageName: String, versionName: String) {
        // version_code 2 with the given version name; the reply is read and closed, so the release
        // is stored before the test goes on.
        val release = """{"package_name":"$packageName","version_code":2,"version_name":"$versionName"}"""
        java.net.URL(server.url() + "/" + ApiConstant.AppApi.UPDATE).openConnection().let {
            it as java.net.HttpURLConnection
            it.requestMethod = "POST"
            it.doOutput = true
            it.outputStream.use { out -> out.write(release.toByteArray()) }
            it.inputStream.close()
        }
    }

    @Test
    fun code20000IsSuccessAndOtherCodesTheErrorPath() {
        publish("com.example.one", "1.1")
        // Two requests run at once and may finish in either order, hence the membership checks.
        // The unknown package gives code 40400 and the server's message through finalOp.
        viewModel.check("com.example.one")
        viewModel.check("com.example.unknown")
        TestSupport.until { viewModel.results.size == 2 }
        assertTrue("ok 1.1" in viewModel.results)
        assertTrue("40400 no release of com.example.unknown" in viewModel.results)
    }

    @Test
    fun errorsReachTheScreenByDefaultAndAFailedCallIsCodeMinus9() {
        viewModel.checkReportingToTheScreen("com.example.unknown")
        // Only the message lands in netErText, without the code.
        TestSupport.until { viewModel.netErText.value != null }
        assertEquals("no release of com.example.unknown", viewModel.netErText.value)

        // Closing the server makes the next call fail to connect; the result must start with -9
        // and a space, and the rest is the failure's message.
        server.close()
        viewModel.check("com.example.one")
        TestSupport.until { viewModel.results.isNotEmpty() }
        assertTrue(viewModel.results.single().startsWith("-9 "))
    }

    @Test
    fun droppedRequestsEndQuietlyAndLaterOnesStillRun() {
        publish("com.example.one", "1.1")
        viewModel.waitForever()
        // Idled so the endless request has started before it is dropped.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.drop()
        viewModel.check("com.example.one")
        TestSupport.until { viewModel.results.isNotEmpty() }
        // The exact list shows that the dropped request added nothing through its finalOp and that
        // the later request ran as usual.
        assertEquals(listOf("ok 1.1"), viewModel.results)
    }

    @Test
    fun aCancelledStreamStillCompletes() {
        val stream = StreamViewModel(app)
        val job = stream.open()
        TestSupport.until { stream.started }
        job.cancel()
        TestSupport.until { stream.completed }
    }

    @Test
    fun interceptorsAddTheirHeadersAndLogTheCall() {
        TestSupport.awaitStartUp()
        // TOKEN is process-wide, so it is set only around the call and put back before the
        // assertions.
        ApiConstant.TOKEN = "t0ken"
        viewModel.check("com.example.unknown")
        TestSupport.until { viewModel.results.isNotEmpty() }
        ApiConstant.TOKEN = ""

        // Header names are lowercased because the server's header map normalizes their case.
        val headers = server.calls.last().headers.mapKeys { it.key.lowercase() }
        // Each header appears once, and the user agent carries the app version and the build type.
        assertTrue(headers["user-agent"]!!.single().contains("AppVer/1.0 BuildType/debug"))
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        // The app key is the MD5 of today's yyyyMMdd date followed by the site string, so it
        // changes daily.
        assertEquals(Md5Utils.encode(today + "appsite.example"), headers["app-key"]!!.single())
        assertEquals("Bearer t0ken", headers["authorization"]!!.single())

        // The network interceptor logs exactly one line under its tag, naming the full request
        // URL.
        val log = ShadowLog.getLogsForTag("OkHttpNetworkInterceptor").single().msg
        assertTrue(log.contains("--> sending request ${server.url()}/${ApiConstant.AppApi.UPDATE}"))
    }
}
