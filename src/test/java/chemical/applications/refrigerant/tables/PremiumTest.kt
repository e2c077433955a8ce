/*
 * Reaches the Premium, About and Apps fragments through MainActivity's drawer with the TestSupport
 * helpers, and checks what they leave behind: the is_pro flag, toasts and started intents.
 * Security.verifyPurchase is tested directly against a freshly generated RSA key pair. Robolectric
 * gives each test a fresh application, so is_pro starts absent and every test begins as a free
 * user.
 */
package chemical.applications.refrigerant.tables

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.Button
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature

/** Premium, the purchase check, About and Apps. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    @Test
    fun aFreeUserSeesThePurchaseButtonAndAPurchaseEndsInTheErrorToast() {
        // is_pro was never set, so the screen opens in its free state.
        val root = startMain().open(R.id.nav_premium).screen().requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.B1).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.already_premium).visibility)
        root.findViewById<Button>(R.id.B1).performClick()
        idle()
        assertTrue(toastText().startsWith("Error"))
        // The default false lets this pass whether is_pro is absent or stored as false.
        assertFalse(prefs("settings").getBoolean("is_pro", false))
    }

    @Test
    fun aPurchaseWithoutAValidSignatureIsRefused() {
        val premium = startMain().open(R.id.nav_premium).screen() as Premium
        // Shaped as a complete rt_premium purchase, so only the signature can make it fail.
        val json = """{"productId":"rt_premium","purchaseState":0,"purchaseToken":"token","acknowledged":true}"""
        // The second argument is a signature that does not match this JSON under the app's key.
        premium.handlePurchases(listOf(Purchase(json, "c2lnbmF0dXJl")))
        // The default true makes this pass only if is_pro was actually written as false, not
        // merely left absent.
        assertFalse(prefs("settings").getBoolean("is_pro", true))
        assertEquals("Error : Invalid Purchase", toastText())
        assertEquals(View.VISIBLE, premium.requireView().findViewById<View>(R.id.B1).visibility)
    }

    @Test
    fun securityAcceptsOnlyASignatureOfTheDataUnderTheKey() {
        // A 1024-bit key keeps generation quick; the check needs only a matching pair.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val data = """{"productId":"rt_premium"}"""
        val signer = Signature.getInstance("SHA1withRSA").apply { initSign(keys.private); update(data.toByteArray()) }
        val signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT)
        val key = Base64.encodeToString(keys.public.encoded, Base64.DEFAULT)
        assertTrue(Security.verifyPurchase(key, data, signature))
        // Changing the data changes the signed bytes, so the same signature no longer verifies.
        assertFalse(Security.verifyPurchase(key, data.replace("rt", "xx"), signature))
        // A string that is not a Base64 signature must give false, not throw.
        assertFalse(Security.verifyPurchase(key, data, "not a signature!"))
        // A key string that does not decode to a public key makes verifyPurchase throw IOException
        // instead of returning false.
        assertThrows(IOException::class.java) { Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, signature) }
    }

    @Test
    fun aboutsContactStartsAChooserForAnEmail() {
        startMain().open(R.id.nav_about).screen().requireView().findViewById<Button>(R.id.A01).performClick()
        // The Contact button wraps its SEND intent in a chooser; the email is the chooser's
        // EXTRA_INTENT.
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals(app.getString(R.string.contact_subject), email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun anAppButtonOpensTheStorePageAndSharesTheApp() {
        val root = startMain().open(R.id.nav_apps).screen().requireView()
        for (button in listOf(R.id.app_download, R.id.app_rate)) {
            // Each click records one intent, so nextStarted right after it returns that click's
            // intent.
            root.findViewById<Button>(button).performClick()
            assertEquals("market://details?id=chemical.applications.refrigerant.tables", nextStarted()!!.dataString)
        }
        root.findViewById<Button>(R.id.app_share).performClick()
        // Share also goes through a chooser, and its text ends with the web store link.
        val share = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=chemical.applications.refrigerant.tables"))
    }
}
