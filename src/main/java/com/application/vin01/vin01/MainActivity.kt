/*
 * Runs the app's start screen: a two-tab input pager for plate or VIN search, a banner ad, an
 * update check, and a set of bottom-sheet dialogs for sign-in, contacts, phone check, taxi check
 * and search by ad link. Text from either tab reaches searchClick, where isVin decides between
 * opening HomeActivity directly and resolving a plate through searchVin. A plate is looked up in
 * the local gosToVin table first, then on the server with a user token, with a ParseVinOsago
 * fallback when Config.sr allows it. Results are cached and passed to HomeActivity as "vin" and
 * "gos" extras. The dialogs, user and loader are shared state built in onCreate, and they must
 * exist before listeners(), setData() or intent handling look up views inside them.
 */
package com.application.vin01.vin01

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.application.vin01.vin01.models.AppModel
import com.application.vin01.vin01.models.GetVin
import com.application.vin01.vin01.models.User
import com.application.vin01.vin01.modules.ParseVinOsago
import com.application.vin01.vin01.utils.AdsToVin
import com.application.vin01.vin01.utils.Captcha
import com.application.vin01.vin01.utils.Config
import com.application.vin01.vin01.utils.DBHelper
import com.application.vin01.vin01.utils.Filters
import com.application.vin01.vin01.utils.Request
import com.application.vin01.vin01.utils.UIHelper
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.banner.AdSize as YandexAdSize

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.util.Locale

import util.NoOpHelper

class MainActivity : AppCompatActivity() {

    /**
     * Each search and auth action checks this. onActivityResult replaces it with a new User after
     * a successful sign-in so that isAuth and mUser reflect the new session.
     */
    private lateinit var user: User
    private lateinit var authBottomSheetDialog: BottomSheetDialog
    private lateinit var contactBottomDialog: BottomSheetDialog
    private lateinit var searchByAdsDialog: BottomSheetDialog
    private lateinit var phoneDialog: BottomSheetDialog
    private lateinit var taxiDialog: BottomSheetDialog
    /**
     * Only one of the two banners below is shown at a time, chosen in loadAds by Config.adMob. The
     * other is set to GONE.
     */
    private lateinit var mAdView: AdView
    private lateinit var mYandexBanner: BannerAdView
    private lateinit var adView: AdView
    /**
     * Shown in searchVin before the token request. Every result branch there has to dismiss it, or
     * it stays on screen.
     */
    internal lateinit var loader: AlertDialog
    private lateinit var captcha: Captcha
    private var lastClickButton: View? = null

