/*
 * Inflates a view binding with the constructor's inflater function and sets its root as content,
 * after the base onCreate has applied the theme; binding throws if read before onCreate.
 */
package com.norbelia.total.activity.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

abstract class AGBaseBindingActivity<VB : ViewBinding>(private val bindingInflater: (LayoutInflater) -> VB) :
    AGBaseActivity() {

    private lateinit var _binding: VB
    protected val binding: VB
        get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = bindingInflater(layoutInflater)
        setContentView(binding.root)
    }

}
