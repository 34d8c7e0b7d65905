/*
 * Runs each payment-service request through the repository and reports every outcome on one shared
 * LiveData, status. Each request subscribes on the IO scheduler, observes on the main thread and
 * fails after a 30-second timeout. On subscribe it posts Loading; getBillsList posts it only for
 * page 1. On success it sets Loaded, tagged with a DataType naming the request. On failure it
 * posts Error with a code string. All subscriptions go into disposeBag and are disposed in
 * onCleared. createTransaction also saves or deletes a stored CVV before it reports a
 * tokenized-card result.
 */
package com.briveto.qrpay.ui.payment.services.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.briveto.qrpay.data.IRepository
import com.briveto.qrpay.data.network.models.service.requests.Billing
import com.briveto.qrpay.data.network.models.service.requests.BillingCardTokenized
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.disposeBy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.inject.Inject

/**
 * The repository is injected, and every call goes through it, including the synchronous CVV store
 * accessors.
 */
class ServicesViewModel @Inject constructor(
    private val repository: IRepository
) : ViewModel() {

    /**
     * Values shared by every request method below.
     */
    private companion object {
        /**
         * Used only by the error log in createTransaction.
         */
        private const val TAG="ServiceViewModel"
        /**
         * Seconds passed to timeout() on each request; on expiry the chain fails with
         * TimeoutException, which maps to ERROR_TIMEOUT.
         */
        private const val TIMEOUT = 30L
    }

    /**
     * Holds every request subscription, so that onCleared can stop results arriving after the
     * ViewModel is gone.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * One stream for all requests, so the latest value may come from any of them; observers must
     * check the DataType inside Loaded to know which call finished.
     */
    val status = MutableLiveData<LoadingStatus>()

    /**
     * A getter, so each read asks the repository again; it starts no request and does not touch
     * status.
     */
    val masterpassStatus get() = repository.getMasterpassCachedStatus()

    fun getMasterpassCardList() {
        repository.getMasterpassCardList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.MasterpassCardList, it)
            }, {
                // Branches are tested in order, and the first match wins. This HttpException is
                // the class imported from the rxjava2 adapter package. Anything unmatched becomes
                // ERROR_UNKNOWN_EXCEPTION.
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    //Service requests

    fun getTokenCardList() {
        // Same pipeline as the other requests; only the repository call and the DataType tag
        // differ.
        repository.getListTokenCard()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.TokenCardList, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * The card id is passed through unchanged; the result arrives as Loaded(TokenCardNumber,
     * data).
     */
    fun getTokenCardNumber(id: Int) {
        repository.getTokenCardNumber(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.TokenCardNumber, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * The arguments are forwarded in the same order the repository declares them.
     */
    fun billP2P(typeRecipient: Int, recipient: String, amount: String, description: String, receiverFee: Boolean, isTemplate: Boolean) {
        repository.billP2P(typeRecipient, recipient, amount, description, receiverFee, isTemplate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.BillP2P, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * Unlike billP2P, typeRecipient comes after description here, matching the repository's
     * changeBillP2P order.
     */
    fun changeBillP2P(id: Int, recipient: String, amount: String, description: String, typeRecipient: Int, receiverFee: Boolean, isTemplate: Boolean) {
        repository.changeBillP2P(id, recipient, amount, description, typeRecipient, receiverFee, isTemplate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.ChangeBillP2P, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * Success is reported as Loaded(RemoveBillP2P, data) with whatever the repository emits.
     */
    fun removeBillP2P(id: Int) {
        repository.removeBillP2P(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.RemoveBillP2P, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * The nullable filters are forwarded unchanged, so null is left to the repository to
     * interpret.
     */
    fun getBillsList(page: Int, onlyPayed: Boolean?, onlyTemplate: Boolean?) {
        repository.getBillsList(page, onlyPayed, onlyTemplate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (page == 1) onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.BillsList, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * The token is forwarded as given; the result is tagged GetByToken.
     */
    fun getByToken(token: String) {
        repository.getByToken(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.GetByToken, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * The slug selects the service; its data comes back as Loaded(Service, data).
     */
    fun getService(slug: String) {
        repository.getService(slug)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.Service, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * isReceiverFee defaults to false and is passed before fields, because the repository's
     * parameter order differs from this method's.
     */
    fun validateTransaction(serviceId: String, amount: String, fields: Map<String, String>, isReceiverFee: Boolean = false) {
        repository.validateTransaction(serviceId, amount, isReceiverFee, fields)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.Validation, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * p2pToken defaults to null and is forwarded with billing.
     */
    fun createTransaction(serviceId: String, amount: String, fields: Map<String, String>, billing: Billing, p2pToken: String? = null) {
        repository.createTransaction(serviceId, amount, fields, billing, p2pToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( { data ->
                if (billing is BillingCardTokenized) {
                    // When the result code equals CODE_SUCCESS the CVV is saved, otherwise it is
                    // deleted. This runs before onLoaded, so an observer reacting to
                    // Loaded(Create) already sees the updated store through getTokenCardCvv.
                    // Billing of any other type leaves the store untouched.
                    if (data.error.code == CODE_SUCCESS) saveTokenCardCvv(billing.tokenCardId, billing.cvv)
                    else deleteTokenCardCvv(billing.tokenCardId)
                }
                onLoaded(DataType.Create, data)
            }, {
                // The only request that logs its throwable before mapping it to a code.
                Log.e(TAG, "create transaction error", it)
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    it is HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * The result is tagged TokenizeCard, and errors follow the same mapping as the other requests.
     */
    fun createTokenCardAfterTransaction(cardNumber: String, expDate: String, cvv: String, token: String) {
        // The repository's first parameter keeps its default value
        repository.createTokenCardAfterTransaction(cardNumber = cardNumber, expiryDate = expDate, cvv = cvv, token = token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onLoading() }
            .timeout(TIMEOUT, TimeUnit.SECONDS)
            .subscribe( {
                onLoaded(DataType.TokenizeCard, it)
            }, {
                when {
                    it is UnknownHostException -> onError("ERROR_NO_CONNECTION")
                    it is TimeoutException -> onError("ERROR_TIMEOUT")
                    // Here the HTTP check matches retrofit2.HttpException, not the adapter-package
                    // class used by the other methods.
                    it is retrofit2.HttpException -> onError("ERROR_UNKNOWN_HTTP_EXCEPTION")
                    else -> onError("ERROR_UNKNOWN_EXCEPTION")
                }

            })
            .disposeBy(disposeBag)
    }

    /**
     * Called only from createTransaction's success path, after a tokenized-card payment returns
     * CODE_SUCCESS.
     */
    private fun saveTokenCardCvv(id: String, cvv: String) {
        repository.saveTokenCardCvv(id, cvv)
    }

    /**
     * A synchronous read on the caller's thread, with no status update.
     */
    fun getTokenCardCvv(id: String) : String? = repository.getTokenCardCvv(id)

    /**
     * Public, and also called by createTransaction when a tokenized-card payment returns any code
     * other than CODE_SUCCESS.
     */
    fun deleteTokenCardCvv(id: String) {
        repository.deleteTokenCardCvv(id)
    }

    /**
     * Replaces the last Loaded or Error value, so an observer attached later receives Stale
     * instead of the old result.
     */
    fun onStale() = status.postValue(LoadingStatus.Stale)

    /**
     * Uses postValue because doOnSubscribe runs on whichever thread calls subscribe().
     */
    private fun onLoading() = status.postValue(LoadingStatus.Loading)

    /**
     * Uses setValue because success items arrive on the main thread via observeOn. setValue
     * applies immediately, while a pending postValue is delivered later on the main thread.
     */
    private fun onLoaded(type: DataType, data: Any) = status.setValue(LoadingStatus.Loaded(type, data))

    /**
     * Uses postValue because a timeout() error is raised on RxJava's computation scheduler, not
     * the main thread.
     */
    private fun onError(error: String) = status.postValue(LoadingStatus.Error(error))

    /**
     * Disposing first cancels pending requests, so no callback writes to status after clearing.
     */
    override fun onCleared() {
        disposeBag.dispose()
        super.onCleared()
    }

    /**
     * Possible values of status.
     */
    sealed class LoadingStatus {
        object Stale : LoadingStatus()
        object Loading : LoadingStatus()
        /**
         * data is untyped, so observers cast it according to type.
         */
        data class Loaded(val type: DataType, val data: Any) : LoadingStatus()
        data class Error(val error: String) : LoadingStatus()
    }

    /**
     * One singleton per request method, so observers can match them with `is` or identity.
     */
    sealed class DataType {
        object Service : DataType()
        object Validation : DataType()
        object Create : DataType()
        object BillP2P : DataType()
        object GetByToken : DataType()
        object BillsList : DataType()
        object ChangeBillP2P : DataType()
        object RemoveBillP2P : DataType()
        object TokenCardList : DataType()
        object TokenCardNumber : DataType()
        object MasterpassCardList : DataType()
        object TokenizeCard : DataType()
    }
}