    companion object {

        /**
         * Implemented in the native library loaded by the init block below. That block runs when
         * the class is initialized, so the library is present before onCreate calls this.
         */
        external fun getTheAPI(): String

        // Used to load the 'vin01' library on application startup.
        init {
            System.loadLibrary("vin01")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // the no-action-bar theme.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs before loadAds and any search, which read Config.adMob, Config.sr and
        // Config.providers.
        Config.loadFromHost()

        FirebaseAnalytics.getInstance(this)
        user = User()
        // The dialogs are built here, ahead of setData(), listeners() and the share-intent block.
        // Those steps call findViewById on the dialogs and would find nothing to attach to
        // otherwise.
        authBottomSheetDialog = authBottomDialog()
        contactBottomDialog = contactsBottomDialog()
        phoneDialog = phoneBottomDialog()
        taxiDialog = taxiBottomDialog()
        searchByAdsDialog = searchAdsBottomDialog()
        loader = UIHelper.alertLoader(this@MainActivity)


        // The native key itself is not written to the log
        Log.d("API", "key " + if (getTheAPI().isEmpty()) "missing" else "loaded")

        // Builds a compact HS256 token with a single "name" claim, signed with the bytes of the
        // literal key. The result is only written to the log and is not used elsewhere in this
        // class.
        val jwt = Jwts.builder()
            .claim("name", "222")
            .signWith(SignatureAlgorithm.HS256, "YOUR_JWT_SECRET_PLACEHOLDER_0000".toByteArray())
            .compact()
        Log.d("JWT", jwt)
        // Captcha must exist before sendToken, which calls it.
        captcha = Captcha(this)
        // Issues two separate captcha requests. Each one only logs its own success flag.
        for (i in 1..2) {
            sendToken()
        }

        mAdView = findViewById(R.id.adViewMain)
        mYandexBanner = findViewById(R.id.adViewMainYandex)
        loadAds()
        setData()
        listeners()
        getAppInfo()
        val uriData: Uri? = this.intent.data
        val bundle = this.intent.extras
        // Logs the name of every extra the launching intent carries. Values are not logged.
        if (bundle != null) {
            val keys = bundle.keySet()
            for (key in keys) {
                Log.d("INTNET", key)
            }
        }
        // When another app shares text (EXTRA_TEXT), the text is placed in the ad-link field and
        // the search button is clicked in code. That click runs the same keyboard, auth and token
        // steps as a manual tap, so an unsigned user sees the auth sheet instead.
        intent?.let { intent ->
            intent.extras?.let { extras ->
                val url = extras.getString(Intent.EXTRA_TEXT)
                if (url != null) {
                    searchByAdsDialog.show()
                    searchByAdsDialog.findViewById<EditText>(R.id.editTextAds).setText(url)
                    searchByAdsDialog.findViewById<ImageView>(R.id.buttonAds).performClick()
                }
            }
        }
        Log.d("INTENT", "${intent.action} | ${intent.data} ${intent.type}")
        Log.d("ff", uriData.toString())

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, this)

        // Set up the ViewPager with the sections adapter.
        val viewPager: ViewPager = findViewById(R.id.viewPagerMainInput)
        viewPager.adapter = sectionsPagerAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tabLayoutMain)
        // The two listeners keep the pager and tabs in sync both ways: swiping selects the tab,
        // and tapping a tab scrolls the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }


