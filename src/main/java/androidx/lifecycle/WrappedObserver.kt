/*
 * Observer that forwards every changed value to a lateinit lambda, which must be assigned first.
 */
package androidx.lifecycle

class `LiveDataKt$observe$wrappedObserver$1`<T> : Observer<T> {
    lateinit var a: (T) -> Unit

    override fun onChanged(value: T) {
        a.invoke(value)
    }
}
