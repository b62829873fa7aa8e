/*
 * Shows a horizontal, snapping carousel of stores from HomeViewModel and keeps one store
 * "selected": scrolling selects the first fully visible item, and tapping selects the tapped one.
 * Each selection updates the name label and the category image, fills catid and catname, and
 * writes the global Config.mColorBar. The item click, the browse label and the image all pass
 * catid and catname when navigating to the category list. Store loading starts 100 ms after the
 * view is created, and the content stays hidden behind a loading view with touches blocked until
 * the first list arrives. The host activity must implement DynamicToolbar, because it is cast to
 * it without a check.
 */
package com.dravitec.supplyapply.ui.store

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil

class HomeFragment : Fragment() {

    private lateinit var viewModel: HomeViewModel
    /**
     * catid and catname stay null until selectStore first runs, so a navigation before that sends
     * null arguments.
     */
    private var catid:String?=null
    private var catname:String?=null

    /**
     * Assigned in onViewCreated before any listener or observer that reads it is registered.
     */
    private lateinit var  mAdapter: StoreAdaptor


    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(home: View, savedInstanceState: Bundle?) {
        super.onViewCreated(home, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives a
        // recreated view.
        viewModel= ViewModelProvider(this).get(HomeViewModel::class.java)
        // Bound to viewLifecycleOwner, so updates stop reaching the label once the view is
        // destroyed.
        viewModel.text.observe(viewLifecycleOwner, object :
            Observer<String> {
            override fun onChanged(s: String?) {
                home.findViewById<TextView>(R.id.text_homemsg).text=s}
        }
        )

        home.findViewById<RecyclerView>(R.id.categoryrecycler).apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            // Tells RecyclerView that adapter changes never resize the view itself, so it can skip
            // a full relayout on updates.
            setHasFixedSize(true)
        }

        mAdapter = StoreAdaptor()
        home.findViewById<RecyclerView>(R.id.categoryrecycler).adapter=mAdapter

        try {
            // A Handler built without a Looper uses the calling thread's looper, the main thread
            // here, so observeStores runs on the UI thread 100 ms later.
            Handler().postDelayed(object : Runnable {

                override fun run() {

                    observeStores(home)
                }
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Uses the extension defined at the bottom of this class, which sets a click listener on
        // each row as it attaches.
        home.findViewById<RecyclerView>(R.id.categoryrecycler).addOnItemClickListener(object : StoreAdaptor.OnItemClickListener{
            override fun onItemClicked(position: Int, view: View) {
                selectStore(home,position)
                // Selection is applied first so catid and catname hold the tapped item before the
                // half-second delayed navigation reads them. A second tap within that delay finds
                // the list already open, so only the first tap navigates.
                Handler().postDelayed({
                    val bundle = bundleOf("catid" to catid,"catname" to catname)
                    // Navigating with an action the current destination lacks throws, so this
                    // check also covers leaving home by other means during the delay.
                    if (findNavController().currentDestination?.id == R.id.nav_home)
                        findNavController().navigate(R.id.action_nav_home_to_nav_categorylist,bundle)}, 500)


            }
        })

        // Navigates at once with whichever store was last selected; unlike the item click, there
        // is no delay and no destination check.
        home.findViewById<AppCompatTextView>(R.id.categorybrowse).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {

                val bundle = bundleOf("catid" to catid,"catname" to catname)
                view.findNavController().navigate(R.id.action_nav_home_to_nav_categorylist,bundle)
            }


        })

        home.findViewById<AppCompatImageView>(R.id.categoryimage).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val bundle = bundleOf("catid" to catid,"catname" to catname)
                view.findNavController().navigate(R.id.action_nav_home_to_nav_categorylist,bundle)

            }


        })

        home.findViewById<RecyclerView>(R.id.categoryrecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Yields null only when no layout manager is set; any other manager type would
                // fail the cast.
                val mLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (mLayoutManager != null) {
                    // Returns NO_POSITION (-1) when no item is fully visible; the selection then
                    // stays as it was.
                    val completelyposition = mLayoutManager.findFirstCompletelyVisibleItemPosition()
                    // Runs on every scroll delta, so during one fling the same item can be
                    // selected and its image requested many times.
                    if (completelyposition != RecyclerView.NO_POSITION) selectStore(home,completelyposition)
                }
            }
        })


        (activity as DynamicToolbar).updateStatusBarColor("",false)

        (activity as DynamicToolbar).hideBottomNavigationView(false)
        // The name label only serves as the anchor view from which the keyboard is hidden.
        RootUtil.hideKeyboard(home.findViewById<AppCompatTextView>(R.id.categoryname))

    }

    /**
     * Position must index the adapter's current list. For example, position 2 in a five-store list
     * shows the third store's name, stores its categoryId and name for navigation, loads its
     * thumbnail (placeholder on error) and publishes its backgroundColor.
     */
    fun selectStore(view: View,position:Int){
        var store: StoreModel = mAdapter.getItem(position)
        view.findViewById<AppCompatTextView>(R.id.categoryname).text=store.name
        catid=store.categoryId
        catname=store.name

        // requireContext throws if the fragment is no longer attached when a scroll or click
        // reaches here.
        GlideApp.with(requireContext()).asBitmap()
            .load(store.thumb)
            .error(R.drawable.ic_sp_placeholder)
            .transition(BitmapTransitionOptions.withCrossFade())
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(view.findViewById<AppCompatImageView>(R.id.categoryimage))
         // A single global slot, so whichever store was selected last overwrites it.
         Config.mColorBar=store.backgroundColor
    }

    /**
     * Shows the loading state, then submits every list the LiveData emits to the adapter.
     */
    private fun observeStores(view:View) {

        showProgress(view,true)
        viewModel.stores.observe(this.viewLifecycleOwner, object :
            Observer<List<StoreModel>> {
            override fun onChanged(list: List<StoreModel>) {
                // Snapping to the start edge is enabled only once the emitted list has items.
                if(list.isNotEmpty()){
                    val gravitySnapHelper =
                        GravitySnapHelper(Gravity.START)
                    gravitySnapHelper.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.categoryrecycler))
                }

             mAdapter.submitList(list as MutableList<StoreModel>)
              // Comes after submission on every emission, empty or not, so the first result always
              // reveals the content and unblocks touches.
              showProgress(view,false)
            }
        })
    }

    /**
     * Blocks touches on the host activity while show is true. On API 21+ it fades the container
     * toward alpha 0 and the loading view toward 1 when showing (the reverse when hiding), and end
     * listeners set the final visibility; for example, show=true leaves the loading view VISIBLE.
     */
    private fun showProgress(view:View, show: Boolean) {
        (activity as DynamicToolbar).blockTouch(show)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            view.findViewById<ConstraintLayout>(R.id.homecontainer).visibility = (if (show) View.GONE else View.VISIBLE)
            view.findViewById<ConstraintLayout>(R.id.homecontainer).animate()
                .setDuration(shortAnimTime)
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ConstraintLayout>(R.id.homecontainer).visibility = (if (show) View.GONE else View.VISIBLE)
                    }
                })

            view.findViewById<ConstraintLayout>(R.id.homecontainer).visibility = (if (show) View.VISIBLE else View.GONE)
            view.findViewById<View>(R.id.homeloading).animate()
                .setDuration(shortAnimTime)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.homeloading).visibility = (if (show) View.VISIBLE else View.GONE)
                    }
                })
        } else {
            // Older APIs swap the two visibilities at once, without animating.
            view.findViewById<View>(R.id.homeloading).visibility = (if (show) View.VISIBLE else View.GONE)
            view.findViewById<ConstraintLayout>(R.id.homecontainer).visibility = (if (show) View.GONE else View.VISIBLE)
        }
    }

    /**
     * Sets a click listener on each row view as it attaches and removes it as the row detaches, so
     * StoreAdaptor needs no click handling of its own.
     */
    fun RecyclerView.addOnItemClickListener(onClickListener: StoreAdaptor.OnItemClickListener) {
        this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                view?.setOnClickListener(null)
            }

            override fun onChildViewAttachedToWindow(view: View) {
                view?.setOnClickListener {
                    // adapterPosition is read when the click happens, not when the row is bound,
                    // so the position stays current after list updates; a tap while the adapter
                    // applies an update has no position (-1) and is ignored.
                    val holder = getChildViewHolder(view)
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) onClickListener.onItemClicked(holder.adapterPosition, view)
                }
            }
        })
    }



}
