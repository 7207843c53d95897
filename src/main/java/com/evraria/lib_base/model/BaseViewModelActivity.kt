/*
 * A base activity that inflates a ViewBinding, sets it as the content view, attaches an optional
 * ViewModel and then calls initView, so subclasses can use binding and model there. It also offers
 * one non-cancelable loading dialog at a time and short toasts.
 */
package com.evraria.lib_base.model

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseViewModelActivity<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {

    lateinit var binding: VB
    lateinit var model: VM
    private var loadingDialog: AlertDialog? = null

    abstract fun createViewBinding(): VB

    abstract fun createViewModel(): VM?

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createViewBinding()
        setContentView(binding.root)
        // When createViewModel returns null, model stays uninitialized and reading it throws.
        createViewModel()?.let { model = it }
        initView()
    }

    fun getString(key: String): String? = intent.getStringExtra(key)

    fun showLoadingDialog(message: String = "加载中...") {
        hideLoadingDialog()
        loadingDialog = AlertDialog.Builder(this).setMessage(message).setCancelable(false).show()
    }

    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun toastShort(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
