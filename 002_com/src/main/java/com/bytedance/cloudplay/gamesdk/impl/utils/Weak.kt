package com.bytedance.cloudplay.gamesdk.impl.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Property delegate that holds its value in a weak reference; the initializer gives the first value.
 */
@Suppress("UNCHECKED_CAST")
class Weak<T : Any>(initializer: () -> T? = WeakDefault as () -> T?) {
    private var reference = WeakReference<T>(initializer())

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference<T>(value)
    }
}
