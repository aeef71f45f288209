package com.dream.era.repair.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId() into rootView, then runs initView and initData.
 */
abstract class BaseFragment : Fragment() {
    lateinit var rootView: View

    /**
     * Set once the fragment has been released.
     */
    @Volatile
    var released = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(getLayoutId(), container, false)
        initView()
        initData()
        return rootView
    }

    /**
     * Frees what the fragment started; runs when it is destroyed.
     */
    open fun release() {
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }
}
