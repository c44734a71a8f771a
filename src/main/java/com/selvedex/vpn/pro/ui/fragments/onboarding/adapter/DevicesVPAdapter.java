/*
 * Shows onboarding items as RecyclerView rows of title and subtitle and tracks a single selected
 * row. initData replaces the list contents and redraws. A row click toggles selectedPosition and
 * reports the new position to the onItemClicked callback before storing it. The selection starts
 * at -1, which stands for no row selected.
 */
package com.selvedex.vpn.pro.ui.fragments.onboarding.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selvedex.vpn.pro.databinding.ItemCampaignLayoutBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.IndexedClickListener;
import unnamed.KotlinFunction2;
import unnamed.KotlinIntrinsics;
import unnamed.KotlinUnit;

public final class DevicesVPAdapter
extends RecyclerView.Adapter<DevicesVPAdapter.ViewHolder> {
    private int selectedPosition;
    /**
     * The adapter owns this list: initData copies into it, so later changes to the caller's list
     * are not seen here.
     */
    private List<OnboardVPData> monetDataList = new ArrayList();
    /**
     * This callback is optional and may be null; the click handler passes 0 as its first argument
     * and the new selected position, or -1, as its second.
     */
    private KotlinFunction2<? super Integer, ? super Integer, KotlinUnit> onItemClicked;

    public DevicesVPAdapter() {
        // handleItemClick also resets the selection to -1 when the already selected row is clicked
        // again.
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return monetDataList.size();
    }

    public final KotlinFunction2<Integer, Integer, KotlinUnit> getOnItemClicked() {
        return (KotlinFunction2<Integer, Integer, KotlinUnit>) onItemClicked;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final void initData(List<OnboardVPData> passedData) {
        KotlinIntrinsics.checkNotNullParameter(passedData, "passedData");
        // Clearing before addAll replaces the contents rather than appending, and
        // notifyDataSetChanged then rebinds every visible row.
        monetDataList.clear();
        monetDataList.addAll(passedData);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KotlinIntrinsics.checkNotNullParameter(holder, "holder");
        // The guard skips positions past the list end, leaving that row's previous text in place.
        if (position < monetDataList.size()) {
            holder.getBinding().subTitle.setText(monetDataList.get(position).getSubTitleText());
            holder.getBinding().title.setText(monetDataList.get(position).getTitleText());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        KotlinIntrinsics.checkNotNullParameter(parent, "parent");
        // The row is inflated against the parent so its layout params fit the list, but it is not
        // attached, because RecyclerView adds rows itself.
        ItemCampaignLayoutBinding itemCampaignLayoutBinding = ItemCampaignLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        KotlinIntrinsics.checkNotNullExpressionValue(itemCampaignLayoutBinding, "inflate(...)");
        return new ViewHolder(itemCampaignLayoutBinding);
    }

    public final void setOnItemClicked(KotlinFunction2<? super Integer, ? super Integer, KotlinUnit> function2) {
        onItemClicked = function2;
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public final class ViewHolder
    extends RecyclerView.ViewHolder {
        private ItemCampaignLayoutBinding binding;

        public ViewHolder(ItemCampaignLayoutBinding binding) {
            super(binding.rootView);
            KotlinIntrinsics.checkNotNullParameter(binding, "binding");
            View root = binding.rootView;
            this.binding = binding;
            // The click listener receives this holder and the outer adapter, the same pair that
            // onItemViewClick takes.
            root.setOnClickListener(new IndexedClickListener(8, this, DevicesVPAdapter.this));
        }

        // Clicking the selected item clears the selection, any other item selects it
        private static final void handleItemClick(ViewHolder viewHolder, DevicesVPAdapter devicesVPAdapter, View view) {
            // Example with the selection at 2: clicking row 2 calls the callback with (0, -1) and
            // clears the selection, while clicking row 3 calls it with (0, 3) and selects 3. The
            // callback runs before setSelectedPosition, so getSelectedPosition read inside it
            // still returns the old value.
            KotlinIntrinsics.checkNotNullParameter(viewHolder, "this$0");
            KotlinIntrinsics.checkNotNullParameter(devicesVPAdapter, "this$1");
            if (viewHolder.getAdapterPosition() == devicesVPAdapter.getSelectedPosition()) {
                KotlinFunction2<Integer, Integer, KotlinUnit> function2 = devicesVPAdapter.getOnItemClicked();
                if (function2 != null) {
                    function2.invoke(0, -1);
                }
                devicesVPAdapter.setSelectedPosition(-1);
                devicesVPAdapter.notifyDataSetChanged();
            } else {
                KotlinFunction2<Integer, Integer, KotlinUnit> function2 = devicesVPAdapter.getOnItemClicked();
                if (function2 != null) {
                    function2.invoke(0, viewHolder.getAdapterPosition());
                }
                devicesVPAdapter.setSelectedPosition(viewHolder.getAdapterPosition());
                devicesVPAdapter.notifyDataSetChanged();
            }
        }

        public static void onItemViewClick(ViewHolder viewHolder, DevicesVPAdapter devicesVPAdapter, View view) {
            // This static entry point forwards to the private handler and keeps the
            // holder-then-adapter argument order.
            ViewHolder.handleItemClick(viewHolder, devicesVPAdapter, view);
        }

        public final ItemCampaignLayoutBinding getBinding() {
            return binding;
        }

        public final void setBinding(ItemCampaignLayoutBinding itemCampaignLayoutBinding) {
            KotlinIntrinsics.checkNotNullParameter(itemCampaignLayoutBinding, "<set-?>");
            binding = itemCampaignLayoutBinding;
        }
    }
}
