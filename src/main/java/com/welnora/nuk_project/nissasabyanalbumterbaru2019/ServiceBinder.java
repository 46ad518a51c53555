package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** What a local service returns from onBind: a weak reference to the service itself. */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        // The reference is weak, so a held binder never keeps the service alive; get() can return
        // null.
        serviceReference = new WeakReference<>(service);
    }
}
