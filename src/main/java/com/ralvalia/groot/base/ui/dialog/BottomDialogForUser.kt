/*
 * A bottom sheet shows a title and one tappable text, and tapping the text runs a caller-supplied
 * callback and then dismisses the sheet. Callers fill a Builder with chained setters and call
 * build, which hands the Builder to a private constructor that copies its three values into the
 * fragment. onCreateView inflates the binding and puts those values into the views. onStart
 * adjusts the sheet's container: it clears the background, sets the peek height and makes the
 * height wrap its content.
 */
package com.ralvalia.groot.base.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralvalia.groot.base.ui.R
import com.ralvalia.groot.base.ui.databinding.LayoutBottomDialogForSuerBinding
import com.ralvalia.groot.global.util.ResourcesUtil

class BottomDialogForUser() : BottomSheetDialogFragment() {

    private lateinit var binding: LayoutBottomDialogForSuerBinding

    companion object {}


    private var title: String ?=null
    private var clickText: String ?=null
    private var clickCallback: (() -> Unit)? = null


    /**
     * Copies the Builder's values once; the public no-argument constructor leaves title, text and
     * callback null, so the views show no text and a tap only dismisses.
     */
    private constructor(builder: Builder) : this() {
        this.title = builder.title
        this.clickText = builder.clickText
        this.clickCallback = builder.callback
    }

    /**
     * The callback runs before the dismissal, so it still sees the dialog open; a null callback
     * just dismisses.
     */
    private fun onConfirmClick(view: View) {
        clickCallback?.invoke()
        dialog?.dismiss()
    }




    /**
     * Needs binding, so it only runs after inflation in onCreateView. The title goes into
     * tvTitle2 and the click text into cancelText, and tapping cancelText runs the callback.
     */
    fun initData() {
        binding.tvTitle2.text = title
        binding.cancelText.text = clickText
        binding.cancelText.setOnClickListener { onConfirmClick(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, because the fragment returns the root and
        // the framework attaches it.
        binding =
            LayoutBottomDialogForSuerBinding.inflate(inflater, container, false)
        initView()
        initData()
        return binding.root
    }

    fun initView() {

    }


    @SuppressLint("ResourceType")
    override fun onStart() {
        super.onStart()
        // The parent is a child of a CoordinatorLayout, so its layout params carry the
        // BottomSheetBehavior whose peek height is set below.
        val parent = view?.parent as View
        // Color.TRANSPARENT is 0, and a resource id of 0 removes the background; passing a color
        // as a resource id is why the lint check is suppressed.
        parent.setBackgroundResource(Color.TRANSPARENT)
        val coordinatorParams = parent.layoutParams as CoordinatorLayout.LayoutParams
        // This is a nullable cast, so if the params hold no behavior, the peek height step is
        // skipped.
        val behavior = coordinatorParams.behavior as BottomSheetBehavior<*>?
        val peekHeight = resources.getDimensionPixelSize(
            ResourcesUtil.getDimenId(
                context,
                "ry_px_720"
            )
        )
        behavior?.peekHeight = peekHeight  //最大高度修改

        (dialog as BottomSheetDialog?)?.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet).let {
            val params = (it?.layoutParams) as CoordinatorLayout.LayoutParams
            // WRAP_CONTENT lets the sheet frame size itself to the inflated layout.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it!!.layoutParams = params
        }
    }

    /**
     * Each setter returns the same Builder for chaining; the properties can be read but set only
     * through those setters, and any value left unset stays null.
     */
    class Builder {
        var title: String? = null
            private set

        var clickText: String? = null
            private set

        var callback: (() -> Unit)? = null
            private set

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setClickText(clickText: String): Builder {
            this.clickText = clickText
            return this
        }

        fun setCallback(c: (() -> Unit)?): Builder {
            this.callback = c
            return this
        }

        fun build() = BottomDialogForUser(this)


    }
}
