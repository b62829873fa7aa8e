/*
 * Shows a single tracking message. The layout is inflated in onCreateView, then onViewCreated
 * binds the text view and observes OrderTrackingViewModel.text for the view lifecycle, writing
 * each value with a space and an escape sequence appended.
 */
package com.dravitec.supplyapply.ui.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dravitec.supplyapply.R

class OrderTracking : Fragment() {

    companion object {
        fun newInstance() = OrderTracking()
    }

    private lateinit var viewModel: OrderTrackingViewModel
    /**
     * Assigned in onViewCreated before the observer is registered, because the observer writes to
     * it.
     */
    private lateinit var tracking_msg: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_tracking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(OrderTrackingViewModel::class.java)
        tracking_msg = view.findViewById(R.id.txt_Otracking)
        viewModel.text.observe(viewLifecycleOwner, Observer {
            tracking_msg.text = it + " \uD83D\uDE13"
        })
        tracking_msg.visibility = View.VISIBLE
    }

}
