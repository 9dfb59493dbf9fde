/*
 * Runs a registration form that collects an email, a password typed twice, a picked birthday and
 * two acceptance toggles, then creates an account. Every edit, focus change, toggle and GEAR terms
 * response re-runs checkAllFieldsValid and sets the Join Now button's enabled state and alpha to
 * match. Two terms fetches run on the IO scheduler and deliver on the main thread: GEAR fills the
 * terms and privacy links and sets the companion's tosLoaded and tosId, while GAME fills only the
 * game rules link. joinNow reads tosId and passes the birthday, email and password to
 * Versus.Account.create. Alongside the form, the lifecycle methods request location permission or
 * a single location update, and remove the location listener on stop.
 */
package com.dradebex.androidsdk.views.registration

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.constants.NascarUrls
import com.dradebex.androidsdk.constants.StringConstants
import com.dradebex.androidsdk.factory.VsResponseAdapter.VsResponse
import com.dradebex.androidsdk.interfaces.VsDialog
import com.dradebex.androidsdk.model.ToS.TermsOfService
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.subscribers.RegistrationSubscriber
import com.dradebex.androidsdk.service.versus.Versus
import com.dradebex.androidsdk.util.VsDialogTransactionHelper
import com.dradebex.androidsdk.util.gps.GpsHelper
import com.dradebex.androidsdk.util.gps.VsLocationListener
import com.dradebex.androidsdk.views.ErrorModal
import com.dradebex.androidsdk.views.ProgressBarActivity
import com.dradebex.androidsdk.views.VsButton
import com.dradebex.androidsdk.views.VsEditText
import com.dradebex.androidsdk.views.VsTextView
import com.dradebex.androidsdk.views.login.LogInDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Registration dialog. Join Now is enabled only when the email is non-empty, both password fields
 * match, a birthday is picked, both acceptance toggles are on and the GEAR terms have loaded.
 */
class RegistrationDialog : VsDialog() {

    private lateinit var llAcceptNascarTos: LinearLayout
    private lateinit var llAcceptWinfiniteTos: LinearLayout
    private lateinit var ivAcceptNascarTos: ImageView
    private lateinit var ivAcceptWinfiniteTos: ImageView
    private lateinit var etEmailAddress: VsEditText
    private lateinit var etPassword: VsEditText
    private lateinit var etPasswordConfirm: VsEditText
    private lateinit var etBirthday: VsEditText
    private lateinit var tvAlreadyRegistered: VsTextView
    private lateinit var tvNascarTos: VsTextView
    private lateinit var tvNascarPrivacyPolicy: VsTextView
    private lateinit var tvWinfiniteTermsAndServices: VsTextView
    private lateinit var tvWinfinitePrivacyPolicy: VsTextView
    private lateinit var tvPasswordsDontMatch: VsTextView
    private lateinit var tvWinfiniteGameRules: VsTextView
    private lateinit var bJoinNow: VsButton
    /**
     * Toggled by taps on the NASCAR acceptance row; checkAllFieldsValid requires it to be true.
     */
    private var nascarTosClicked = false
    /**
     * Toggled by taps on the Winfinite acceptance row; checkAllFieldsValid requires it to be true.
     */
    private var winfiniteTosClicked = false
    private var showPrizesYouCanWin: Boolean = false
    /**
     * Starts at the current date and time. The date picker overwrites only year, month and day, so
     * the birthday sent to create keeps the time of day from when the dialog was made.
     */
    private var myCalendar: Calendar = Calendar.getInstance()
    /** The terms fetches under way, cancelled when the dialog goes. */
    private val tosFetches = ArrayList<Subscription>()

    companion object {
        // Lives in the companion, so it is shared by every instance of this dialog and outlives
        // any one of them. Written by the GEAR response and read by joinNow.
        var tosId: String? = null
        // Also in the companion and shared across instances. checkAllFieldsValid reads it, and
        // only the GEAR onNext sets it.
        var tosLoaded: Boolean = false
    }

    // region OVERRIDDEN