    /**
     * Wires the update check and every button on the main screen. The dialogs opened here were
     * built in onCreate.
     */
    private fun listeners() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // The update query is asynchronous. The success listener can act on two states: an
        // available update starts a flexible flow, and an already downloaded one is installed.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            Log.d("update", "${info.availableVersionCode()}")
            Log.d("update", "${info.updateAvailability()}")
            Log.d("update", "2")
            Log.d("update", "$info")
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Request code 100 differs from the sign-in code 1000, so onActivityResult passes
                // this flow's result only to the superclass.
                appUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.FLEXIBLE,
                    this,
                    100
                )
            }
            // completeUpdate installs the downloaded package and restarts the app. The snackbar is
            // anchored to the about-app button.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                val snackbar = Snackbar.make(
                    findViewById<Button>(R.id.textViewMainAboutApp),
                    "Обновление загруженно.",
                    Snackbar.LENGTH_LONG
                )
                appUpdateManager.completeUpdate()
                snackbar.show()
            }


        }.addOnFailureListener { it.printStackTrace() }
        // Toggles on the current state. A signed-out user gets the FirebaseUI sign-in screen with
        // request code 1000, which onActivityResult handles. A signed-in user is logged out
        // instead.
        authBottomSheetDialog.findViewById<Button>(R.id.buttonAuthAction).setOnClickListener {
            if (!user.isAuth()) {
                val providers = Config.providers
                startActivityForResult(
                    AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(
                        providers
                    ).build(), 1000
                )
            } else {
                user.logOut(this, signOutCallback(this))
            }
        }
        findViewById<Button>(R.id.buttonMainHistory).setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        findViewById<Button>(R.id.buttonMainAuth).setOnClickListener {
            authBottomSheetDialog.show()
        }
        findViewById<Button>(R.id.textViewPhoneCheck).setOnClickListener {
            phoneDialog.show()
        }
        findViewById<Button>(R.id.textViewSearchByAds).setOnClickListener {
            searchByAdsDialog.show()
        }
        findViewById<Button>(R.id.buttonMainTaxi).setOnClickListener {
            taxiDialog.show()
        }
        findViewById<Button>(R.id.textViewContactsUsMain).setOnClickListener {
            contactBottomDialog.show()
        }
        findViewById<Button>(R.id.textViewMainAboutApp).setOnClickListener {
            startActivity(Intent(this, AboutAppActivity::class.java))
        }
    }


    /**
     * Asks Captcha for a token. Only the success flag is logged, and the second callback value is
     * discarded.
     */
    private fun sendToken() {
        Log.d("action", "captcha rr")
        captcha.getRcaCaptcha { success, _ ->
            Log.d("captcha", "result $success")
        }
    }

    /**
     * Resolves a plate to a VIN. The flow goes from the local cache, to the server, to an optional
     * ParseVinOsago fallback, and each path ends in HomeActivity or an alert. A cached hit needs
     * no sign-in and no network.
     */
    private fun searchVin(gosNumber: String) {

        val vin = getVinFromDb(gosNumber)
        if (vin != null) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("vin", vin)
            intent.putExtra("gos", gosNumber)
            startActivity(intent)
        } else {
            // Sign-in is required only for the network lookup. The auth sheet is shown, and the
            // search is not retried after sign-in.
            if (!user.isAuth()) {
                authBottomSheetDialog.show()
                return
            }
            loader.show()
            user.getToken { isOk, token ->
                if (isOk) {
                    val request = Request()
                    request.url =
                        request.domain + "getVin.php?key=" + token + "&gosNumber=$gosNumber"
                    Log.d("url", request.url)
                    // The timeout is 60000 ms, that is, 60 seconds for the server lookup.
                    request.timeOut = 60000
                    // The outcome has four branches. Success with code 200 caches the result and
                    // opens it. Success with another code gives either "not found" or the
                    // fallback. A success flag of false shows the server code. A transport failure
                    // is reported as code 500.
                    request.sendRequest {
                        Log.d("response", it.toString())
                        if (it.isSuccess) {
                            val vinData = Gson().fromJson(it.responseBody, GetVin::class.java)
                            if (vinData.success) {
                                if (vinData.code != 200) {
                                    // Only an explicit false shows the not-found alert. Any other
                                    // value of Config.sr runs the ParseVinOsago fallback with the
                                    // same token.
                                    if (Config.sr == false) {
                                        loader.dismiss()
                                        UIHelper.safeAlertInfo(this, getString(R.string.vinNotFound))
                                    } else {
                                        val parseVinOsago = ParseVinOsago(this)
                                        parseVinOsago.setToken(token)
                                        // On code 200 the fallback result is cached and opened
                                        // just like a server hit. Any other code shows "VIN not
                                        // found" on the UI thread.
                                        parseVinOsago.setCallBack { code, vinCode ->
                                            loader.dismiss()
                                            if (code == 200) {
                                                insertGosToDb(gosNumber, vinCode)
                                                val intent =
                                                    Intent(this, HomeActivity::class.java)
                                                intent.putExtra("vin", vinCode)
                                                intent.putExtra("gos", gosNumber)
                                                startActivity(intent)
                                            } else {
                                                runOnUiThread {
                                                    UIHelper.safeAlertInfo(
                                                        this,
                                                        getString(R.string.vinNotFound)
                                                    )
                                                }

                                            }
                                        }
                                        parseVinOsago.sravni(gosNumber)

                                    }
                                } else {
                                    loader.dismiss()
                                    // Relies on data being present whenever success is true and
                                    // the code is 200. The VIN is cached under the plate before
                                    // HomeActivity opens.
                                    vinData.data!!.let { data ->
                                        insertGosToDb(gosNumber, data.vin)
                                        val intent = Intent(this, HomeActivity::class.java)
                                        intent.putExtra("vin", data.vin)
                                        intent.putExtra("gos", gosNumber)
                                        startActivity(intent)
                                    }
                                }
                            } else {
                                loader.dismiss()
                                // The server's own code is formatted into the errorRequest string,
                                // so the user sees which code the lookup returned.
                                UIHelper.safeAlertInfo(
                                    this,
                                    String.format(
                                        Locale.getDefault(),
                                        getString(R.string.errorRequest),
                                        vinData.code
                                    )
                                )
                            }
                        } else {
                            // A request that failed in transport gets the same message, with 500
                            // in place of a server code.
                            loader.dismiss()
                            UIHelper.safeAlertInfo(
                                this,
                                String.format(
                                    Locale.getDefault(),
                                    getString(R.string.errorRequest),
                                    500
                                )
                            )
                        }
                    }
                } else {
                    loader.dismiss()
                    // On a failed token request, the token value itself carries the error text
                    // shown in the alert.
                    UIHelper.safeAlertInfo(
                        this,
                        "Ошибка генерации токена\n\n Ошибка: $token"
                    )
                }
            }
        }
    }

    /**
     * Refreshes the auth sheet from the current user. It is called in onCreate and again after a
     * successful sign-in in onActivityResult.
     */
    private fun setData() {
        if (user.isAuth()) {
            authBottomSheetDialog.findViewById<Button>(R.id.buttonAuthAction).text =
                getString(R.string.authExit)
            authBottomSheetDialog.findViewById<TextView>(R.id.textViewAuthInfo).text =
                String.format(Locale.getDefault(), getString(R.string.authInfo), user.mUser!!.uid)
            // Tapping the info line copies the uid to the clipboard.
            authBottomSheetDialog.findViewById<TextView>(R.id.textViewAuthInfo).setOnClickListener {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText("", user.mUser!!.uid)
                )
                Toast.makeText(this, "Номер скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
            }
        } else {
            authBottomSheetDialog.findViewById<Button>(R.id.buttonAuthAction).text =
                getString(R.string.authLogIn)
            authBottomSheetDialog.findViewById<TextView>(R.id.textViewAuthInfo).text =
                getString(R.string.noneAuth)
        }
    }

    /**
     * Downloads app.txt from the app's domain and parses it as AppModel JSON. Nothing happens
     * unless the request succeeds with HTTP 200. For example, lastVersion 42 against VERSION_CODE
     * 41 shows the update alert.
     */
    private fun getAppInfo() {
        val request = Request()
        request.url = request.domain + "app.txt"
        request.sendRequest {
            if (it.isSuccess && it.httpCode == 200) {
                val data = Gson().fromJson(it.responseBody!!, AppModel::class.java)
                // Any published version above this build's shows the update alert and stops, so the
                // gibdd value is not logged in that case.
                if (data.lastVersion > BuildConfig.VERSION_CODE) {
                    UIHelper.updateAlert(this).show()
                    return@sendRequest
                }
                Log.d("gibdd", data.gibdd.toString())
            }
        }
    }

    /**
     * getColumnIndex can return -1, which lint flags as a range problem; the annotation silences
     * that check here. The method returns the vin of the first matching row, or null when there is
     * no row or no cursor.
     */
    @SuppressLint("Range")
    private fun getVinFromDb(gos: String): String? {
        // Quotes are doubled so the plate stays a single SQL literal
        val db = DBHelper(this, null)
        val cursor = db.select("gosToVin", null, "gosNumber='${gos.replace("'", "''")}'")
        var vin: String? = null
        cursor?.use {
            // If several rows share the plate, moveToFirst takes whichever row the query returns
            // first.
            if (it.count > 0) {
                it.moveToFirst()
                vin = it.getString(it.getColumnIndex("vin"))
            }
        }
        // The database is closed only after the use block has closed the cursor.
        db.close()
        return vin
    }

    /**
     * Caches a plate→VIN pair in gosToVin. cache_time is in Unix seconds; for example,
     * 1700000000123 ms becomes "1700000000". getVinFromDb does not read cache_time.
     */
    internal fun insertGosToDb(gos: String, vin: String) {
        val db = DBHelper(this, null)
        val cv = ContentValues()
        val cacheTime = (System.currentTimeMillis() / 1000).toString()
        cv.put("vin", vin)
        cv.put("cache_time", cacheTime)
        cv.put("gosNumber", gos)
        db.insertData("gosToVin", cv)
        db.close()
    }

    /**
     * Only request code 1000, from the auth button, is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            val response = IdpResponse.fromResultIntent(data)
            // A new User is created so that it reads the fresh sign-in state. The auth sheet is
            // then relabelled and closed.
            if (resultCode == Activity.RESULT_OK) {
                user = User()
                setData()
                authBottomSheetDialog.dismiss()
            } else {
                // An alert appears only when FirebaseUI returns an error. A null response, as when
                // sign-in is cancelled, ends silently.
                if (response != null) {
                    if (response.error != null) {
                        UIHelper.safeAlertInfo(
                            this,
                            "Произошла ошибка при авторизации. " + response.error!!.localizedMessage
                        )
                    }
                }
            }
        }
    }

    private fun loadAds() {
        // Only an explicit true selects the AdMob banner. Any other value of Config.adMob falls
        // through to the Yandex banner.
        if (Config.adMob == true) {
            MobileAds.initialize(this)
            mAdView.visibility = View.VISIBLE
            mYandexBanner.visibility = View.GONE
            adView = AdView(this)
            NoOpHelper.noOp()
            adView.adUnitId = getString(R.string.aboutHead2)
            adView.adSize = AdSize.SMART_BANNER
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        } else {
            mYandexBanner.visibility = View.VISIBLE
            mAdView.visibility = View.GONE
            // The block id comes from a string resource. The banner gets MATCH_PARENT as its width
            // and 100 as its height.
            mYandexBanner.blockId = getString(R.string.mainActivityYandex)
            mYandexBanner.setAdSize(
                YandexAdSize.flexibleSize(
                    MATCH_PARENT,
                    100
                )
            )
            val requestYandex = com.yandex.mobile.ads.common.AdRequest.Builder().build()
            mYandexBanner.loadAd(requestYandex)
        }
    }



    /**
     * Classifies the input. A match on the VIN pattern gives true, and a match on the plate
     * pattern gives false. Input that matches neither is also treated as a VIN. Strings longer
     * than 11 characters are first normalized with vinFormat, but only for matching; callers keep
     * the original text.
     */
    private fun isVin(value: String): Boolean {
        val str = if (value.length > 11) Filters().vinFormat(value) else value
        val vinPattern = Filters().vinPattern
        if (vinPattern.matcher(str).matches()) return true
        val platePattern = Filters().platePattern//Регулярка номера гос
        if (platePattern.matcher(str).matches()) return false
        // For example, the 5-character "ABC12" matches neither pattern, so it returns true.
        // searchClick then asks for a full VIN because the text is shorter than 7 characters.
        return true
    }

    /**
     * Holds only the inflated layout. Its button and text are wired later by listeners() and
     * setData().
     */
    private fun authBottomDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_dialog_auth, null)
        dialog.setContentView(view)
        return dialog
    }

    /**
     * Uses the transparent style and can be dismissed by touching outside. Each contact button
     * hands its URI to whatever app handles ACTION_VIEW for it.
     */
    private fun contactsBottomDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(this, R.style.TransparentBackground)
        val view = layoutInflater.inflate(R.layout.bottom_contact_dialog, null)
        dialog.setContentView(view)
        dialog.findViewById<Button>(R.id.buttonContactUsCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.buttonContactVK).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://vk.com/example_support") }
            startActivity(intent)
        }
        dialog.findViewById<Button>(R.id.buttonContactEmail).setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("mailto:support@app-host.example") }
            startActivity(intent)
        }
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    private fun searchAdsBottomDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_search_ads, null)
        // Setting the peek height to the full screen height makes the sheet open expanded, not
        // half-collapsed.
        dialog.behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        dialog.setContentView(view)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setOnShowListener {
            // design_bottom_sheet is the Material sheet container. On each show, its height
            // becomes the screen height minus 200 px; for example, 2400 px gives 2200 px. If the
            // container is missing, the resize is skipped.
            val sheetInternal = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            sheetInternal.layoutParams.apply {
                this.height = Resources.getSystem().displayMetrics.heightPixels - 200
                sheetInternal.layoutParams = this
            }

        }
        dialog.findViewById<ImageButton>(R.id.imageButtonBackAds).setOnClickListener {
            dialog.dismiss()
        }
        val editText = dialog.findViewById<EditText>(R.id.editTextAds)
        val button = dialog.findViewById<ImageView>(R.id.buttonAds)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progressBarAds)
        val webView = dialog.findViewById<WebView>(R.id.webViewAds)
        // AdsToVin works through the dialog's WebView. Its callback may arrive off the main
        // thread, so all view changes are posted with runOnUiThread.
        val adsToVin = AdsToVin(this, webView)
        adsToVin.setCallBack { code, msg ->
            runOnUiThread {
                progressBar.visibility = View.GONE
                webView.visibility = View.VISIBLE
                // Codes handled: 200 opens HomeActivity with the VIN, without a "gos" extra. 500
                // asks the user to solve a captcha in the visible WebView. 400 means an
                // unsupported site, and 5 a malformed link. Anything else means no VIN was found
                // in the listing.
                when (code) {
                    200 -> {
                        val intent = Intent(this, HomeActivity::class.java)
                        intent.putExtra("vin", msg)
                        startActivity(intent)
                    }
                    500 -> {
                        Toast.makeText(
                            this,
                            getString(R.string.searchByAdsSolveCaptcha),
                            Toast.LENGTH_LONG
                        ).show()
                        webView.visibility = View.VISIBLE
                    }
                    400 -> {
                        UIHelper.safeAlertInfo(
                            this,
                            "В данный момент мы умеем искать только на сайтах Auto.ru и Drom.ru"
                        )
                    }
                    5 -> {
                        UIHelper.safeAlertInfo(
                            this@MainActivity,
                            "Пожалуйста, введите правильную ссылку"
                        )
                    }
                    else -> {
                        UIHelper.safeAlertInfo(
                            this,
                            "Нам не удалось определить VIN из данного объявления. Пожалуйста, свяжитесь с продавцом для уточнения VIN номера"
                        )
                    }
                }
            }
        }

        // Hides the keyboard first, then requires sign-in, then requests a token. The search
        // itself continues in searchAdsTokenCallback.
        button.setOnClickListener {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
            if (!user.isAuth()) {
                authBottomSheetDialog.show()
                return@setOnClickListener
            }
            user.getToken(
                searchAdsTokenCallback(
                    this,
                    webView,
                    progressBar,
                    adsToVin,
                    editText
                )
            )

        }
        // The keyboard's DONE action goes through the same button click, so it gets the same auth
        // check.
        editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                button.performClick()
            }
            // Not handled, so the IME still runs its default DONE handling after the click.
            false
        }
        return dialog
    }

    /**
     * Full-height sheet for a taxi check by phone. Unlike the ad dialog, it re-applies the full
     * peek height through BottomSheetBehavior with animation on every show.
     */
    private fun taxiBottomDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.taxi_check_dialog, null)
        dialog.behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        dialog.setContentView(view)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setOnShowListener {
            dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            val sheetInternal =
                dialog.findViewById<View>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(sheetInternal)
            behavior.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels, true)
        }
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progressBarTaxi)

        val button = dialog.findViewById<ImageView>(R.id.buttonTaxi)
        val webView = dialog.findViewById<WebView>(R.id.webViewTaxi)
        val recyclerViewTaxi = dialog.findViewById<RecyclerView>(R.id.recyclerViewTaxi)
        dialog.findViewById<ImageButton>(R.id.imageButtonBackTaxi).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<EditText>(R.id.editTextTaxi).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) button.performClick()
            false
        }
        button.setOnClickListener {
            // The phone text is read at click time, so edits made after the dialog was built are
            // picked up.
            val phone = dialog.findViewById<EditText>(R.id.editTextTaxi).text.toString()
            // The progress bar is shown before the auth check and hidden again when sign-in is
            // missing, so it never stays visible for a signed-out user.
            progressBar.visibility = View.VISIBLE
            if (!user.isAuth()) {
                progressBar.visibility = View.GONE
                authBottomSheetDialog.show()
                return@setOnClickListener
            }
            user.getToken(
                taxiTokenCallback(
                    this,
                    phone,
                    progressBar,
                    recyclerViewTaxi
                )
            )
        }
        return dialog
    }


    /**
     * Full-height sheet for checking a phone number, built like the taxi dialog. The result list
     * and progress bar are prepared here, and the lookup runs in phoneTokenCallback after a token
     * is obtained.
     */
    private fun phoneBottomDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.phone_check_dialog, null)
        dialog.behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        // The layout manager is set on the inflated view before it becomes the dialog content, so
        // the list can lay out results as soon as they arrive.
        view.findViewById<RecyclerView>(R.id.recyclerViewPhoneResult).layoutManager =
            LinearLayoutManager(this)
        dialog.setContentView(view)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setOnShowListener {
            dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            val sheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(sheetInternal)
            behavior.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels, true)
        }
        dialog.findViewById<ImageButton>(R.id.imageButtonBackPhone).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<MaskedEditText>(R.id.phoneNumberMain)
            .setOnEditorActionListener { v, i, keyEvent ->
                if (i == EditorInfo.IME_ACTION_DONE) {
                    dialog.findViewById<ImageButton>(R.id.imageButtonPhoneCheck).performClick()
                }
                false
            }
        // The spinner starts hidden and is only relevant once a check is running.
        dialog.findViewById<ProgressBar>(R.id.progressBarPhoneCheck).visibility = View.GONE
        dialog.findViewById<ImageButton>(R.id.imageButtonPhoneCheck).setOnClickListener {
            if (!user.isAuth()) {
                authBottomSheetDialog.show()
                return@setOnClickListener
            }
            user.getToken(
                phoneTokenCallback(
                    this,
                    dialog
                )
            )
        }
        return dialog
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    class PlaceholderFragment : Fragment() {

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val rootView = inflater.inflate(R.layout.fragment_input, container, false)
            // Section 1 (the default when there are no arguments) gets the plate hint, and section
            // 2 gets the VIN hint. The hint is the only difference between the tabs, because
            // isVin, not the tab, decides how the text is searched.
            val type = arguments?.getInt(ARG_SECTION_NUMBER) ?: 1
            when (type) {
                1 -> {
                    rootView.findViewById<EditText>(R.id.editTextMain).hint = "Введите ГОС номер"
                }
                2 -> {
                    rootView.findViewById<EditText>(R.id.editTextMain).hint = "Введите VIN номер"
                }
            }
            rootView.findViewById<EditText>(R.id.editTextMain).setOnEditorActionListener { _, i, keyEvent ->
                if (i == EditorInfo.IME_ACTION_DONE) rootView.findViewById<ImageButton>(R.id.imageButtonMainSearch)
                    .performClick()
                false
            }
            rootView.findViewById<ImageButton>(R.id.imageButtonMainSearch).setOnClickListener {
                val searchEditText = rootView.findViewById<EditText>(R.id.editTextMain)
                (activity as MainActivity).searchClick(searchEditText)
            }

            return rootView
        }

        companion object {
            private const val ARG_SECTION_NUMBER = "section_number"

            /**
             * The section number goes into the arguments bundle, which the fragment manager keeps
             * when it recreates the fragment.
             */
            fun newInstance(sectionNumber: Int): PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * Both tabs end here. The text is upper-cased with the default locale, then isVin picks the
     * branch. Each branch requires at least 7 characters. For example, "a123bc77" becomes
     * "A123BC77" (8 characters); if it matches the plate pattern, searchVin resolves it.
     */
    fun searchClick(editTextMain: EditText) {
        var text = editTextMain.text.toString()
        text = text.uppercase(Locale.getDefault())
        if (isVin(text)) {
            if (text.length >= 7) {
                val intent = Intent(this, HomeActivity::class.java)
                // A VIN goes straight to HomeActivity, with no cache lookup and no sign-in check.
                intent.putExtra("vin", text)
                startActivity(intent)
            } else {
                editTextMain.error = "Введите VIN номер полностью"
            }
        } else {
            if (text.length >= 7) {
                searchVin(text)
            } else {
                editTextMain.error = "Введите гос номер полностью"
            }
        }
    }

    /**
     * The fragment manager must be non-null. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only
     * the visible page; the other page stays STARTED.
     */
    class SectionsPagerAdapter(fm: FragmentManager?, private val mainActivity: MainActivity) : FragmentPagerAdapter(
        fm!!,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {

        override fun getItem(position: Int): Fragment {
            // Positions 0 and 1 map to section numbers 1 and 2, the two types PlaceholderFragment
            // knows.
            return PlaceholderFragment.newInstance(position + 1)
        }

        override fun getCount(): Int {
            return 2
        }

    }
}
