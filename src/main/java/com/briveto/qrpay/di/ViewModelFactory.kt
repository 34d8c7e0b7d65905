/*
 * Creates ViewModels for ViewModelProvider from the Dagger-built map of class-to-provider entries.
 */
package com.briveto.qrpay.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class ViewModelFactory @Inject constructor(private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Picks the first entry whose key is the requested class or a subclass of it; a class with
        // no matching entry throws.
        val creator = creators.entries.find { modelClass.isAssignableFrom(it.key) }?.value
            ?: throw IllegalArgumentException("unknown model class $modelClass")
        // get() asks Dagger for the instance, and the cast to T is unchecked.
        return creator.get() as T
    }
}
