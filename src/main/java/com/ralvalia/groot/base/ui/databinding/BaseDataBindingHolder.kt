/*
 * Generic view holder typed by a ViewDataBinding subclass; the protected constructor lets only
 * subclasses create instances.
 */
package com.ralvalia.groot.base.ui.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.chad.library.adapter.base.BaseViewHolder

open class BaseDataBindingHolder<BD : ViewDataBinding> protected constructor(view: View) : BaseViewHolder(view)
