/*
 * Binds the images fragment's RecyclerView field to the view with id image_recycler_view inside
 * the given source, and clears that field again on unbind so the fragment stops holding the view.
 */
package com.pridatra.catchtoy.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class ToyAdditionalImagesFragment$$ViewBinder<T extends ToyAdditionalImagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.image_recycler_view, "field 'mImageRecyclerView'");
    target.mImageRecyclerView = finder.castView(view, R.id.image_recycler_view, "field 'mImageRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mImageRecyclerView = null;
  }
}
