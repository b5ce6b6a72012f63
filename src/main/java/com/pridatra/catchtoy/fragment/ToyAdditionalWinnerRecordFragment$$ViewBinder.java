/*
 * Binds the winner record fragment's RecyclerView field to the view with id record_recycler_view
 * and clears that field on unbind.
 */
package com.pridatra.catchtoy.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class ToyAdditionalWinnerRecordFragment$$ViewBinder<T extends ToyAdditionalWinnerRecordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if record_recycler_view is not in the source, naming the quoted field
    // in its failure.
    view = finder.findRequiredView(source, R.id.record_recycler_view, "field 'mRecordRecyclerView'");
    target.mRecordRecyclerView = finder.castView(view, R.id.record_recycler_view, "field 'mRecordRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecordRecyclerView = null;
  }
}
