/*
 * Click handler that toggles the use-list text between shown and removed from layout.
 */
package com.dravitec.supplyapply.ui.product

import android.view.View
import android.widget.TextView

import com.dravitec.supplyapply.R

class UseListToggleListener(private val root:View) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Any state other than VISIBLE, including INVISIBLE, makes the text visible.
        if (root.findViewById<TextView>(R.id.pdesc_uselist).visibility==View.VISIBLE){
            root.findViewById<TextView>(R.id.pdesc_uselist).visibility=View.GONE

        }
        else {
            root.findViewById<TextView>(R.id.pdesc_uselist).visibility= View.VISIBLE

        }

    }
}
