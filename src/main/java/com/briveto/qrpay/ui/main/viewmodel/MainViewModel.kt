/*
 * Loads paged payment history through the injected repository and reports it to observers as
 * LoadingState values in a LiveData. Online requests run on the IO scheduler, show cached history
 * for page 1 and cache a successful first page. Failures are mapped to error keys. Offline mode
 * only republishes the cache. One flag blocks overlapping online requests, and the subscriptions
 * are disposed when the ViewModel is cleared.
 */
package com.briveto.qrpay.ui.main.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.briveto.qrpay.data.IRepository
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.disposeBy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import javax.inject.Inject

class MainViewModel @Inject constructor(private val repository: IRepository) : ViewModel() {

    private val disposeBag = CompositeDisposable()

    /**
     * Updates go through postValue, so the helpers below may run on any thread while observers
     * receive states on the main thread.
     */
    private val state = MutableLiveData<LoadingState>()
    val loadingState: MutableLiveData<LoadingState>
        get() = state

    /**
     * Set when an online request is subscribed and cleared after it succeeds or fails; offline
     * calls ignore it.
     */
    private var isLoadingHistory = false

    fun getPaymentHistory(page: Int, isOfflineMode: Boolean) {

        Log.i(TAG, "get payment history, offline mode: $isOfflineMode")

        if (!isOfflineMode) {

            // A second online call while one is in flight returns here with no state change,
            // whatever page it asks for.
            if (isLoadingHistory) return

            repository.getTransactionsHistory(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {

                    isLoadingHistory = true

                    // For page 1 only, with no cache observers get Loading; otherwise they get a
                    // Loaded with the stored list, followed by a Loaded with the fresh response.
                    if (page == 1) {

                        val histories = repository.getStoredTransactionsHistory()

                        if (histories.isNullOrEmpty())
                            onLoading()
                        else
                            onLoaded(DataType.History, repository.getStoredTransactionsHistory())
                    }

                }
                .doAfterTerminate {
                    isLoadingHistory = false
                }
                .subscribe({

                    // Only a successful first-page response replaces the cache; later pages are
                    // never stored.
                    if (it.error.code == CODE_SUCCESS) {
                        if (it.currentPage == 1) {
                            it.data?.let { repository.storeTransactionsHistory(it) }
                        }
                    }
                    // Posted even for a non-success code, so observers must check the response's
                    // error themselves.
                    onLoaded(DataType.History, it)

                }) {

                    // An UnknownHostException posts Error("ERROR_NO_CONNECTION"), and any
                    // exception not listed posts ERROR_UNKNOWN_EXCEPTION.
                    when (it) {
                        is UnknownHostException -> {
                            onError("ERROR_NO_CONNECTION")
                        }
                        is TimeoutException, is SocketTimeoutException -> {
                            onError("ERROR_TIMEOUT")
                        }

                        is HttpException -> {
                            onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                        }

                        else -> {
                            onError("ERROR_UNKNOWN_EXCEPTION")
                        }
                    }
                }
                .disposeBy(disposeBag)

        } else if (isOfflineMode) {
            // Skips the network and the loading flag and republishes whatever is stored, which may
            // be null or empty.
            onLoaded(DataType.History, repository.getStoredTransactionsHistory())
        }
    }

    fun onStale() {
        state.postValue(LoadingState.Stale)
    }

    private fun onLoading() {
        state.postValue(LoadingState.Loading)
    }

    private fun onLoaded(type: DataType, data: Any?) {
        state.postValue(LoadingState.Loaded(type, data))
    }

    private fun onError(error: String) {
        state.postValue(LoadingState.Error(error))
    }

    override fun onCleared() {
        // Stops any running history request so its callbacks cannot post state after the ViewModel
        // is gone.
        disposeBag.dispose()
        super.onCleared()
    }

    sealed class LoadingState{
        object Stale: LoadingState()
        object Loading: LoadingState()
        data class Loaded(val type: DataType, val data: Any?): LoadingState()
        data class Error(val error: String): LoadingState()
    }

    sealed class DataType{
        object History: DataType()
    }

    companion object {
        private const val TIMEOUT = 20L
        private const val TAG = "MainViewModel"
    }
}
