/*
 * Builds the checkout screen as a four-page ViewPager with an icon-only TabLayout, each page being
 * one checkout step. onCreateView inflates the layout, fills the pager through setupViewPager and
 * links the tabs to it. Selecting a tab writes that step's name into the shared CheckOutViewModel,
 * whose observer forwards it to the host activity's toolbar. The pager is also kept in the
 * companion object so SlideTAB can move between steps from outside; that reference is cleared in
 * onDestroyView.
 */
package com.dravitec.supplyapply.ui.checkout

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.stuff.RootUtil
import kotlinx.android.synthetic.main.checkout_fragment.view.*

class CheckoutFragment : Fragment() {

    companion object {

        /**
         * Shared across instances so SlideTAB and the tab listener reach the pager; null until
         * onCreateView runs and again once the view is destroyed.
         */
        var checkout_pager: ViewPager? = null
         fun newInstance(): CheckoutFragment {
            return CheckoutFragment()
        }
    }

    private lateinit var checkOutViewModel: CheckOutViewModel
    // Index i is the icon for tab i, in the same order the pages are added in setupViewPager.
    private val tabIcons = intArrayOf(R.drawable.ic_locationsp, R.drawable.ic_delivery, R.drawable.ic_payment_method, R.drawable.ic_chekout_summary)


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.checkout_fragment, container, false)

        checkOutViewModel = ViewModelProvider(this).get(CheckOutViewModel::class.java)
        // Throws ClassCastException if the host activity does not implement ToolbarTitleListener;
        // the initial "Checkout" value is delivered once the view lifecycle starts.
        checkOutViewModel.text.observe(viewLifecycleOwner, Observer {
            (activity as ToolbarTitleListener).updateTitle(it)
        })

        checkout_pager = root.findViewById<ViewPager>(R.id.homepager)

        // If the layout has no homepager or fewer than four tabs exist, the !! throws, the error
        // is only printed, and the remaining icons are skipped.
        try {
            setupViewPager(checkout_pager!!)
            // Creates one tab per adapter page; since getPageTitle returns null the tabs show only
            // the icons set below.
            root.tabs_todays.setupWithViewPager(checkout_pager!!)
            root.tabs_todays.getTabAt(0)!!.setIcon(tabIcons[0])
            root.tabs_todays.getTabAt(1)!!.setIcon(tabIcons[1])
            root.tabs_todays.getTabAt(2)!!.setIcon(tabIcons[2])
            root.tabs_todays.getTabAt(3)!!.setIcon(tabIcons[3])
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The first tab is already selected when this listener is added, so it is not tinted and
        // the title keeps its initial value until another tab is selected.
        root.tabs_todays.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                checkout_pager!!.setCurrentItem(tab.position)

                // Throws if the fragment is no longer attached to a context.
                val iconColor: Int = ContextCompat.getColor(context!!, R.color.colorPrimaryspDarksp) // your selected color

                if (tab.icon != null) {
                    tab.icon!!.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
                }

                val position = tab.position
                // Uses the same strings the pages were added with; any position outside 0..3
                // leaves the title unchanged.
                when(position)
                {
                    0 -> { checkOutViewModel._text.value = getString(R.string.delivery_add)}
                    1 -> { checkOutViewModel._text.value = getString(R.string.ship_method) }
                    2 -> { checkOutViewModel._text.value = getString(R.string.pay_method) }
                    3 -> { checkOutViewModel._text.value = getString(R.string.order_summary) }
                }
            }

            // Removes the tint from onTabSelected so that only one icon is coloured.
            override fun onTabUnselected(tab: TabLayout.Tab) {

                if (tab.icon != null) {
                    tab.icon!!.clearColorFilter()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })

        return root
    }



    override fun onDestroyView() {
        // Cleared before super so the static field does not keep the destroyed pager alive;
        // SlideTAB after this point throws.
        checkout_pager = null
        super.onDestroyView()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // childFragmentManager nests the step pages inside this fragment's lifecycle.
        val adapter = ViewPagerStore(childFragmentManager)
        adapter.addFrag(DeliveryMethod(), getString(R.string.delivery_add))
        adapter.addFrag(ShippingMethod(), getString(R.string.ship_method))
        adapter.addFrag(PaymentMethod(), getString(R.string.pay_method))
        adapter.addFrag(OrderSummary(), getString(R.string.order_summary))
        viewPager.adapter = adapter
        // ViewPager does not accept limits below 1 and uses its default of 1 instead.
        viewPager.offscreenPageLimit = 0
    }

    // Only the visible page is resumed and the other pages stay at STARTED; a null manager throws
    // here.
    class ViewPagerStore(manager: FragmentManager?) : FragmentStatePagerAdapter(manager!!, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Parallel to mFragmentTitleList; entry i of each list describes the same page.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Returns the same stored instance every time rather than creating a new fragment.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return null
        }
    }

    // Animates the pager to position, which also selects the linked tab and so updates the title;
    // throws if called before onCreateView or after onDestroyView.
    fun SlideTAB(position: Int)
    {
        RootUtil.ABHIToast("slide tab call")
        checkout_pager!!.setCurrentItem(position, true)

    }

}
