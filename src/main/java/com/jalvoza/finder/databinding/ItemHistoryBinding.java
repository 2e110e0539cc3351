// View binding of res/layout/item_history.xml, written as the view binding generator writes it.
package com.jalvoza.finder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalvoza.finder.R;

/**
 * One history row: the root and five child views, each found once by id.
 */
public final class ItemHistoryBinding {
  private final LinearLayout rootView;

  public final TextView confidenceText;

  public final TextView dateText;

  public final ImageButton deleteButton;

  public final TextView labelText;

  public final ImageView thumbnail;

  private ItemHistoryBinding(LinearLayout rootView, TextView confidenceText, TextView dateText,
      ImageButton deleteButton, TextView labelText, ImageView thumbnail) {
    this.rootView = rootView;
    this.confidenceText = confidenceText;
    this.dateText = dateText;
    this.deleteButton = deleteButton;
    this.labelText = labelText;
    this.thumbnail = thumbnail;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent so the row's XML layout params apply, but leaves the row detached; a
    // RecyclerView row must stay detached because the list adds it itself.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemHistoryBinding bind(View rootView) {
    // Same rule as for the screen binding: the root must be a LinearLayout, and a missing id
    // leaves its field null.
    return new ItemHistoryBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.confidenceText), rootView.findViewById(R.id.dateText),
        rootView.findViewById(R.id.deleteButton), rootView.findViewById(R.id.labelText),
        rootView.findViewById(R.id.thumbnail));
  }
}
