/*
 * Three single-method callback interfaces for success, error and confirmation results, grouped in
 * one class.
 */
package com.galnoren.library.listeners;

public class Listener<T> {

    public interface ISuccess<T> {
        void onSuccess(T param);
    }

    public interface IError<T> {
        void onError(T param);
    }

    public interface IConfirm {
        void onConfirm();
    }
}
