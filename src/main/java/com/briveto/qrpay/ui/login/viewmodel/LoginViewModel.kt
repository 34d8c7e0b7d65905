/*
 * Runs the login flow: phone check, registration, code validation, PIN login with a lockout after
 * wrong attempts, fingerprint login, PIN restore and a resend countdown. Each network action takes
 * a Single from IRepository, subscribes on the io scheduler, observes on the main thread and fails
 * after TIMEOUT seconds. Results reach the view only through status: Loading when the request
 * subscribes, Loaded carrying the response error object or a code, or Error carrying a string key.
 * Subscriptions go into disposeBag, which onCleared disposes. attemptsCounter, isRequestInProgress
 * and resendCounter hold state between calls.
 */
package com.briveto.qrpay.ui.login.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.briveto.qrpay.data.IRepository
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.utils.CODE_INCORRECT_PIN
import com.briveto.qrpay.utils.CODE_PIN_FIELD_EMPTY
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.CODE_TOO_MANY_ATTEMPTS
import com.briveto.qrpay.utils.CODE_USER_NOT_FOUND
import com.briveto.qrpay.utils.RESEND_TIMER
import com.briveto.qrpay.utils.disposeBy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.inject.Inject

class LoginViewModel @Inject constructor(private val repository: IRepository): ViewModel() {
    companion object {
        /**
         * Three-digit prefixes that checkPhoneNumber accepts. A number whose prefix is not listed
         * never reaches the repository.
         */
        private val uaNumbers = listOf("067", "068", "096", "097", "098", "050", "066",
            "095", "099", "063", "093", "073", "091", "092", "094")
        private const val TAG = "LoginVM"
        /**
         * Seconds allowed for each network Single. When they run out, RxJava's timeout emits a
         * TimeoutException, which the error handlers turn into a timeout key.
         */
        private const val TIMEOUT = 15L
    }

    private val disposeBag = CompositeDisposable()
    private var timerDisposable: Disposable? = null
    private var attemptsCounter = 0
    /**
     * Keeps authUser from starting a second request while one is pending. A call made during that
     * time is dropped and posts nothing.
     */
    private var isRequestInProgress = false

    /**
     * Single output for every action. postValue hands the value to the main thread, and if two
     * posts land before it runs, only the later one is delivered, so a quick Loading can be
     * replaced by its result.
     */
    val status = MutableLiveData<LoadingStatus>()

    val timer = MutableLiveData<Int>()
    /**
     * Seconds left on the resend countdown. startTimer lowers it and stopTimer puts it back to
     * RESEND_TIMER.
     */
    private var resendCounter = RESEND_TIMER

    val isFingerprintEnabled: Boolean
        get() = repository.isFingerprintEnabled()

    val phoneNumber: String
        get() = repository.getPhoneLogin()

    fun resetUserAuthorizationStatus() {
        repository.resetUserAuthorizationStatus()
    }

    fun enableFingerprints() {
        repository.setFingerprintEnabled(true)
    }

    fun disableFingerprints() {
        repository.setFingerprintEnabled(false)
    }

