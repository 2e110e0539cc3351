/*
 * Shows saved locations as a flat RecyclerView list of collapsible groups, each a header row
 * optionally followed by one row per member. submitGroups stores the groups and keeps which roots
 * were expanded, and rebuildDisplayList flattens them into rows that the view-type, create and
 * bind methods read by position. Header and child rows share one adapter-level tap tracker: a
 * single tap on a multi-member header toggles it, and a quick second tap on the same id opens the
 * map.
 */
package com.jalvoza.finder

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvoza.finder.data.LocationEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocationsAdapter(
    private val onDeleteGroup: (List<LocationEntity>) -> Unit,
    private val onDeleteChild: (LocationEntity) -> Unit,
    private val onMapOpen: (LocationEntity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CHILD = 1
    }

    private val groups = mutableListOf<LocationGroup>()
    private val displayItems = mutableListOf<LocationItem>()

    /**
     * Expansion is matched by root id, so a group whose root id is absent from the old list starts
     * collapsed.
     */
    fun submitGroups(newGroups: List<LocationGroup>) {
        // Preserve expansion state
        val expandedRoots = groups.filter { it.isExpanded }.map { it.root.id }.toSet()
        groups.clear()
        groups.addAll(newGroups.map { it.copy(isExpanded = it.root.id in expandedRoots) })
        rebuildDisplayList()
        notifyDataSetChanged()
    }

    /**
     * Each group gives one header, plus one child per member only when expanded with more than one
     * member. For example, an expanded three-member group followed by a single-member group yields
     * 1 + 3 + 1 = 5 rows.
     */
    private fun rebuildDisplayList() {
        displayItems.clear()
        groups.forEach { group ->
            displayItems.add(LocationItem.GroupHeader(group))
            if (group.isExpanded && group.members.size > 1) {
                group.members.forEach { member ->
                    displayItems.add(LocationItem.GroupChild(member))
                }
            }
        }
    }

    /**
     * The header/child split here must match onCreateViewHolder and the casts in onBindViewHolder,
     * or a cast fails.
     */
    override fun getItemViewType(position: Int): Int = when (displayItems[position]) {
        is LocationItem.GroupHeader -> TYPE_HEADER
        is LocationItem.GroupChild -> TYPE_CHILD
    }

    override fun getItemCount(): Int = displayItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type other than TYPE_HEADER gets the child layout.
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.item_location, parent, false))
            else -> ChildViewHolder(inflater.inflate(R.layout.item_location_child, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = displayItems[position]) {
            is LocationItem.GroupHeader -> (holder as HeaderViewHolder).bind(item.group)
            is LocationItem.GroupChild -> (holder as ChildViewHolder).bind(item.entity)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val chevron: TextView = view.findViewById(R.id.chevron)
        private val label: TextView = view.findViewById(R.id.locationLabel)
        private val coords: TextView = view.findViewById(R.id.locationCoords)
        private val date: TextView = view.findViewById(R.id.locationDate)
        private val deleteBtn: ImageButton = view.findViewById(R.id.deleteButton)
        private val thumbnail: ImageView = view.findViewById(R.id.spotThumbnail)

        fun bind(group: LocationGroup) {
            val count = group.members.size
            // Only multi-member groups show a count suffix, e.g. "Home (3 spots)".
            label.text = if (count > 1) "${group.root.label} ($count spots)" else group.root.label

            // String.format without a locale uses the default one, so the decimal separator
            // follows the device.
            coords.text = String.format("%.5f, %.5f", group.root.latitude, group.root.longitude)
            date.text = dateFormat.format(Date(group.root.timestamp))

            // Photo thumbnail
            val photo = group.root.photoBytes
            // Holders are reused, so the no-photo branch clears the bitmap and hides the view;
            // otherwise a recycled row would keep an earlier photo.
            if (photo != null) {
                // The photo is decoded on the main thread each time the row is bound.
                val bmp = BitmapFactory.decodeByteArray(photo, 0, photo.size)
                thumbnail.setImageBitmap(bmp)
                thumbnail.visibility = View.VISIBLE
            } else {
                thumbnail.setImageBitmap(null)
                thumbnail.visibility = View.GONE
            }

            if (count > 1) {
                chevron.visibility = View.VISIBLE
                chevron.text = if (group.isExpanded) "▼" else "▶"
            } else {
                chevron.visibility = View.GONE
            }

            itemView.setOnClickListener {
                val now = System.currentTimeMillis()
                // A second tap on the same id less than DOUBLE_TAP_MS after the first opens the
                // map; taps at 1000 and 1200 ms differ by 200, which qualifies.
                if (lastTappedId == group.root.id && now - lastTapTime < DOUBLE_TAP_MS) {
                    onMapOpen(group.root)
                    // Resetting to the sentinel makes a third quick tap count as a new first tap.
                    lastTappedId = Long.MIN_VALUE
                } else {
                    lastTappedId = group.root.id
                    lastTapTime = now
                    // For a multi-member group, the first tap of a double tap also toggles
                    // expansion before the map opens.
                    if (count > 1) {
                        group.isExpanded = !group.isExpanded
                        rebuildDisplayList()
                        notifyDataSetChanged()
                    }
                }
            }

            deleteBtn.setOnClickListener {
                // Delete removes the whole group by handing every member to the callback.
                onDeleteGroup(group.members)
            }
        }
    }

    inner class ChildViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val coords: TextView = view.findViewById(R.id.childCoords)
        private val date: TextView = view.findViewById(R.id.childDate)
        private val deleteBtn: ImageButton = view.findViewById(R.id.childDeleteButton)

        fun bind(entity: LocationEntity) {
            coords.text = String.format("%.5f, %.5f", entity.latitude, entity.longitude)
            date.text = dateFormat.format(Date(entity.timestamp))

            itemView.setOnClickListener {
                val now = System.currentTimeMillis()
                if (lastTappedId == entity.id && now - lastTapTime < DOUBLE_TAP_MS) {
                    onMapOpen(entity)
                    lastTappedId = Long.MIN_VALUE
                } else {
                    lastTappedId = entity.id
                    lastTapTime = now
                }
            }

            deleteBtn.setOnClickListener {
                onDeleteChild(entity)
            }
        }
    }

    /**
     * Long.MIN_VALUE serves as the no-previous-tap marker, so a tracker shared by header and child
     * rows compares ids across both.
     */
    private var lastTappedId: Long = Long.MIN_VALUE
    private var lastTapTime: Long = 0L
    private val DOUBLE_TAP_MS = 350L

    /**
     * One formatter serves all rows: abbreviated month, day and year, two spaces, then 12-hour
     * time with AM/PM in the default locale.
     */
    private val dateFormat = SimpleDateFormat("MMM d, yyyy  h:mm a", Locale.getDefault())
}
