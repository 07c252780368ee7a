/*
 * Binds a fixed list of Station rows into a RecyclerView, one StationHolder per row. Each bind
 * reads the current user and the temporary premium flag from UserRepository to pick a lock symbol,
 * a coin symbol or a circular logo loaded by Glide. It also shows the current programme title with
 * a ring that counts down the time left. Because holders are recycled, each bind first cancels the
 * holder's earlier countdown animator and then resets every view it may have set before.
 */
package com.eltaza.schoenerfernsehen3.adapters

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.utils.isAvailable
import com.eltaza.schoenerfernsehen3.views.CircleProgress

import java.net.URLEncoder
import java.util.Locale

class StationAdapter(val dataset: List<Station>, val clickListener: View.OnClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedStation: Station? = null

    override fun getItemCount(): Int = dataset.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder as StationHolder
        val station = dataset[position]
        // The tag records which station this row currently shows; the deferred logo load below
        // compares against it by identity to skip rows that have since been rebound.
        viewHolder.itemView.tag = station
        clickListener?.let {
            viewHolder.itemView.findViewById<CardView>(R.id.card_view).setOnClickListener(clickListener)
        }
        // The user and premium flag are read once per bind, not observed, so a login or premium
        // change only shows once the row is bound again.
        val u = UserRepository.getInstance(viewHolder.itemView.findViewById<CardView>(R.id.card_view).context).user.value
        val temp = UserRepository.getInstance(viewHolder.itemView.findViewById<CardView>(R.id.card_view).context).temporaryPremium().value ?: false
        // Temporary premium hides both symbols. For example, with no user and a station needing
        // login and payment, both flags are true, and the lock wins because it is checked first.
        val showLock = !temp && u == null && station.isRequiresLogin
        val showCoin = !temp && (u == null || !u.isPremium) && station.isRequiresPayment

        // A recycled holder may still run the animator from its previous station, which would keep
        // writing that station's progress into this row.
        viewHolder.progressAnimation?.let {
            it.cancel()
            viewHolder.progressAnimation = null
        }

        if (!station.currentTitle.isNullOrEmpty() && station.currentTitleStart != null && station.currentTitleEnd != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.epg).text = station.currentTitle
            // Example: a 60-minute programme (3,600,000 ms) with 900,000 ms left gives 0.25 ×
            // 10000 = 2500, and the animator then counts 2500 down to 0 over those 900,000 ms.
            val programmDuration = (station.currentTitleEnd!!.millis - station.currentTitleStart!!.millis).toFloat()
            val programmRemaining = (station.currentTitleEnd!!.millis - System.currentTimeMillis()).toFloat()
            // remaining share of the programme, scaled to 0..10000
            val p = ((programmRemaining / programmDuration) * 10000).toInt()
            viewHolder.itemView.findViewById<CircleProgress>(R.id.epg_progress).progress = p
            if (programmRemaining > 0) {
                // The duration equals the time left, so the ring reaches 0 exactly when the
                // programme ends.
                viewHolder.progressAnimation = ValueAnimator.ofInt(p, 0).apply {
                    duration = programmRemaining.toLong()
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        val animatedValue = it.animatedValue as Int
                        viewHolder.itemView.findViewById<CircleProgress>(R.id.epg_progress).progress = animatedValue
                    }
                    start()
                }
            }
        } else {
            // Clearing both views stops a recycled row from showing the previous station's title
            // and progress.
            viewHolder.itemView.findViewById<TextView>(R.id.epg).text = ""
            viewHolder.itemView.findViewById<CircleProgress>(R.id.epg_progress).progress = 0
        }

        if (showLock) {
            // Setting resource 0 clears the logo so a recycled row does not keep another station's
            // logo behind the symbol.
            viewHolder.itemView.findViewById<ImageView>(R.id.symbol).setImageResource(R.drawable.ic_lock_white_18dp)
            viewHolder.itemView.findViewById<ImageView>(R.id.symbol).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.logo).setImageResource(0)
        } else if (showCoin) {
            viewHolder.itemView.findViewById<ImageView>(R.id.symbol).setImageResource(R.drawable.ic_coin_white_18dp)
            viewHolder.itemView.findViewById<ImageView>(R.id.symbol).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.logo).setImageResource(0)
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.symbol).visibility = View.INVISIBLE
            // The load is deferred to the view's queue. Glide is only called while the context
            // still passes isAvailable() and the row still shows this station.
            viewHolder.itemView.post {
                if (viewHolder.itemView.context.isAvailable() && viewHolder.itemView.tag === station) {
                    // The logo name is the secondary station name, lowercased, URL-encoded as
                    // UTF-8, with '+' turned into '%20' so that spaces are encoded for a path.
                    Glide.with(viewHolder.itemView.context)
                            .load("https://www.tv-logos.example/images/stationlogos/${URLEncoder.encode(station.secondaryStationName.lowercase(Locale.getDefault()), "UTF-8").replace("+", "%20")}.gif")
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.itemView.findViewById<ImageView>(R.id.logo))
                }
            }
        }
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = station.stationName
        viewHolder.itemView.findViewById<TextView>(R.id.viewers).text = station.viewers.toString()

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.holder_station_row, viewGroup, false)
        return StationHolder(v)
    }
}
