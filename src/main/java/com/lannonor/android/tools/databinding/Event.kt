/*
 * Wraps one value of any type, fixed at construction; subclasses may extend it.
 */
package com.lannonor.android.tools.databinding

open class Event<T>(val value: T)
