/*
 * Lets the user buy or restore one in-app product, "rt_premium", and switches the screen between a
 * purchase button and an "already premium" notice, also hiding or showing the ad. On each resume
 * it reads the cached "is_pro" flag from the "settings" preferences and shows it. It then connects
 * a new BillingClient and queries owned purchases to confirm that flag or clear it. Tapping the
 * button looks up the product and launches the billing flow; the result arrives in
 * onPurchasesUpdated and goes to handlePurchases, which checks the signature and state,
 * acknowledges the purchase and records the outcome. savePurchaseValueToPref writes isPremium and
 * the preference together, and setPremium redraws from isPremium, so loadControls and
 * loadPreferences must run before either of them.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdView

import java.io.IOException

/**
 * Also serves as the billing client's purchases-updated listener, passed with setListener(this) on
 * both paths that build a client.
 */
class Premium : Fragment(), PurchasesUpdatedListener{

    var AP: TextView? = null
    var B1: Button? = null
    var IV1: ImageView? = null
    lateinit var adView: AdView
    private lateinit var billingClient: BillingClient
    var eS: SharedPreferences.Editor? = null
    var isPremium = false
    var root: View? = null
    var spS: SharedPreferences? = null
    val GF = GeneralFunctions()
    /**
     * Callback for acknowledgePurchase in handlePurchases: a newly bought item is recorded as
     * premium only once the acknowledgement returns OK, and any other code leaves the flag as it
     * was.
     */
    var ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            //if purchase is acknowledged
            // Grant entitlement to the user.
            savePurchaseValueToPref(true)
            setPremium()
            GF.setCustomToast("Item Purchased", requireContext(), 1, 0, R.drawable.baseline_info_24)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.premium, container, false)
        loadControls()
        // The click handler uses billingClient, a lateinit that is first assigned by checkLicense
        // during onResume, which runs before the user can tap.
        B1!!.setOnClickListener { purchase() }
        return root
    }

    override fun onResume() {
        super.onResume()
        // Must run first because checkLicense and setPremium use spS, eS and isPremium; the
        // billing checks then finish asynchronously and may change isPremium again.
        loadPreferences()
        setIV1()// the Image view. Spinning animation
        checkLicense()
        setPremium()
        // The ad receives the cached flag; if checkLicense later changes it, setPremium only
        // toggles the adView's visibility.
        GF.set_Ad(adView, requireContext(), isPremium)
    }

    private fun loadControls(){
        B1 = root!!.findViewById<Button>(R.id.B1)
        AP = root!!.findViewById<TextView>(R.id.already_premium)
        adView = root!!.findViewById<AdView>(R.id.adView)
        IV1 = root!!.findViewById<ImageView>(R.id.IV1)
    }

    private fun loadPreferences() {
        spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        eS = spS!!.edit()
        isPremium = spS!!.getBoolean("is_pro",false)
    }

    private fun setIV1(){ // the Image view. Spinning animation
        val options = requireContext().getSharedPreferences("options", Context.MODE_PRIVATE)
        val logo = options.getString("theme_color", "cherry").toString()
        IV1!!.setImageDrawable(Theme.getLogo(requireContext(), logo))
        GF.spinView(IV1!!)
    }

    /**
     * Builds a new client on every resume, then connects, queries product details and lists owned
     * in-app purchases, in that order. Each valid, purchased rt_premium sets the flag to true, and
     * a failed purchase query clears it. An OK query with no matching purchase, a failed
     * connection or a failed details query leaves the cached flag unchanged.
     */
    private fun checkLicense(){
        billingClient = BillingClient.newBuilder(requireContext()).setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(object : BillingClientStateListener{
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(listOf("rt_premium"))
                        .setType(BillingClient.SkuType.INAPP)
                        .build()
                    // The details list is checked only for non-null and is not used otherwise; it
                    // only gates the purchase query.
                    billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, list ->
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    for (purchase in list) {
                                        // All three conditions must hold, so pending purchases or
                                        // purchases with a bad signature are skipped here without
                                        // clearing the flag.
                                        if (purchase.skus.contains("rt_premium")
                                            && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                                            && verifyValidSignature(purchase.originalJson, purchase.signature)){
                                            savePurchaseValueToPref(true)
                                            setPremium()
                                        }
                                    }
                                }else{
                                    savePurchaseValueToPref(false)
                                    setPremium()
                                }
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Driven only by isPremium: for example, true hides B1 and the ad and shows the
     * already_premium text, and false does the reverse.
     */
    fun setPremium(){
        if(isPremium){ // hide ad and purchase button
            B1!!.visibility = View.GONE
            AP!!.visibility = View.VISIBLE
            adView.visibility = View.GONE
        }else{
            B1!!.visibility = View.VISIBLE
            AP!!.visibility = View.GONE
            adView.visibility = View.VISIBLE
        }
    }

    /**
     * Memory is updated before the write, so setPremium sees the new value even if the write
     * throws. The exception is caught, and then only the in-memory value changes; commit writes
     * synchronously using the editor from loadPreferences.
     */
    private fun savePurchaseValueToPref(value: Boolean) {
        isPremium = value
        try {
            eS!!.putBoolean("is_pro", value)
            eS!!.commit()
        } catch (e: Exception){}
    }

    /**
     * When the client is not ready it is replaced, and the purchase starts only after setup
     * reports OK; any other setup result shows its debug message in a toast.
     */
    private fun purchase() {
        if (billingClient.isReady) {
            initiatePurchase()
        } else {
            billingClient =
                BillingClient.newBuilder(requireContext()).enablePendingPurchases()
                    .setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        try {
                            GF.setCustomToast("Error ${billingResult.debugMessage}", requireContext(), 1, 0, R.drawable.baseline_warning_24)
                        }catch (e:Exception){}
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Queries rt_premium details again and launches the flow with the first entry returned; a null
     * or empty list shows "not found". The purchase result comes back through onPurchasesUpdated,
     * not here.
     */
    private fun initiatePurchase() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add("rt_premium")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList[0])
                        .build()
                    billingClient.launchBillingFlow(requireActivity(), flowParams)
                } else {
                    GF.setCustomToast("Purchase Item not Found",
                        requireContext(), 1, 0, R.drawable.baseline_warning_24)
                }
            } else {
                GF.setCustomToast(" Error ${billingResult.debugMessage}",requireContext(), 1, 0, R.drawable.baseline_warning_24)
            }
        }
    }

    /**
     * A successful flow passes the returned purchases on; ITEM_ALREADY_OWNED instead queries the
     * owned in-app purchases and processes them the same way. Any other code, such as the user
     * cancelling, changes nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
       if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
           handlePurchases(purchases)

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //if item is already purchased then query existing purchases and evaluate
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) {
                    queryResult, alreadyPurchases ->
                if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(alreadyPurchases)
                }
            }
        }
    }

    /**
     * Decides per purchase, using its first sku and its state. PURCHASED with a valid signature is
     * acknowledged if needed, and ackPurchase then grants premium; if already acknowledged, the
     * flag is set directly. PENDING and UNSPECIFIED_STATE clear the flag and show a toast. An
     * invalid signature clears the flag and stops the loop, so later purchases in the list are not
     * examined.
     */
    fun  handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if ("rt_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                val signedData = purchase.originalJson
                val signature = purchase.signature
                val validSignature = verifyValidSignature(signedData, signature)
                if (!validSignature) {
                    savePurchaseValueToPref(false)
                    setPremium()
                    GF.setCustomToast("Error : Invalid Purchase", requireContext(), 1, 0, R.drawable.baseline_warning_24)
                    break
                }

                // Check if the purchase has been acknowledged
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase)

                } else {
                    // Checking the stored value skips a redundant write and redraw when premium is
                    // already saved.
                    if (!spS!!.getBoolean("is_pro", false)) {
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                }
            } else if ("rt_premium" == purchase.skus[0]
                && purchase.purchaseState == Purchase.PurchaseState.PENDING
            ) {
                savePurchaseValueToPref(false)
               setPremium()
                GF.setCustomToast("Purchase is Pending. Please complete Transaction", requireContext(),
                    1, 0, R.drawable.baseline_warning_24)
            } else if ("rt_premium" == purchase.skus[0]
                && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE
            ) {
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast("Purchase Status Unknown", requireContext(),
                    1, 0, R.drawable.baseline_warning_24)
            }
        }
    }

    /**
     * Returns Security.verifyPurchase's result for the raw purchase JSON and its signature; an
     * IOException from it yields false, so that purchase is treated as unverified.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Base64-encoded public key used to check purchase signatures
        return try {
            val base64Key =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Ends the client created by the latest checkLicense or purchase call. The try also covers
     * billingClient being a lateinit that was never assigned if onResume never ran, since reading
     * it would then throw.
     */
    override fun onDestroy() {
        super.onDestroy()
       try {
           billingClient.endConnection()
        } catch (e: Exception) {
        }
    }

}