    /**
     * Chooses the start state. Logged in with a PIN gives NO_PHONE_REQUIRED, logged in without a
     * PIN gives NO_PIN_REQUIRED, and anything else gives AUTH_REQUIRED. The state is posted as
     * Loaded after two seconds, and no Loading is posted first.
     */
    fun checkIfLoggedIn() {
        val state = when {
            repository.isLoggedIn() && repository.isPinEnabled() -> "NO_PHONE_REQUIRED"
            repository.isLoggedIn() && !repository.isPinEnabled() -> "NO_PIN_REQUIRED"
            else -> "AUTH_REQUIRED"
        }
        // delay uses the computation scheduler by default, so the callback runs off the main
        // thread. onLoaded posts through postValue, which accepts any thread. The empty error
        // handler ignores failures.
        Single.just(state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .delay(2L, TimeUnit.SECONDS)
            .subscribe({
                repository.invalidateRepositoryData()
                onLoaded(it)
            }, {}).disposeBy(disposeBag)
    }

    fun checkPhoneNumber(phone: String) {
        // Drops a leading "38" and takes the next three digits, e.g. "380671234567" gives "067".
        val ua = phone.removePrefix("38").take(3)
        // An unlisted prefix skips the request and posts ERROR_PHONE at once, with no Loading
        // first.
        if (uaNumbers.contains(ua)) {
            repository.checkPhoneNumber(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onLoading() }
                .timeout(TIMEOUT, TimeUnit.SECONDS)
                .subscribe({
                    // For CODE_PIN_FIELD_EMPTY the phone is saved before reporting, so authUser,
                    // restorePin and updateNewPin later read it through getPhoneLogin. The first
                    // two branches post a bare code and the last posts the whole error object, so
                    // observers must handle both kinds.
                    when(it.error.code) {
                        CODE_PIN_FIELD_EMPTY -> {
                            repository.setPhoneLogin(phone)
                            onLoaded(CODE_PIN_FIELD_EMPTY)
                        }
                        CODE_USER_NOT_FOUND -> {
                            onLoaded(CODE_USER_NOT_FOUND)
                        }
                        else -> {
                            onLoaded(it.error)
                        }
                    }
                }, {
                    // Network errors become string keys: no host gives ERROR_NO_CONNECTION, the
                    // timeout gives ERROR_TIMEOUT, and HTTP errors and all others get generic
                    // keys.
                    when (it) {
                        is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                        is TimeoutException -> onError("ERROR_TIMEOUT")
                        is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        else -> onError("ERROR_UNKNOWN_EXCEPTION")
                    }
                }).disposeBy(disposeBag)
            // Leaving here keeps ERROR_PHONE for unlisted prefixes only.
            return
        }
        onError("ERROR_PHONE")
    }

    fun registerUser(pin: String, phone: String) {
        repository.createUser(pin, phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe({
                // The user id is stored only when the code is success and the id is present. The
                // error object is posted in every case.
                if (it.error.code == CODE_SUCCESS && it.userId != null) {
                    repository.setUserId(it.userId)
                }
                onLoaded(it.error)
            }, {
                when (it) {
                    is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    is TimeoutException -> onError("ERROR_TIMEOUT")
                    is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }
            }).disposeBy(disposeBag)
    }

    /**
     * On success it marks the user logged in and stores the auth token. It also stores the phone
     * when one is passed and the fingerprint token when the response has one.
     */
    fun validateUser(code: String, pin: String?, phone: String?) {
        repository.updateUser(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe({
                if (it.error.code == CODE_SUCCESS) {
                    repository.setIsLoggedIn(true)
                    repository.setAuthToken(it.authToken)
                    phone?.let {
                        repository.setPhoneLogin(phone)
                    }
                    it.fingerprintToken?.let {
                        repository.setFingerprintToken(it)
                    }
                }
                onLoaded(it.error)
            }, {
                when(it) {
                    is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    is TimeoutException -> onError("ERROR_TIMEOUT")
                    is ValidationFailException -> onError(it.message ?: "ERROR_VALIDATION")
                    is HttpException -> {
                        Log.e(TAG, "unknown http exception", it)
                        onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    }
                    else -> {
                        Log.e(TAG, "unknown exception", it)
                        onError("ERROR_UNKNOWN_EXCEPTION")
                    }
                }
            }).disposeBy(disposeBag)
    }

    fun authUser(pin: String) {
        if (!isRequestInProgress) {
            isRequestInProgress = true
            // While PIN input is locked, no request is made. The stored timeout is posted if there
            // is one, otherwise a ResponseStatus with CODE_TOO_MANY_ATTEMPTS and an empty message.
            if (repository.isPinInputLocked()) {
                // Cleared here because no callback will run to clear it.
                isRequestInProgress = false
                // check pin input timeout
                repository.getPinInputTimeout()?.run {
                    onLoaded(this)
                } ?: onLoaded(ResponseStatus(CODE_TOO_MANY_ATTEMPTS, ""))
            } else {
                // The phone comes from the repository, where checkPhoneNumber or validateUser
                // saved it.
                repository.authUser(pin, repository.getPhoneLogin())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { onLoading() }
                    .timeout(TIMEOUT, TimeUnit.SECONDS)
                    .subscribe({
                        // Cleared before anything else so that the next PIN entry can go out
                        // whatever the result was.
                        isRequestInProgress = false
                        if (it.error.code == CODE_SUCCESS) {
                            repository.setIsLoggedIn(true)
                            repository.setAuthToken(it.token)
                            it.fingerprintToken?.let {
                                repository.setFingerprintToken(it)
                            }
                        }
                        // Only code 105 counts as a wrong PIN. The counter lives as long as this
                        // ViewModel. Once it reaches 3, every later refused PIN calls
                        // setIncorrectPinTimestamp, the third 105 included.
                        if (it.error.code == CODE_INCORRECT_PIN) {
                            attemptsCounter++
                        }
                        if (it.error.code != CODE_SUCCESS && attemptsCounter >= 3) {
                            repository.setIncorrectPinTimestamp()
                        }
                        onLoaded(it.error)
                    }, {
                        isRequestInProgress = false
                        when(it) {
                            is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                            is TimeoutException -> onError("ERROR_TIMEOUT")
                            is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                            else -> onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }).disposeBy(disposeBag)
            }
        }
    }

    /**
     * Takes no phone or PIN. On success it stores the token and marks it valid, but it does not
     * call setIsLoggedIn. Network errors get fingerprint-specific keys.
     */
    fun authWithFingerprint() {
        repository.authWithFingerprint()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe({
                if (it.error.code == CODE_SUCCESS) {
                    Log.i(TAG, "login data received")
                    repository.setAuthToken(it.token)
                    repository.setAuthTokenValid()
                }
                onLoaded(it.error)
            }, {
                // Logs the exception's cause as the throwable, together with its message.
                Log.e(TAG, "auth fingerprint error, ${it.message}", it.cause)
                when(it) {
                    is UnknownHostException -> onError("ERROR_FINGERPRINT_NO_CONNECTION")
                    is TimeoutException -> onError("ERROR_FINGERPRINT_TIMEOUT")
                    is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }
            }).disposeBy(disposeBag)
    }

    fun restorePin() {
        // Asks the repository to change the PIN for the stored phone. The reply's error object is
        // posted as it is.
        repository.changePin(repository.getPhoneLogin())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe({ onLoaded(it.error) }, {
                when(it) {
                    is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    is TimeoutException -> onError("ERROR_TIMEOUT")
                    is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }
            }).disposeBy(disposeBag)
    }

    fun updateNewPin(restoreCode: String, newPin: String) {
        repository.updateNewPin(repository.getPhoneLogin(), restoreCode, newPin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe({
                // Each token is replaced only when the successful response carries it, so a
                // missing token keeps the stored one.
                if (it.error.code == CODE_SUCCESS) {
                    it.authToken?.let { repository.setAuthToken(it) }
                    it.fingerprintToken?.let { repository.setFingerprintToken(it) }
                }
                onLoaded(it.error)
            }, {
                when(it) {
                    is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    is TimeoutException -> onError("ERROR_TIMEOUT")
                    is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }
            }).disposeBy(disposeBag)
    }

    fun startTimer() {
        // interval emits on the computation scheduler whatever subscribeOn says, which is why
        // postValue is used. The first tick comes after one second and posts RESEND_TIMER minus 1.
        // The interval never stops by itself; the caller ends it with stopTimer.
        timerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                resendCounter--
                timer.postValue(resendCounter)
            }
            .subscribe({}, {}).disposeBy(disposeBag)
    }

    fun stopTimer() {
        timerDisposable?.let {
            // CompositeDisposable.remove also disposes the item it removes, which stops the ticks.
            disposeBag.remove(it)
            timerDisposable = null
        }
        // Reset so that the next startTimer counts down from the full value again.
        resendCounter = RESEND_TIMER
    }

    /**
     * LiveData gives its last value to each new observer, so posting Stale keeps an old result
     * from being shown again.
     */
    fun onStale() {
        status.postValue(LoadingStatus.Stale)
    }

    private fun onLoading() {
        status.postValue(LoadingStatus.Loading)
    }

    private fun onLoaded(data: Any) {
        status.postValue(LoadingStatus.Loaded(data))
    }

    private fun onError(error: String) {
        status.postValue(LoadingStatus.Error(error))
    }

    override fun onCleared() {
        // Disposes pending requests and the timer, so no callback posts after the ViewModel is
        // cleared.
        disposeBag.dispose()
        super.onCleared()
    }

    /**
     * Its message becomes the error key in validateUser.
     */
    private inner class ValidationFailException(override val message: String?) : Throwable()

    /**
     * States posted to status. Loaded carries either a code or a response error object, and Error
     * carries a string key.
     */
    sealed class LoadingStatus {
        object Stale: LoadingStatus()
        object Loading: LoadingStatus()
        data class Loaded(val data: Any): LoadingStatus()
        data class Error(val error: String): LoadingStatus()
    }
}
