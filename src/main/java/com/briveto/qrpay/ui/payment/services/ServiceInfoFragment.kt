/*
 * Shows the input form for one payment service and checks the entered data before moving on to
 * payment. When the view is created, the fragment asks ServicesViewModel for the service by the
 * slug it received. The single status observer fills the adapter with the service's fields, with
 * an amount field put first and any values passed in already filled. The action button collects
 * the adapter's data into serviceAmount and serviceFields and asks the view model to validate. A
 * successful validation opens the payment screen with those values.
 */
package com.briveto.qrpay.ui.payment.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ServiceField
import com.briveto.qrpay.data.network.models.service.responses.ServiceResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionValidationResponse
import com.briveto.qrpay.ui.payment.services.adapter.ServicesDataAdapter
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog

import dagger.android.support.DaggerFragment

import kotlinx.android.synthetic.main.fragment_payment_info.view.*

import java.util.LinkedList

import javax.inject.Inject

class ServiceInfoFragment : DaggerFragment() {

    companion object {
        private const val TAG = "ServiceInfoFragment"
    }


    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Values passed in by the previous screen, keyed by field slug. The Service branch of the
     * observer reads this map, so it must be assigned before a service result is handled.
     */
    private lateinit var serviceStoredFields: HashMap<String, String>

    /**
     * Stays null until a service loads with a success code, and the action button does nothing
     * while it is null.
     */
    private var serviceId: String? = null
    /**
     * The amount in hundredths, or null when the entered text is not a number.
     */
    private var serviceAmount: String? = null

    /**
     * Other field values keyed by slug. The map keeps its entries between clicks, and a slug
     * entered again replaces its earlier value.
     */
    private var serviceFields: MutableMap<String, String> = mutableMapOf()

    /**
     * Built lazily because requireContext() only works once the fragment is attached. The first
     * use is in onViewCreated.
     */
    private val adapter: ServicesDataAdapter by lazy {
        ServicesDataAdapter(requireContext())
    }

    private val servicesViewModel: ServicesViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(ServicesViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The status observer is bound to viewLifecycleOwner, so it is attached here, once the
        // view exists.
        subscribe()

        requireView().paymentInfoRecycler.layoutManager = LinearLayoutManager(context)
        requireView().paymentInfoRecycler.adapter = adapter

        requireView().paymentInfoAction.setOnClickListener {
            // return@forEach only skips the rest of the current entry, so later fields are still
            // collected after a missing required one is found.
            var allRequiredFilled = true
            adapter.getEnteredData().forEach {
                if (it.isRequired!! && it.enteredData.isNullOrBlank()) {
                    allRequiredFilled = false
                    return@forEach
                }
                if (it.slug == "amount")
                    // The amount is sent in hundredths, for example "12.5" is sent as "1250".
                    serviceAmount = it.enteredData.toString().toBigDecimalOrNull()?.movePointRight(2)?.toString()
                else
                    serviceFields[it.slug] = it.enteredData ?: ""
            }

            // When no service has loaded, serviceId is null and the click is ignored without a
            // message.
            serviceId?.let { id ->
                if (allRequiredFilled) {
                    context?.hideKeyboard()
                    // Non-numeric amount text, for example "abc", gives a null serviceAmount, and
                    // "0" is sent instead.
                    servicesViewModel.validateTransaction(
                        id,
                        serviceAmount ?: "0",
                        serviceFields
                    )
                } else
                    Toast.makeText(context, "Не всі поля заповнені!", Toast.LENGTH_SHORT).show()
            }
        }


        // A missing slug becomes an empty string and is still passed to getService.
        val serviceSlug = arguments?.getString("PAYMENT_SERVICE_SLUG") ?: ""

        servicesViewModel.getService(serviceSlug)

        serviceStoredFields = arguments?.getSerializable("PAYMENT_SERVICE_FIELDS") as HashMap<String, String>
    }

