/*
 * Binds the player list and close icon of PlayerShowDialogFragment's layout into its fields
 * through ButterKnife, requiring each id and casting it to the field's type. unbind then nulls
 * both fields so the dialog drops its view references.
 */
package com.pridatra.catchtoy.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class PlayerShowDialogFragment$$ViewBinder<T extends PlayerShowDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_player_list, "field 'recyclePlayerView'");
    target.recyclePlayerView = (RecyclerView) finder.castView(view, R.id.rv_player_list, "field 'recyclePlayerView'");
    view = finder.findRequiredView(source, R.id.dialog_close, "field 'ivClose'");
    target.ivClose = (ImageView) finder.castView(view, R.id.dialog_close, "field 'ivClose'");
  }

  @Override public void unbind(T target) {
    target.recyclePlayerView = null;
    target.ivClose = null;
  }
}
