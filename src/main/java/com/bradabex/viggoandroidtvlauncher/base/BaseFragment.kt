/*
 * Base fragment for screens hosted by MainActivity. onCreate resolves the view model from the
 * subclass's generic argument, keeping it in the activity's ViewModelStore and building it through
 * Koin. onActivityCreated hands the fragment's key methods to the activity. onCreateView inflates
 * getResId() and routes the view model's error and message streams to toasts.
 */
package com.bradabex.viggoandroidtvlauncher.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bradabex.viggoandroidtvlauncher.Extentions.showToast
import com.bradabex.viggoandroidtvlauncher.Extentions.subscribe
import com.bradabex.viggoandroidtvlauncher.activity.MainActivity
import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

import java.lang.reflect.ParameterizedType

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.emptyParametersHolder

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
lateinit var viewModel: VM
    protected set
    protected abstract fun getResId():Int

    /**
     * These parameters are used only when the store has no instance yet, because later lookups
     * reuse the existing one.
     */
    open val parameters: () -> DefinitionParameters
        get() = { emptyParametersHolder() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = provideViewModel()

    }

    /**
     * The host must be MainActivity or the casts throw. Each fragment reaching this point replaces
     * the previous handlers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as MainActivity).onKeyDown = { keyCode, event ->
           onKeyDown(keyCode,event)
        }
        (activity as MainActivity).onKeyUp = { keyCode, event ->
            onKeyUp(keyCode,event)
        }
        (activity as MainActivity).desPatchKey = { event ->
            dispatchKeyEvent(event)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getResId(),container,false)
        subscribe(this, viewModel.getDefaultErrorLiveData()) {this.onError(it) }
        subscribe(this, viewModel.getDefaultMessageLiveData()) {this.onMessage(it) }
        subscribe(this, viewModel.getDefaultMessageResLiveData()) {this.onMessage(it) }
        return view
    }

    //Obtains [VM] from the activity's ViewModelStore, created through Koin
    @Suppress("UNCHECKED_CAST")
    protected open fun provideViewModel() : VM {
        // This is the first type argument of the direct superclass, such as MyViewModel for X :
        // BaseFragment<MyViewModel>().
        val vmType =  javaClass
                .genericSuperclass?.let { type ->
            activity?.viewModelStore?.run {
                ViewModelProvider(this, object : ViewModelProvider.Factory {

                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return getKoin().get<T>(modelClass.kotlin, parameters =  parameters)
                    }
                }).get((type as ParameterizedType).actualTypeArguments[0] as Class<VM>)
            }
        }
        // The value is null when there is no activity yet or the superclass has no type
        // information.
        return vmType?: throw IllegalStateException("No viewModel type provided")
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?):Boolean = false

    open fun onKeyUp(keyCode: Int, event: KeyEvent?):Boolean = false
    open fun dispatchKeyEvent(event: KeyEvent?):Boolean? = null

    protected open fun onError(throwable: Throwable) {
        throwable.localizedMessage?.let { showToast(it) }
    }

    protected open fun onMessage(message: String?) {
        message?.let { showToast(it) }
    }

    protected fun onMessage(message: Int) {
        // When the fragment is detached, context is null and nothing is shown.
        onMessage(context?.getString(message))
    }
}
