/*
 * Lists toys as selectable rows, each with a checkbox, a machine-number label, the toy's name and
 * an image loaded with Glide. Selection state lives in each MailToyBean's selected flag. Tapping a
 * row flips it and selectAll sets every toy at once. Either path redraws the affected rows and
 * hands the whole list to the SelectionListener so the caller can recount. Data arrives through
 * addToys, which appends and announces only the inserted range; clearToys swaps in a new empty
 * list.
 */
package com.pridatra.catchtoy.widget;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.MailToyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MailToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MailToyBean> mailToys = new ArrayList<>();
    private SelectionListener listener;
    private SparseBooleanArray selectedItems;

    public MailToyAdapter(SelectionListener selectionListener) {
        listener = selectionListener;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_toy, parent, false);
        return new MailToyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Resources resources = AppContext.getInstance().getResources();

        final MailToyBean toy = mailToys.get(position);

        final MailToyViewHolder viewHolder = (MailToyViewHolder) holder;

        // The checkbox is reset from the bean on each bind so a recycled row does not keep another
        // toy's tick. Making it unclickable leaves the row layout as the only place that toggles
        // selection.
        if (toy.getSelected()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        viewHolder.checkBox.setClickable(false);
        // machine_number is a format pattern that receives the toy id, formatted with the device
        // locale.
        viewHolder.idText.setText(String.format(Locale.getDefault(), resources.getString(R.string.machine_number), toy.getId()));
        viewHolder.nameText.setText(toy.getGoodsName());
        Glide.with(AppContext.getInstance().getApplicationContext())
                .load(toy.getGoodsImage())
                .into(viewHolder.toyIcon);

        // Flips the bean and the checkbox together, and notifyItemChanged then rebinds the row
        // from the bean. The listener receives the full list rather than only the changed toy.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toy.getSelected()) {
                    viewHolder.checkBox.setChecked(false);
                    toy.setSelected(false);
                } else {
                    viewHolder.checkBox.setChecked(true);
                    toy.setSelected(true);
                }
                notifyItemChanged(position);
                listener.onSelectionChanged(mailToys);
            }
        });
    }

    /**
     * With five toys, selectAll(true) marks all five, rebinds every row and reports to the
     * listener once rather than five times.
     */
    public void selectAll(boolean selected) {
        if (selected) {
            for (MailToyBean toy : mailToys) {
                toy.setSelected(true);
            }
        } else {
            for (MailToyBean toy : mailToys) {
                toy.setSelected(false);
            }
        }
        notifyDataSetChanged();
        listener.onSelectionChanged(mailToys);
    }


    @Override
    public int getItemCount() {
        return (mailToys == null) ? 0 : mailToys.size();
    }

    /**
     * Appends after the current rows. With 10 rows shown and 4 new toys, RecyclerView is told that
     * positions 10 to 13 were inserted.
     */
    public void addToys(List<MailToyBean> toys) {
        int originCount = mailToys.size();
        mailToys.addAll(toys);
        notifyItemRangeInserted(originCount, toys.size());
    }

    public List<MailToyBean> getMailToys() {
        return mailToys;
    }

    /**
     * Replaces the list instead of clearing it, so a list obtained earlier from getMailToys keeps
     * its old contents.
     */
    public void clearToys() {
        if (mailToys != null) {
            mailToys = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    static class MailToyViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        CircleImageView toyIcon;
        TextView nameText, idText;
        TextView countText;
        RelativeLayout layout;

        public MailToyViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            toyIcon = (CircleImageView) itemView.findViewById(R.id.toy_icon);
            nameText = (TextView) itemView.findViewById(R.id.toy_name);
            idText = (TextView) itemView.findViewById(R.id.toy_id);
            countText = (TextView) itemView.findViewById(R.id.count);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        }
    }

    /**
     * Called after each row tap and after selectAll, each time with the adapter's own list.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<MailToyBean> mailToys);
    }
}
