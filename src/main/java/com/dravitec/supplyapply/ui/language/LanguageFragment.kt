/*
 * Inflates the language screen and shows one line of text taken from LanguageViewModel, which the
 * view observes so the label follows any change to that text while the view exists.
 */
package com.dravitec.supplyapply.ui.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dravitec.supplyapply.R

class LanguageFragment : Fragment() {

    companion object {
        fun newInstance() = LanguageFragment()

    }

    private lateinit var viewModel: LanguageViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.language_fragment, container, false)
        // ViewModelProvider(this) scopes the model to this fragment, so the same instance and its
        // text survive configuration changes.
        viewModel = ViewModelProvider(this).get(LanguageViewModel::class.java)
        // Observing with viewLifecycleOwner ends the subscription at onDestroyView, so a recreated
        // view gets one new observer instead of piling up old ones.
        viewModel.text.observe(viewLifecycleOwner, Observer {
            root.findViewById<TextView>(R.id.txt_language).text= it
        })
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

}
