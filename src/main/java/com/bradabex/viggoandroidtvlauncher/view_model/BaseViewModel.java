package com.bradabex.viggoandroidtvlauncher.view_model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * Base of the screen view models. Errors and messages posted here are shown by BaseFragment as
 * toasts. Subclasses launch their coroutines on the main thread, cancelled when the view model is cleared.
 */
public abstract class BaseViewModel extends ViewModel implements CoroutineScope {

    @Override
    public CoroutineContext getCoroutineContext() {
        return ViewModelKt.getViewModelScope(this).getCoroutineContext();
    }

    private final MutableLiveData<Throwable> defaultErrorLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> defaultMessageLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> defaultMessageResLiveData = new MutableLiveData<>();

    public LiveData<Throwable> getDefaultErrorLiveData() {
        return defaultErrorLiveData;
    }

    public LiveData<String> getDefaultMessageLiveData() {
        return defaultMessageLiveData;
    }

    /** String resource ids of messages. */
    public LiveData<Integer> getDefaultMessageResLiveData() {
        return defaultMessageResLiveData;
    }

    /** Safe from any thread; the value reaches observers on the main thread. */
    protected void showMessage(String message) {
        defaultMessageLiveData.postValue(message);
    }
}
