/*
 * Shows the customer screen, whose label text comes from CustomerViewModel. The ViewModel is
 * fetched in onCreateView, and its text is observed against the view's lifecycle.
 */
package com.dravitec.supplyapply.ui.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dravitec.supplyapply.R

class CustomerFragment : Fragment() {
    private lateinit var viewModel: CustomerViewModel

    companion object {
        fun newInstance() = CustomerFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.customer_fragment, container, false)
        // ViewModelProvider(this) scopes the ViewModel to this fragment, so it survives
        // configuration changes.
        viewModel =
            ViewModelProvider(this).get(CustomerViewModel::class.java)
        // viewLifecycleOwner removes the observer when the view is destroyed, and the stored value
        // is delivered as soon as the view is started.
        viewModel.text.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.txt_customer).text = it
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
