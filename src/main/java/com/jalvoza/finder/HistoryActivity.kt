/*
 * Shows the saved detection records in a list, fed by a database flow, and lets the user delete
 * one record or, after confirming, all of them. The adapter's delete callback and the clear-all
 * dialog both run DAO calls on the IO dispatcher. They never touch the adapter themselves; the
 * list, the empty message and the button state change only when the flow emits. The adapter must
 * exist before collection starts.
 */
package com.jalvoza.finder

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalvoza.finder.data.AppDatabase
import com.jalvoza.finder.databinding.ActivityHistoryBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HistoryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityHistoryBinding
    private lateinit var adapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.apply {
            title = "Detection History"
            setDisplayHomeAsUpEnabled(true)
        }

        // Order matters: observeHistory's collector uses the lateinit adapter, so
        // setupRecyclerView has to run first.
        setupRecyclerView()
        setupButtons()
        observeHistory()
    }

    private fun setupRecyclerView() {
        adapter = HistoryAdapter(
            onDelete = { entity ->
                lifecycleScope.launch(Dispatchers.IO) {
                    // Runs on Dispatchers.IO so the database write stays off the main thread; the
                    // visible list changes only through the flow collected in observeHistory.
                    AppDatabase.getDatabase(applicationContext).detectionDao().delete(entity)
                }
            }
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    private fun setupButtons() {
        binding.clearAllButton.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Clear History")
                .setMessage("Delete all detection records?")
                .setPositiveButton("Clear All") { _, _ ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        AppDatabase.getDatabase(applicationContext).detectionDao().deleteAll()
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    private fun observeHistory() {
        // lifecycleScope defaults to the main dispatcher, so the collector can touch views
        // directly; collection ends when the activity is destroyed.
        lifecycleScope.launch {
            AppDatabase.getDatabase(applicationContext).detectionDao().getAllFlow()
                .collectLatest { detections ->
                    adapter.submitList(detections)
                    binding.emptyMessage.visibility =
                        if (detections.isEmpty()) View.VISIBLE else View.GONE
                    // Disables the button when there is nothing to clear, so the dialog can't be
                    // opened on an empty list.
                    binding.clearAllButton.isEnabled = detections.isNotEmpty()
                }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow enabled in onCreate just closes this screen.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
