/*
 * Carries the outcome of a SKU query or download as either a value or an error. Success depends on
 * the error alone, so isSuccess is false only when a non-null error was given. getValue and
 * getResult both return the same value.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

/**
 * Outcome of a SKU query or download: either a value or the error that stopped it.
 */
public class GenericSkuResult<T> {
    private final T value;
    private final Throwable error;

    public GenericSkuResult(T value) {
        this.value = value;
        this.error = null;
    }

    public GenericSkuResult(Throwable error) {
        this.value = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getValue() {
        return value;
    }

    public T getResult() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return isSuccess() ? "GenericSkuResult{value=" + value + "}" : "GenericSkuResult{error=" + error + "}";
    }
}
