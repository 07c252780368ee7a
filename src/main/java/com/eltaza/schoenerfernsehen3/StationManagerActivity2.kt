/*
 * Shows every station in a three-column grid so the user can fix their order, then stores each
 * station's position as its orderIndex. The activity and its StationAdapter share one ArrayList:
 * the stationDataset observer fills it sorted by CustomSort, a tap moves a station to the front,
 * an ItemTouchHelper built on ItemTouchCallback is attached to the grid, and the next button saves
 * positions from it. The activity finishes with result 100 after saving, or 200 when the observed
 * list is empty.
 */
package com.eltaza.schoenerfernsehen3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.adapters.helpers.ItemTouchAdapterHelper
import com.eltaza.schoenerfernsehen3.adapters.helpers.ItemTouchCallback
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.viewmodel.StationViewModel
import com.eltaza.schoenerfernsehen3.sorting.CustomSort

import java.util.Collections

import org.joda.time.DateTime
import org.joda.time.Duration

class StationManagerActivity2 : AppCompatActivity() {

    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: StationAdapter
    private lateinit var dataset: ArrayList<Station>
    private lateinit var stationViewModel: StationViewModel
    /**
     * Starts at the epoch, so the first emission always passes the one-second throttle in the
     * observer.
     */
    private var lastRefresh: DateTime = DateTime(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        stationViewModel = ViewModelProviders.of(this).get(StationViewModel::class.java)

        setContentView(R.layout.activity_station_manager2)
        val layout = findViewById<CoordinatorLayout>(R.id.content_frame)

        dataset = ArrayList()
        // Moves the tapped station to the front: the adapter hears of removal at its old index,
        // then of insertion at 0. For example, the station at index 4 goes to 0 and those at 0 to
        // 3 shift to 1 to 4. The first indexOf must run before the list changes.
        adapter = StationAdapter(dataset, View.OnClickListener { view ->
            (view.tag as Station).let {
                adapter.notifyItemRemoved(dataset.indexOf(it))
                dataset.remove(it)
                dataset.add(0, it)
                adapter.notifyItemInserted(dataset.indexOf(it))
            }
        })

        val touchCallback = ItemTouchCallback(adapter)

        val recyclerView: RecyclerView? = findViewById(R.id.list_stations)
        recyclerView ?: throw IllegalStateException("recyclerView should never be null at this point.")

        val itemTouchHelper = ItemTouchHelper(touchCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        recyclerView.setHasFixedSize(true)
        layoutManager = GridLayoutManager(this, 3)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // List positions become the stored orderIndex values, first station 0, next 1 and so on,
        // each station saved with its own call.
        findViewById<FloatingActionButton>(R.id.next)?.setOnClickListener {
            dataset.forEachIndexed { index, station ->
                station.orderIndex = index
                stationViewModel.saveOrderIndex(station)
            }
            // Result code: list changed
            setResult(100)
            finish()
        }

        stationViewModel.stationDataset.observe(this, Observer {
            // Emissions less than a whole second after the last accepted one are dropped;
            // standardSeconds truncates, so a 999 ms gap counts as 0 and is ignored.
            if (Duration(lastRefresh, DateTime()).standardSeconds >= 1) {
                lastRefresh = DateTime()
                if (it.isEmpty()) {
                    // Result code: list empty
                    setResult(200)
                    finish()
                } else {
                    // The received list is itself sorted in place before its contents are copied
                    // into the shared dataset.
                    Collections.sort(it, CustomSort())
                    dataset.clear()
                    dataset.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    inner class StationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
    }

    /**
     * dataset is the activity's own list, so the activity's changes appear here once it calls the
     * matching notify method.
     */
    inner class StationAdapter(@JvmField val dataset: List<Station>, private val clickListener: View.OnClickListener) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchAdapterHelper {

        override fun getItemCount(): Int = dataset.size
        /**
         * A single view type, so onCreateViewHolder always builds a StationHolder and the cast in
         * onBindViewHolder holds.
         */
        override fun getItemViewType(position: Int): Int = 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as StationHolder

            val station = dataset[position]

            // The row's tag carries its station so the shared click listener can tell which
            // station was tapped.
            holder.itemView.tag = station
            holder.name.text = station.stationName

            clickListener?.let { holder.itemView.setOnClickListener(it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            val view: View = inflater.inflate(R.layout.holder_station, parent, false)

            return StationHolder(view)
        }
    }

}
