/*
 * Lets the user sort stations into three lists, neutral, favourite and hidden, each shown as a
 * page of a ViewPager holding a StationListFragment grid. The same number, 0 to 2, serves as the
 * pager position, the highlighted tab button and the fragment's list type, which picks the
 * StationViewModel LiveData the fragment observes. Taps on a station flip its favourite or hidden
 * flag, or delete it, through the view model, and each fragment redraws its grid whenever its list
 * emits.
 */
package com.eltaza.schoenerfernsehen3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.adapters.StationManagerAdapter
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.viewmodel.StationViewModel
import com.eltaza.schoenerfernsehen3.utils.Utils

class StationManagerActivity : AppCompatActivity() {

    /**
     * Activity-scoped view model, used only for the reset-to-defaults menu action; each fragment
     * gets its own instance from its own scope.
     */
    private lateinit var mStationViewModel: StationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_manager)

        mStationViewModel = ViewModelProviders.of(this).get(StationViewModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.channel_management)
        setSupportActionBar(toolbar)

        (supportActionBar)?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        findViewById<ViewPager>(R.id.view_pager).adapter = StationListPagerAdapter(supportFragmentManager)
        // With exactly three pages, a limit of 3 keeps every page's fragment alive instead of
        // letting the pager destroy and recreate off-screen ones.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3

        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Resets all three tab buttons to the plain text colour before accenting the one for
            // the new page, so after each page change at most one tab is accented.
            override fun onPageSelected(position: Int) {
                findViewById<Button>(R.id.neutral_tab).setTextColor(ContextCompat.getColor(this@StationManagerActivity, R.color.cardview_primary_text_color))
                findViewById<Button>(R.id.favourite_tab).setTextColor(ContextCompat.getColor(this@StationManagerActivity, R.color.cardview_primary_text_color))
                findViewById<Button>(R.id.hidden_tab).setTextColor(ContextCompat.getColor(this@StationManagerActivity, R.color.cardview_primary_text_color))
                when (position) {
                    0 -> findViewById<Button>(R.id.neutral_tab).setTextColor(ContextCompat.getColor(this@StationManagerActivity, R.color.colorPrimaryAccent))
                    1 -> findViewById<Button>(R.id.favourite_tab).setTextColor(ContextCompat.getColor(this@StationManagerActivity, R.color.colorPrimaryAccent))
                    2 -> findViewById<Button>(R.id.hidden_tab).setTextColor(ContextCompat.getColor(this@StationManagerActivity, R.color.colorPrimaryAccent))
                }
            }

        })

        // The tab buttons only move the pager; their colours change in onPageSelected above, which
        // the pager fires when the current item changes to a different page.
        findViewById<View>(R.id.neutral_tab).setOnClickListener {
            findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        }

        findViewById<View>(R.id.favourite_tab).setOnClickListener {
            findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        }

        findViewById<View>(R.id.hidden_tab).setOnClickListener {
            findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.station_manager, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Both handled items still fall through to the superclass, so the return value is whatever it
     * reports rather than true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.menu_default -> {
                mStationViewModel.updateToDefaults()
            }
            item.itemId == android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A [FragmentStatePagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private inner class StationListPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * The position becomes the fragment's list type, so page 0 shows neutral, 1 favourite and
         * 2 hidden stations.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            return StationListFragment.newInstance(position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return "OBJECT " + position
        }

        override fun getCount(): Int {
            // Show 3 total pages.
            return 3
        }
    }

    /**
     * A fragment showing the stations of one list type (neutral, favourite or hidden).
     */
    class StationListFragment : Fragment() {

        private lateinit var mStationViewModel: StationViewModel

        companion object {
            /**
             * Returns a new instance of this fragment for the given list type.
             */
            @JvmStatic
            fun newInstance(listType: Int): StationListFragment {
                val fragment = StationListFragment()
                val args = Bundle()
                args.putInt("KEY_LIST_TYPE", listType)
                fragment.arguments = args
                return fragment
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // The whole page is a RecyclerView built in code; a missing context or a null
            // arguments bundle throws NullPointerException, while a missing list type key falls
            // back to 0.
            val recyclerView = RecyclerView(context ?: throw NullPointerException())
            recyclerView.id = R.id.station_manager_list

            val numColumns = Utils.getStandardColumns(context ?: throw NullPointerException())
            val layoutManager = GridLayoutManager(context, numColumns)
            val listType = arguments?.getInt("KEY_LIST_TYPE", 0) ?: throw NullPointerException()

            // Scoped to this fragment, so it is a separate instance from the activity's view
            // model.
            mStationViewModel = ViewModelProviders.of(this).get(StationViewModel::class.java)

            // Backing list shared with the adapter; only the observer below replaces its contents.
            val dataset = ArrayList<Station>()
            // Reads the station from the clicked view's tag_item tag and keeps favourite and
            // hidden mutually exclusive: turning one on clears the other. For example, a favourite
            // (favourite=true, hidden=false) tapped on hidden becomes hidden=true,
            // favourite=false. Turning a flag off leaves the other alone. A click on any view
            // whose id is neither hidden nor favourite deletes the station.
            val adapter = StationManagerAdapter(dataset, View.OnClickListener { view ->
                val station: Station = view.getTag(R.id.tag_item) as Station
                if (view.id == R.id.hidden) {
                    station.isHidden = !station.isHidden
                    if (station.isHidden && station.isFavourite) {
                        station.isFavourite = false
                    }
                    mStationViewModel.saveFavouriteHidden(station)
                } else if (view.id == R.id.favourite) {
                    station.isFavourite = !station.isFavourite
                    if (station.isFavourite && station.isHidden) {
                        station.isHidden = false
                    }
                    mStationViewModel.saveFavouriteHidden(station)
                } else {
                    mStationViewModel.delete(station)
                }
            })

            // Replaces the whole grid on each emission: it notes the last fully visible position,
            // reports every old row removed, swaps in the new list (nothing when null), reports it
            // inserted, then scrolls back. For example, 12 old rows with row 8 last fully visible
            // become a removal of 0..11, an insertion of the new count, and a scroll to 8.
            val observer = Observer<Any> {
                val stations = it as List<Station>?
                val offset = layoutManager.findLastCompletelyVisibleItemPosition()
                adapter.notifyItemRangeRemoved(0, dataset.size)
                dataset.clear()
                stations?.let { dataset.addAll(it) }
                adapter.notifyItemRangeInserted(0, dataset.size)
                layoutManager.scrollToPosition(offset)
            }

            // The fragment is the lifecycle owner of the subscription; a list type outside 0 to 2
            // observes nothing and leaves the grid empty.
            when (listType) {
                0 -> mStationViewModel.stationNeutralDataset.observe(this, observer)
                1 -> mStationViewModel.stationFavouriteDataset.observe(this, observer)
                2 -> mStationViewModel.stationHiddenDataset.observe(this, observer)
            }

            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter

            return recyclerView
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

}