    override fun TAG(): String {
        // Uses the runtime class's simple name, so it yields "RegistrationDialog" here.
        return this::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If you showed it once, don't show it.
        showPrizesYouCanWin = !Versus.hasOnboardingLocationBeenShown(activity)
        val gpsIsEnabled = GpsHelper.isGpsEnabled(activity)
        val permissionIsGranted = GpsHelper.hasLocationPermission(activity)
        // A single update is requested only when GPS is on and permission is already held.
        // Otherwise the next call asks for the permission if it is missing.
        if (gpsIsEnabled && permissionIsGranted) {
            GpsHelper.requestSingleUpdate(activity)
        }
        checkGpsAndRouteAccordingly(permissionIsGranted)
    }

    override fun onStart() {
        super.onStart()
        // Unlike onCreate, this checks only the permission and not whether GPS is enabled before
        // requesting an update.
        if (GpsHelper.hasLocationPermission(activity)) {
            registerLocationManager()
        }
    }

    override fun onStop() {
        // The listener is removed before super.onStop, while GpsHelper.locationManager is still
        // set.
        unRegisterLocationManager()
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels every terms fetch recorded in onSubscribe, so no callback should write into this
        // dialog's views after it is destroyed.
        tosFetches.forEach { it.cancel() }
        super.onDestroy()
    }

    override fun setLayout(): Int = R.layout.inflatable_registration_dialog

    override fun setViews() {
        // Bound first because the GEAR onNext writes its link into this view.
        tvWinfiniteTermsAndServices = dialog.findViewById(R.id.tv_winfinite_terms_and_services) as VsTextView

        etEmailAddress = dialog.findViewById(R.id.et_email_input) as VsEditText

        tvPasswordsDontMatch = dialog.findViewById(R.id.tv_password_dont_match) as VsTextView
        // Password checker
        prepPasswordViews()
        //Already Registered click handler
        setAlreadyRegistered()
        // Set listeners for date picker
        prepBirthdateView()
        //Nascar and winfinite ToS
        prepNascarAcceptTosBtn()
        prepWinfiniteAcceptTosBtn()
        prepNascarTosUrls()
        //JoinNow
        prepJoinNowBtn()

        //Listeners for changes to valid text
        setEditTextJoinNowEnableCheck(etEmailAddress, etPassword, etPasswordConfirm, etBirthday)
        // Any focus change on these five views recomputes the button state, even when no text
        // changed.
        setFocusChangeOnViews(etEmailAddress, etPassword, etPasswordConfirm, etBirthday, ivAcceptNascarTos)

        // Called after prepWinfiniteAcceptTosBtn has bound the link views these callbacks fill, so
        // the lateinit fields are set when the responses arrive.
        getGearTos()
        getCoreTos()

        AnalyticsService.trackSDKEvent(AnalyticsService.Event.REGISTRATION_SCREEN_OPEN)
    }

    private fun checkGpsAndRouteAccordingly(hasLocationPermission: Boolean) {
        if (!hasLocationPermission) GpsHelper.requestLocationPermission(activity)
    }

    private fun checkAllFieldsValid(): Boolean {
        // All six conditions must hold. For example, email "a@b", birthday "01/05/2000", matching
        // passwords and both toggles on still give false until tosLoaded is true.
        return if (etEmailAddress.text.toString().isNotEmpty() && etBirthday.text.toString().isNotEmpty() &&
            checkPasswords() && nascarTosClicked &&
            tosLoaded && winfiniteTosClicked
        ) {
            true
        } else false
    }

    private fun checkPasswords(): Boolean {
        // Both fields must be non-empty and equal as strings. For example, "abc" and "abc" give
        // true, while "abc" and "" or "abc" and "abd" give false.
        return (
            etPassword.text.isNotEmpty() &&
                etPasswordConfirm.text.isNotEmpty() &&
                etPassword.text.toString() == etPasswordConfirm.text.toString()
            )
    }

