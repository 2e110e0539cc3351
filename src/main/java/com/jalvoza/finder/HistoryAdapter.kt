/*
 * Draws each DetectionEntity as a row with a thumbnail, a colored label, a confidence percent, a
 * date and a delete button. ListAdapter diffs new lists on a background thread: rows match by id,
 * and a matched row is rebound only when equals reports a change. The delete button hands its
 * row's entity to the callback passed in by the owning screen.
 */
package com.jalvoza.finder

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalvoza.finder.data.DetectionEntity
import com.jalvoza.finder.databinding.ItemHistoryBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryAdapter(
    private val onDelete: (DetectionEntity) -> Unit
) : ListAdapter<DetectionEntity, HistoryAdapter.ViewHolder>(DIFF) {

    inner class ViewHolder(private val binding: ItemHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(entity: DetectionEntity) {
            // Thumbnail
            entity.thumbnailBytes?.let { bytes ->
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                binding.thumbnail.setImageBitmap(bitmap)
            } ?: binding.thumbnail.setImageResource(android.R.drawable.ic_menu_gallery)

            // Label
            when (entity.label) {
                "morel" -> {
                    binding.labelText.text = "Morel"
                    binding.labelText.setTextColor(0xFF8B6914.toInt())
                }
                "false_morel" -> {
                    binding.labelText.text = "False Morel ⚠️"
                    binding.labelText.setTextColor(0xFFCC0000.toInt())
                }
                else -> {
                    // Any other label is shown with its first letter uppercased, so "chanterelle"
                    // becomes "Chanterelle" in neutral gray.
                    binding.labelText.text = entity.label.replaceFirstChar { it.uppercase() }
                    binding.labelText.setTextColor(0xFF333333.toInt())
                }
            }

            // Confidence
            binding.confidenceText.text = "Confidence: ${(entity.confidence * 100).toInt()}%"

            // Date
            binding.dateText.text = DATE_FORMAT.format(Date(entity.timestamp))

            // The listener is reset on every bind, so a recycled holder deletes the entity it
            // currently shows.
            binding.deleteButton.setOnClickListener { onDelete(entity) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemHistoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {
        /**
         * Shared by all rows; the locale is read once, when the companion is first loaded.
         */
        private val DATE_FORMAT = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault())

        private val DIFF = object : DiffUtil.ItemCallback<DetectionEntity>() {
            override fun areItemsTheSame(a: DetectionEntity, b: DetectionEntity) = a.id == b.id
            // Relies on DetectionEntity's equals to decide whether a row with the same id needs
            // rebinding.
            override fun areContentsTheSame(a: DetectionEntity, b: DetectionEntity) = a == b
        }
    }
}
