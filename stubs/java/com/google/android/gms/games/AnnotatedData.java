// Stand-in for Play Games annotated data: a loaded value (never stale, as nothing is cached).
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }

    @Override
    public String toString() {
        return "AnnotatedData{" + data + "}";
    }
}