    private fun enableJoinNowBtn(enable: Boolean) {
        bJoinNow.isEnabled = enable
        // Besides being disabled, the button is dimmed to 0.3 alpha and returns to full opacity
        // when enabled.
        if (enable) bJoinNow.alpha = 1.0f else if (!enable) bJoinNow.alpha = 0.3f
    }

    private fun getCoreTos() {

        // Fetches the GAME terms, which only supply the game rules link. Its result never affects
        // tosLoaded or the button.
        Versus.TermsOfService.fetch(Versus.TermsOfService.Tos.GAME)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<VsResponse<TermsOfService>> {
                override fun onComplete() {}

                override fun onSubscribe(s: Subscription) {
                    Log.d(javaClass.simpleName, "Creating new vs account!")
                    tosFetches.add(s)
                    // Asks for an unbounded number of items. Keeping the Subscription in
                    // tosFetches lets onDestroy cancel it.
                    s.request(Long.MAX_VALUE)
                }

                override fun onNext(tosResponse: VsResponse<TermsOfService>) {
                    var ruleUrl = ""

                    // Labels are matched after removing spaces and uppercasing, so "Game Rules" or
                    // "game rules" both become "GAMERULES". If several labels match, the last one
                    // wins.
                    tosResponse.data.tosUrls.forEach { tosUrl ->
                        when (tosUrl.label.replace(" ", "").toUpperCase()) {
                            "GAMERULES" -> ruleUrl = tosUrl.url
                        }
                    }
                    // setup clickable hyper-links in textviews
                    setHyperlink(ruleUrl, tvWinfiniteGameRules, "Game Rules")
                }

                // Errors are dropped here, so the game rules view keeps whatever text it had from
                // the layout.
                override fun onError(t: Throwable) { }
            })
    }

    private fun getGearTos() {

        Versus.TermsOfService.fetch(Versus.TermsOfService.Tos.GEAR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<VsResponse<TermsOfService>> {
                override fun onComplete() {}

                override fun onSubscribe(s: Subscription) {
                    Log.d(javaClass.simpleName, "Creating new vs account!")
                    tosFetches.add(s)
                    // Same unbounded request and cancellation bookkeeping as the GAME fetch.
                    s.request(Long.MAX_VALUE)
                }

                // Only the GEAR response sets tosLoaded and tosId. A failed fetch leaves Join Now
                // disabled and the create call blocked, and says why.
                override fun onNext(tosResponse: VsResponse<TermsOfService>) {
                    var tosUrl = ""
                    var privacyUrl = ""
                    // The response may arrive after the user has filled everything in, so the
                    // button is checked again here as well as on edit, focus or toggle.
                    tosLoaded = true
                    // Set from the response before the URLs are parsed, so a response whose labels
                    // match nothing still unlocks Join Now.
                    tosId = tosResponse.data.id
                    enableJoinNowBtn(checkAllFieldsValid())
                    // For example, the label "Privacy Policy" normalizes to "PRIVACYPOLICY" and
                    // fills privacyUrl. Labels that match neither case are skipped.
                    tosResponse.data.tosUrls.forEach { url ->
                        when (url.label.replace(" ", "").toUpperCase()) {
                            "TERMSOFSERVICE" -> tosUrl = url.url
                            "PRIVACYPOLICY" -> privacyUrl = url.url
                        }
                    }
                    // setup clickable hyper-links in textviews
                    setHyperlink(tosUrl, tvWinfiniteTermsAndServices, "Terms and Services")
                    setHyperlink(privacyUrl, tvWinfinitePrivacyPolicy, "Privacy Policy")
                }

                // tosLoaded stays false and Join Now stays disabled; the error is shown.
                override fun onError(t: Throwable) {
                    // Shown on the host activity with the throwable's toString as the message.
                    ErrorModal(activity, t.toString()).show()
                }
            })
    }

    // Handle the onClick
    private fun joinNow() {

        (activity as ProgressBarActivity).showProgresbar(true)
        // Show progress bar and disable button
        enableJoinNowBtn(false)

        // Read before the tosId check, so the same value goes to both create and
        // RegistrationSubscriber.
        val email = etEmailAddress.text.toString()

        // Create account
        if (tosId == null) {
            // The progress bar is hidden again here, while the button stays disabled from the call
            // above.
            ErrorModal(activity, StringConstants.UNABLE_TO_CREATE_ACCOUNT).show()
            (activity as ProgressBarActivity).showProgresbar(false)
        } else {
            // Join Now is enabled only once a date is picked.
            val dob = myCalendar.time
            // Result handling is handed to RegistrationSubscriber together with this dialog and
            // the email. The host activity must be a ProgressBarActivity because of the casts
            // above.
            Versus.Account.create(dob, email, etPassword.text.toString(), tosId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RegistrationSubscriber(this, email))
        }
    }

    // region Setup methods

    private fun prepBirthdateView() {
        etBirthday = dialog.findViewById(R.id.et_birthday) as VsEditText
        etBirthday.setOnClickListener {
            // The picker opens at myCalendar's date: today before any pick, or the last picked
            // date afterwards. The chosen value comes back through the date listener.
            DatePickerDialog(
                activity, AlertDialog.THEME_HOLO_DARK, date,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }
    private fun prepJoinNowBtn() {
        bJoinNow = dialog.findViewById(R.id.b_join_now) as VsButton
        bJoinNow.setOnClickListener {
            // Clicks reach joinNow only while the button is enabled, which the validity checks
            // control.
            joinNow()
        }
    }

    private fun prepNascarAcceptTosBtn() {
        ivAcceptNascarTos = dialog.findViewById(R.id.iv_nascar_accept_tos) as ImageView
        llAcceptNascarTos = dialog.findViewById(R.id.ll_nascar_accept_tos) as LinearLayout
        // The whole row is the tap target. Each tap flips the flag and swaps the image between
        // radio_filled and radio_empty, then recomputes the button.
        llAcceptNascarTos.setOnClickListener {
            if (!nascarTosClicked) {
                ivAcceptNascarTos.setImageDrawable(activity.getDrawable(R.drawable.radio_filled))
                nascarTosClicked = true
            } else if (nascarTosClicked) {
                ivAcceptNascarTos.setImageDrawable(activity.getDrawable(R.drawable.radio_empty))
                nascarTosClicked = false
            }
            enableJoinNowBtn(checkAllFieldsValid())
        }
    }

    private fun prepNascarTosUrls() {
        tvNascarTos = dialog.findViewById(R.id.tv_nascar_terms_and_services) as VsTextView
        tvNascarPrivacyPolicy = dialog.findViewById(R.id.tv_nascar_privacy_policy) as VsTextView
        // These links use fixed NASCAR URLs, so unlike the Winfinite links they need no fetch.
        setHyperlink(NascarUrls.TOS, tvNascarTos, "Terms and Services")
        setHyperlink(NascarUrls.PRIVACY_POLICY, tvNascarPrivacyPolicy, "Privacy Policy")
    }

    private fun prepPasswordViews() {
        etPassword = dialog.findViewById(R.id.et_password) as VsEditText
        etPasswordConfirm = dialog.findViewById(R.id.et_password_confirm) as VsEditText
        // One watcher is shared by both password fields, so editing either one re-checks the pair.
        val passwordWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The mismatch text shows whenever checkPasswords is false, including while both
                // fields are still empty.
                if (checkPasswords()) {
                    tvPasswordsDontMatch.visibility = View.GONE
                } else if (!checkPasswords()) {
                    tvPasswordsDontMatch.visibility = View.VISIBLE
                }
            }
        }
        etPassword.addTextChangedListener(passwordWatcher)
        // This watcher only toggles the mismatch text. The button state is handled by the watchers
        // added later in setEditTextJoinNowEnableCheck.
        etPasswordConfirm.addTextChangedListener(passwordWatcher)
    }

    private val date: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(
            view: DatePicker, year: Int, monthOfYear: Int,
            dayOfMonth: Int
        ) {
            // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
            // unchanged. For example, January arrives as 0.
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabel()
        }
    }

    private fun prepWinfiniteAcceptTosBtn() {
        ivAcceptWinfiniteTos = dialog.findViewById(R.id.iv_winfinite_accept_tos) as ImageView
        llAcceptWinfiniteTos = dialog.findViewById(R.id.ll_winfinite_accept_tos) as LinearLayout
        // These two views are bound here because the terms fetch callbacks write their links into
        // them.
        tvWinfinitePrivacyPolicy = dialog.findViewById(R.id.tv_winfinite_privacy_policy) as VsTextView
        tvWinfiniteGameRules = dialog.findViewById(R.id.tv_winfinite_game_rules) as VsTextView
        // Works the same way as the NASCAR row: flip the flag, swap the drawable, then recompute
        // the button.
        llAcceptWinfiniteTos.setOnClickListener {
            if (!winfiniteTosClicked) {
                ivAcceptWinfiniteTos.setImageDrawable(activity.getDrawable(R.drawable.radio_filled))
                winfiniteTosClicked = true
            } else if (winfiniteTosClicked) {
                ivAcceptWinfiniteTos.setImageDrawable(activity.getDrawable(R.drawable.radio_empty))
                winfiniteTosClicked = false
            }
            enableJoinNowBtn(checkAllFieldsValid())
        }
    }

    // endregion

    // region UTIL METHODS
    @SuppressLint("MissingPermission")
    private fun registerLocationManager() {
        // Suppressed lint because onStart calls this only after checking the location permission.
        GpsHelper.requestSingleUpdate(activity)
    }

    private fun setAlreadyRegistered() {
        tvAlreadyRegistered = dialog.findViewById(R.id.tv_already_registered) as VsTextView
        tvAlreadyRegistered.setOnClickListener {
            // The dialog dismisses itself before the transaction helper shows the login dialog.
            dismiss()
            VsDialogTransactionHelper.goTo(LogInDialog())
        }
    }

    private fun setEditTextJoinNowEnableCheck(vararg editTexts: VsEditText) {
        // Each field gets its own watcher, and every keystroke in any of them recomputes the full
        // validity check.
        editTexts.forEach { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    // The outcome matches enableJoinNowBtn: full alpha and enabled when valid,
                    // otherwise 0.3 alpha and disabled.
                    val enabled = checkAllFieldsValid()
                    if (enabled) {
                        bJoinNow.alpha = 1.0f
                        bJoinNow.isEnabled = true
                    } else if (!enabled) {
                        bJoinNow.alpha = 0.3f
                        bJoinNow.isEnabled = false
                    }
                }
            })
        }
    }

    private fun setFocusChangeOnViews(vararg views: View) {
        // The listener ignores the view and focus arguments and only recomputes the button.
        views.forEach {
            it.setOnFocusChangeListener { _, _ ->
                enableJoinNowBtn(checkAllFieldsValid())
            }
        }
    }

    private fun setHyperlink(url: String, textView: VsTextView, text: String) {
        // For example, url "x" and text "Privacy Policy" give the markup <a href=x><u>Privacy
        // Policy</u></a>. The href is not quoted.
        textView.text =
            Html.fromHtml("<a href=$url><u>$text</u></a>")
        // This click listener records REGISTRATION_VIEW_TERMS, while LinkMovementMethod handles
        // taps on the link itself.
        textView.setOnClickListener { AnalyticsService.trackSDKEvent(AnalyticsService.Event.REGISTRATION_VIEW_TERMS) }
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun unRegisterLocationManager() {
        // The safe call skips removal when the manager is already null. The manager is then
        // cleared.
        GpsHelper.locationManager?.removeUpdates(VsLocationListener)
        GpsHelper.nullLocationManager()
    }

    private fun updateLabel() {
        // US month/day/year format. For example, year 2000, month 0 and day 5 become "01/05/2000",
        // and this text is what makes etBirthday non-empty for the validity check.
        val myFormat = "MM/dd/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        etBirthday.setText(sdf.format(myCalendar.time))
    }

    // endregion
}
