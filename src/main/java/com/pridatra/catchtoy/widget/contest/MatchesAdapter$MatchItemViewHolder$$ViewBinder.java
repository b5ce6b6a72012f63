/*
 * Wires the view fields of a match card holder to the views of its inflated layout, and releases
 * them again. bind looks up each required view by id in the source and casts it to the field's
 * type, and unbind sets each of those fourteen fields back to null, so the two methods must always
 * cover the same fields.
 */
package com.pridatra.catchtoy.widget.contest;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

/**
 * ButterKnife.bind(this, itemView) in the holder's constructor finds this class by name: the
 * holder's binary name plus the $$ViewBinder suffix. If the holder class is renamed or moved, this
 * class must be renamed or moved with it.
 */
public class MatchesAdapter$MatchItemViewHolder$$ViewBinder<T extends MatchesAdapter.MatchItemViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when an id is missing from the source, and castView throws when the
     * view has a different type. The quoted field text goes into those error messages, so a layout
     * that lacks one of these ids fails at bind time instead of with a null later.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.statusTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.status_title, "field 'statusTitle'"), R.id.status_title, "field 'statusTitle'");
        target.countInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.count_info, "field 'countInfo'"), R.id.count_info, "field 'countInfo'");
        target.firstPrize = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.first, "field 'firstPrize'"), R.id.first, "field 'firstPrize'");
        target.secondPrize = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.second, "field 'secondPrize'"), R.id.second, "field 'secondPrize'");
        target.thirdPrize = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.third, "field 'thirdPrize'"), R.id.third, "field 'thirdPrize'");
        target.fourthPrize = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fourth, "field 'fourthPrize'"), R.id.fourth, "field 'fourthPrize'");
        target.fifthPrize = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fifth, "field 'fifthPrize'"), R.id.fifth, "field 'fifthPrize'");
        target.startTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.start_time, "field 'startTime'"), R.id.start_time, "field 'startTime'");
        target.startDateAndPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.start_date_and_price, "field 'startDateAndPrice'"), R.id.start_date_and_price, "field 'startDateAndPrice'");
        target.actionContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.action_content, "field 'actionContent'"), R.id.action_content, "field 'actionContent'");
        target.checkInInfo = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.check_in_info, "field 'checkInInfo'"), R.id.check_in_info, "field 'checkInInfo'");
        target.bgPart = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.match_bg_part, "field 'bgPart'"), R.id.match_bg_part, "field 'bgPart'");
        target.prizeTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.prize_title, "field 'prizeTitle'"), R.id.prize_title, "field 'prizeTitle'");
        // itemLayout is the view that onBindViewHolder tags with the row position and gives the
        // card's click listener.
        target.itemLayout= (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.item_layout, "field 'itemLayout'"), R.id.item_layout, "field 'itemLayout'");
    }

    /**
     * Nulls every field that bind set, so the holder no longer refers to the views; a field added
     * to bind but not here would keep its view.
     */
    @Override
    public void unbind(T target) {
        target.statusTitle = null;
        target.countInfo = null;
        target.firstPrize = null;
        target.secondPrize = null;
        target.thirdPrize = null;
        target.fourthPrize = null;
        target.fifthPrize = null;
        target.startTime = null;
        target.startDateAndPrice = null;
        target.actionContent = null;
        target.checkInInfo = null;
        target.bgPart = null;
        target.prizeTitle = null;
        target.itemLayout = null;
    }
}
