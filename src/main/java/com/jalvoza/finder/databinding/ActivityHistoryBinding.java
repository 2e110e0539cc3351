// View binding of res/layout/activity_history.xml, written as the view binding generator writes it.
package com.jalvoza.finder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jalvoza.finder.R;

/**
 * Holds the history screen's root and three child views, each looked up once by id.
 */
public final class ActivityHistoryBinding {
  private final LinearLayout rootView;

  public final Button clearAllButton;

  public final TextView emptyMessage;

  public final RecyclerView recyclerView;

  private ActivityHistoryBinding(LinearLayout rootView, Button clearAllButton,
      TextView emptyMessage, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.clearAllButton = clearAllButton;
    this.emptyMessage = emptyMessage;
    this.recyclerView = recyclerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityHistoryBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the layout params of the XML root are not applied until the view
    // is attached.
    return bind(inflater.inflate(R.layout.activity_history, null, false));
  }

  public static ActivityHistoryBinding bind(View rootView) {
    // The cast fails if the layout root is not a LinearLayout. A missing id leaves that field null
    // instead of throwing.
    return new ActivityHistoryBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.clearAllButton), rootView.findViewById(R.id.emptyMessage),
        rootView.findViewById(R.id.recyclerView));
  }
}