    private fun subscribe() {
        servicesViewModel.status.observe(
            viewLifecycleOwner,
            Observer { status ->
                when (status) {
                    is ServicesViewModel.LoadingStatus.Loading -> {
                        displayLoading(true)
                    }
                    is ServicesViewModel.LoadingStatus.Loaded -> {
                        // One observer handles both the service lookup and the validation result,
                        // and status.type tells them apart.
                        when (status.type) {
                            is ServicesViewModel.DataType.Service -> {
                                val serviceResponse = status.data as ServiceResponse

                                // On an error code the error dialog is shown and the fragment pops
                                // itself off the back stack, so the form never opens.
                                if (serviceResponse.error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.showDialog(
                                        getString(R.string.dialog_title_error),
                                        serviceResponse.error.message
                                    )

                                    findNavController().popBackStack()
                                } else {

                                    servicesViewModel.onStale()
                                    serviceId = serviceResponse.id.toString()

                                    // The url is shown first and is kept only when name is null.
                                    this.requireView().paymentInfoServiceName.text =
                                        serviceResponse.url
                                    serviceResponse.name?.let {
                                        this.requireView().paymentInfoServiceName.text = it
                                    }
                                    serviceResponse.logo?.let {
                                        // The logo value is a file name appended to a fixed image
                                        // host path.
                                        Glide.with(requireContext())
                                            .load("https://pay.services.example/img/services/$it")
                                            .into(this.requireView().paymentInfoServiceLogo)
                                    }

                                    // The copy lets the synthetic amount field be pushed to the
                                    // front without changing the list in the response.
                                    val newFields = LinkedList(serviceResponse.fields)
                                    newFields.push(
                                        ServiceField(
                                            0,
                                            "amount",
                                            "text",
                                            null,
                                            "",
                                            true,
                                            "До сплати",
                                            "0.0"
                                        )
                                    )

                                    newFields.forEach {

                                        // A value passed in overwrites whatever entered data the
                                        // field came with.
                                        if (serviceStoredFields.containsKey(it.slug))
                                            it.enteredData = serviceStoredFields[it.slug]!!

                                        // Every character except ( ) 3 8 + - becomes a '#' placeholder
                                        it.mask?.let { mask ->
                                            it.mask =
                                                if (mask == "null" || mask.isNullOrBlank()) null
                                                else Regex("[^(38)+-]+?").replace(mask, "#")
                                        }
                                    }

                                    displayLoading(false)
                                    // The loader is hidden before the adapter gets the list, and
                                    // the list is passed as an immutable copy.
                                    adapter.setData(newFields.toList())
                                }
                            }
                            is ServicesViewModel.DataType.Validation -> {
                                // On a validation error the form stays open so the user can
                                // correct it, unlike a failed service lookup.
                                if ((status.data as TransactionValidationResponse).error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.showDialog(
                                        getString(R.string.dialog_title_error),
                                        status.data.error.message
                                    )
                                } else {

                                    servicesViewModel.onStale()

                                    // serviceFields is copied into a new HashMap, so the bundle
                                    // holds a serializable snapshot that later edits on this
                                    // screen do not change. The amount comes from the validation
                                    // response, not from the user's input.
                                    findNavController().navigate(R.id.action_serviceInfoFragment_to_servicePaymentFragment,
                                        bundleOf("PAYMENT_SERVICE_FIELDS" to HashMap(serviceFields),
                                            "PAYMENT_SERVICE_AMOUNT" to (status.data).amount.toLong(),
                                            "PAYMENT_SERVICE_COMMISSION" to (status.data).commission,
                                            "PAYMENT_SERVICE_ID" to serviceId)

                                    )
                                }
                            }
                            else -> {}
                        }
                    }
                    is ServicesViewModel.LoadingStatus.Error -> {
                        displayLoading(false)
                        // The checks look for substrings in this order and the first match wins.
                        // Apart from the connection and timeout cases, every error shows the same
                        // undefined-error message.
                        when {
                            status.error.contains("ERROR_NO_CONNECTION") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_connection)
                                )
                            }
                            status.error.contains("ERROR_TIMEOUT") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_timeout)
                                )
                            }
                            status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                            status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                            else -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                    }
                    else -> {}
                }
            }
        )
    }

    /**
     * GONE is used instead of INVISIBLE, so the hidden loader also takes up no layout space.
     */
    private fun displayLoading(display: Boolean) {
        if (display)
            this.requireView().paymentInfoLoader.visibility = View.VISIBLE
        else this.requireView().paymentInfoLoader.visibility = View.GONE
    }
}
