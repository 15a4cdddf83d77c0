/*
 * Runs Google sign-in for an activity or fragment host. sign() hands an existing account straight
 * to an OnSignListener, otherwise it starts the sign-in screen. The host must then pass its
 * activity result to handleOnActivityResult so the account reaches the stored listener. The
 * GoogleDriveService is looked up on every use through MainApplication, GeneralProvider and
 * ServicesProvider; a null anywhere in that chain turns the calls into no-ops. Sign-in and
 * authorization both use request code 1000.
 */
package com.syladex.fc.data.gdrive

import app.util2.Logger as AppLog
import app.util2.Logger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.mvp.providers.services.ServicesProvider

class GoogleDriveSigner {
    private val _log: Logger
    /**
     * A host is expected to be set: getContext uses the activity, else the fragment's activity,
     * and its !! throws when neither exists.
     */
    private var _activity: ComponentActivity?
    private var _fragment: Fragment?
    private var _listener: OnSignListener? = null

    interface OnSignListener {
        fun onSign(googleSignInAccount: GoogleSignInAccount)
    }

    constructor(log: Logger, activity: ComponentActivity? = null) {
        _log = log
        _activity = activity
        _fragment = null
    }

    /**
     * Delegates with a null activity, so activity-only paths such as requestAuthorizationSignIn do
     * nothing for fragment hosts.
     */
    constructor(log: Logger, fragment: Fragment) : this(log) {
        _fragment = fragment
    }

    private fun getContext(): Context {
        return _activity ?: _fragment!!.requireActivity()
    }

    private val _application: MainApplication?
        private get() = _activity?.applicationContext as MainApplication?
            ?: _fragment?.requireActivity()?.applicationContext as MainApplication?

    private val _generalProvider: GeneralProvider?
        private get() {
            val application: MainApplication? = _application
            return if (application != null) {
                application.getGeneralProvider()
            } else null
        }
    /**
     * Re-resolved on each access rather than cached, so it reflects whatever the providers return
     * at call time.
     */
    private val _googleDriveService: GoogleDriveService?
        private get() {
            val generalProvider: GeneralProvider? = _generalProvider
            if (generalProvider != null) {
                val servicesProvider: ServicesProvider? = generalProvider.getServicesProvider()
                if (servicesProvider != null) {
                    return servicesProvider.getGoogleDriveService()
                }
            }
            return null
        }

    /**
     * The Task<GoogleSignInAccount> gets two blocks: the OnSuccessListener forwards the account to
     * the listener stored by sign(), and the OnFailureListener only logs, so the listener is not
     * called when sign-in fails.
     */
    private fun handleSignInResult(result: Intent) {
        val task: Task<GoogleSignInAccount> = GoogleSignIn.c(result)
        task.f(OnSuccessListener<GoogleSignInAccount> { googleAccount ->
            if (_listener != null)
                _listener!!.onSign(googleAccount!!)
        })
            .d(OnFailureListener { e -> AppLog.error("Unable to sign in.", e) })
    }

    /**
     * Acts only with an activity host and a non-null AuthorizationRequest. In the branch below,
     * the result's IntentSender is launched under code 1000, the code handleOnAuthorizationResult
     * matches; a launch failure is only logged.
     */
    private fun requestAuthorizationSignIn() {
        val googleDriveService: GoogleDriveService? = _googleDriveService
        val authorizationRequest: AuthorizationRequest? = googleDriveService?.getAuthorizationRequest()

        if (authorizationRequest != null) {
            if (_activity != null) {
                Identity.a(_activity!!)
                    .c(authorizationRequest)
                    .f { authorizationResult ->
                        if (authorizationResult.H()) {
                            // Access needed to refresh access token is not present, request it.
                            val pendingIntent = authorizationResult.D()
                            try {
                                _activity!!.startIntentSenderForResult(
                                    pendingIntent!!.getIntentSender(),
                                    1000,
                                    null,
                                    0,
                                    0,
                                    0,
                                    null
                                )
                            } catch (e: IntentSender.SendIntentException) {
                                _log.debug("Couldn't start Authorization UI: " + e.localizedMessage)
                            }
                        }
                    }
                    .d { e -> _log.debug("Failed to authorize: $e") }
            }
        }
    }

    /**
     * An activity host takes precedence; with a fragment, the result is delivered to the
     * fragment's own onActivityResult. Nothing is launched when no sign-in client is available.
     */
    private fun requestSignIn() {
        val googleDriveService: GoogleDriveService? = _googleDriveService
        val signInClient: GoogleSignInClient? = googleDriveService?.getSignClient(getContext())

        if (signInClient != null) {
            if (_activity != null) {
                if (_activity != null) {
                    val signInIntent: Intent = signInClient.A()
                    _activity!!.startActivityForResult(signInIntent, 1000)
                }
            } else {
                if (_fragment != null) {
                    _fragment!!.startActivityForResult(signInClient.A(), 1000)
                }
            }
        }
    }

    /**
     * Null both when the service chain is unavailable and whenever getLastSignedAccount yields
     * null, so callers cannot tell these cases apart.
     */
    fun getSignAccount(): GoogleSignInAccount? {
        val googleDriveService: GoogleDriveService? = _googleDriveService
        if (googleDriveService != null) {
            return googleDriveService.getLastSignedAccount()
        }
        return null
    }

    /**
     * Returns true only for code 1000 with RESULT_OK and a non-null intent. The status log below
     * runs for any code-1000 intent, including a cancelled one, and does not affect the return
     * value.
     */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val ret: Boolean
        if (requestCode == 1000) {
            if (data != null) {
                val googleSignInResult: GoogleSignInResult? = Auth.d.a(data)
                if (googleSignInResult != null)
                    if (!googleSignInResult.b())
                        _log.debug(
                            "GoogleDriveSigner::handleOnActivityResult getSignInResultFromIntent, code: " + googleSignInResult.status.v()
                                .toString() + " , message: " + googleSignInResult.status.D()
                        )
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSignInResult(data)
                ret = true
            } else ret = false
        } else ret = false
        return ret
    }

    /**
     * Returns true for every request code 1000, whatever resultCode is. If the result holds no
     * account, !! throws a NullPointerException, and ApiException is declared to reach the caller.
     */
    @Throws(ApiException::class)
    fun handleOnAuthorizationResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        var handled = false
        if (requestCode == 1000) {
            val authorizationResult: AuthorizationResult =
                Identity.b(getContext()).a(data)
            val account: GoogleSignInAccount = authorizationResult.I()!!
            account.v()
            _log.debug("===> $authorizationResult")
            handled = true
        }
        return handled
    }

    public fun sign(
        listener: OnSignListener
    ) {
        sign(listener, false)
    }

    /**
     * The listener is stored before branching so that a later handleOnActivityResult can reach it.
     * Passing true ignores any stored account and shows the sign-in screen again.
     */
    public fun sign(
        listener: OnSignListener,
        requestSignIn: Boolean
    ) {
        val account: GoogleSignInAccount? = getSignAccount()
        _listener = listener
        if (account != null && !requestSignIn) {
            if (listener != null) listener.onSign(account)
        } else {
            this.requestSignIn()
        }
    }
}
