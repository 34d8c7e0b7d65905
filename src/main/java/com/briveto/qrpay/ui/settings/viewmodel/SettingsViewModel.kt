/*
 * Backs the settings screens, with simple getters and setters passing straight through to the
 * injected repository. The PIN change and PIN reset requests run as Rx streams on the io scheduler
 * and are observed on the main thread. Each request posts Loading on subscribe, then Loaded with
 * the response's error object, or Error with a fixed string key chosen by exception type.
 * Subscriptions are gathered in disposeBag and disposed when the ViewModel is cleared, and callers
 * can reset status with onStale.
 */
package com.briveto.qrpay.ui.settings.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.briveto.qrpay.data.IRepository
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.disposeBy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

class SettingsViewModel @Inject constructor(
    private val repository: IRepository
) : ViewModel() {

    fun isFingerprintEnabled(): Boolean = repository.isFingerprintEnabled()

    fun setFingerprintEnabled(status: Boolean) {
        repository.setFingerprintEnabled(status)
    }

    fun getPhoneNumber(): String = repository.getPhoneLogin()

    fun getUserEmail(): String = repository.getEmail()

    fun getCurrentLanguage(): String = repository.getLanguage()

    fun setCurrentLanguage(language: String) {
        repository.setLanguage(language)
    }

    /**
     * Only the logged-in flag is changed here; this method clears no stored token, phone or email.
     */
    fun logout() {
        repository.setIsLoggedIn(false)
    }

    fun changePin() {

        // The request uses the stored login phone, and Loaded carries only response.error even on
        // success, so observers must check its code themselves. If nothing arrives within TIMEOUT
        // (15) seconds, timeout raises TimeoutException, which maps to ERROR_TIMEOUT.
        repository
            .changePin(repository.getPhoneLogin())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response -> onLoaded(response.error) },
                { error ->
                    when (error) {
                        is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                        is TimeoutException -> onError("ERROR_TIMEOUT")
                        is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        else -> onError("ERROR_UNKNOWN_EXCEPTION")
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    fun updateNewPin(restoreCode: String, newPin: String) {

        repository
            .updateNewPin(repository.getPhoneLogin(), restoreCode, newPin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe(
                { response ->

                    if (response.error.code == CODE_SUCCESS) {

                        // Tokens are saved only when the code equals CODE_SUCCESS and only if they
                        // are non-null; onLoaded still runs afterwards in every case.
                        response.authToken?.let {
                            repository.setAuthToken(it)
                        }

                        response.fingerprintToken?.let {
                            repository.setFingerprintToken(it)
                        }
                    }

                    onLoaded(response.error)
                },
                { error ->
                    when (error) {
                        is ValidationFailException -> onError("ERROR_VALIDATION")
                        is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                        is TimeoutException -> onError("ERROR_TIMEOUT")
                        is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        else -> onError("ERROR_UNKNOWN_EXCEPTION")
                    }
                }
            )
            .disposeBy(disposeBag)
    }

    /**
     * Loading status notifying observers about loading process
     */
    val status = MutableLiveData<LoadingStatus>()

    sealed class LoadingStatus {
        object Stale : LoadingStatus()
        object Loading : LoadingStatus()
        data class Loaded(val data: Any) : LoadingStatus()
        data class Error(val error: String) : LoadingStatus()
    }

    /**
     * Every status update uses postValue, so it can be called from any thread. If several posts
     * land before the main thread runs, observers see only the last.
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

    /**
     * [CompositeDisposable] is used to process [Disposable]s
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Disposing unsubscribes pending requests, so their callbacks stop posting to status once the
     * ViewModel is gone.
     */
    override fun onCleared() {
        disposeBag.dispose()
        super.onCleared()
    }

    private inner class ValidationFailException(override val message: String) : Throwable()

    companion object {
        /**
         * This value is in seconds and is applied to both PIN requests.
         */
        private const val TIMEOUT = 15L
    }

}
