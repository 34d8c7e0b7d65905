/*
 * Inflates the fragment_mail layout as one screen of the registration flow, with a Dagger-injected
 * factory ready to build a LoginViewModel scoped to this fragment.
 */
package com.briveto.qrpay.ui.login.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import dagger.android.support.DaggerFragment
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject

class MailFragment : DaggerFragment(){

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built only on first access, so viewModelFactory must already be injected by then, which
     * DaggerFragment does when the fragment attaches.
     */
    private val loginViewModel by lazy {
        ViewModelProviders
            .of(this,viewModelFactory)
            .get(LoginViewModel::class.java)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mail,container,false)
    }


}
