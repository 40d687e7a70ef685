/*
 * RecyclerView adapter that lists melodies, dims locked ones and keeps a single selected position.
 * Clicking a locked item calls PlayView.onLockedItemClick. Clicking an unlocked item selects it,
 * redraws the previously selected item as unselected and passes the melody to
 * PlayView.onMelodyChoose.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.playFragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrifen.FunnyTunes.R
import com.velrifen.FunnyTunes.Utils

class MelodiesAdapter(val playView: PlayView, val items: List<Utils.Melody>) : RecyclerView.Adapter<MelodiesAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val textView: TextView = view.findViewById(R.id.textView)
        /**
         * Set in bindView, which runs before the holder is shown, so onClick always has a melody.
         */
        private lateinit var melody: Utils.Melody

        fun bindView(melody: Utils.Melody) {
            this.melody = melody
            textView.text = melody.name
            textView.alpha = if (melody.isLocked) 0.5f else 1f
            // Selection is recomputed from chooseItemPosition on every bind, so a recycled view
            // does not keep another item's selected state.
            view.isSelected = chooseItemPosition == adapterPosition
        }

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (melody.isLocked) {
                playView.onLockedItemClick(melody)
                return
            }
            // The clicked view is marked directly because it is not rebound. For example, with 2
            // selected and a click on 5, item 2 is queued for rebinding, chooseItemPosition
            // becomes 5, and item 2 then binds unselected.
            v.isSelected = true

            if (chooseItemPosition != -1) {
                notifyItemChanged(chooseItemPosition)
            }
            chooseItemPosition = adapterPosition
            playView.onMelodyChoose(melody)
        }

    }

    /**
     * -1 means no melody is selected.
     */
    var chooseItemPosition = -1
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_item_melody, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Sets the position to the melody's index in items, -1 when it is absent or null; no item is
     * redrawn here, so the caller must refresh the list.
     */
    fun setChooseItemPosition(melody: Utils.Melody? = null) {
        if (melody == null) {
            chooseItemPosition = -1
        }
        chooseItemPosition = items.indexOf(melody)
    }

}
