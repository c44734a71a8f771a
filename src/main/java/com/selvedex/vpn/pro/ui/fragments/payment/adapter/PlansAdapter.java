/*
 * Lists purchasable packages as RecyclerView rows with alternating backgrounds, a recommend badge,
 * a price, a device count and a selection icon. A row click stores its position in
 * lastSelectedItem, reports the package and position to onItemClick, then rebinds all rows.
 * Binding the selected row records its price in lastSelectedItemPrice. The selection starts at 0,
 * so the first plan shows as selected until another one is clicked.
 */
package com.selvedex.vpn.pro.ui.fragments.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.model.packages.Package;
import com.selvedex.vpn.pro.R;
import com.selvedex.vpn.pro.databinding.ItemViewPaymentBinding;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class PlansAdapter
extends RecyclerView.Adapter<PlansAdapter.ViewHolder> {
    /**
     * Set by handleItemClick or setLastSelectedItem; onBindViewHolder compares each position
     * against it to choose the icon.
     */
    private int lastSelectedItem;
    /**
     * Starts as an empty string and is written only in onBindViewHolder, so it lags a selection
     * change until the selected row is bound again.
     */
    private String lastSelectedItemPrice = "";
    private List<Package> planDataList = new ArrayList();
    /**
     * This callback is optional and may be null, in which case clicks still change the selection.
     */
    private Function2<? super Package, ? super Integer, Unit> onItemClick;

    @Override
    public int getItemCount() {
        return planDataList.size();
    }

    public final int getLastSelectedItem() {
        return lastSelectedItem;
    }

    public final String getLastSelectedItemPrice() {
        return lastSelectedItemPrice;
    }

    public final Function2<Package, Integer, Unit> getOnItemClick() {
        return (Function2<Package, Integer, Unit>) onItemClick;
    }

    public final void initData(List<Package> passedData) {
        Intrinsics.checkNotNullParameter(passedData, "passedData");
        planDataList.clear();
        planDataList.addAll(passedData);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Even positions get blue_10 and odd positions get white_smoke, so rows 0, 2 and 4
        // alternate with rows 1, 3 and 5.
        if (position % 2 == 0) {
            holder.getBinding().container.setBackgroundDrawable(holder.getBinding().rootView.getContext().getDrawable(R.color.blue_10));
        } else {
            holder.getBinding().container.setBackgroundDrawable(holder.getBinding().rootView.getContext().getDrawable(R.color.white_smoke));
        }
        // The badge shows only on a plan whose recommend is "1"; a recycled row hides it again.
        if (Intrinsics.areEqual(planDataList.get(position).getRecommend(), "1")) {
            holder.getBinding().recommendBadge.setVisibility(View.VISIBLE);
        } else {
            holder.getBinding().recommendBadge.setVisibility(View.GONE);
        }
        holder.getBinding().title.setText(planDataList.get(position).getTitle());
        // Both arguments are string literals and the first contains "pro", so every row takes the
        // "$ " branch.
        if (StringsKt.contains("com.selvedex.vpn.pro", "pro", false)) {
            holder.getBinding().price.setText("$ " + planDataList.get(position).getPrice());
        } else {
            holder.getBinding().price.setText(String.valueOf(planDataList.get(position).getPrice()));
        }
        // With a device count of 5, the text reads " / 5 " followed by the localized Devices
        // string.
        holder.getBinding().deviceCount.setText(" / " + planDataList.get(position).getDeviceNum() + " " + holder.getBinding().rootView.getContext().getString(R.string.Devices));
        // The rebind after a click, through notifyDataSetChanged, is what moves the selected icon
        // and refreshes lastSelectedItemPrice.
        if (lastSelectedItem == position) {
            lastSelectedItemPrice = planDataList.get(position).getPrice();
            holder.getBinding().selectionIcon.setImageDrawable(holder.getBinding().selectionIcon.getContext().getDrawable(R.drawable.selected_plan));
        } else {
            holder.getBinding().selectionIcon.setImageDrawable(holder.getBinding().selectionIcon.getContext().getDrawable(R.drawable.select_plan_off));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds the row itself.
        ItemViewPaymentBinding itemViewPaymentBinding = ItemViewPaymentBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(itemViewPaymentBinding, "inflate(...)");
        return new ViewHolder(itemViewPaymentBinding);
    }

    public final void setLastSelectedItem(int position) {
        lastSelectedItem = position;
    }

    public final void setLastSelectedItemPrice(String string) {
        Intrinsics.checkNotNullParameter(string, "<set-?>");
        lastSelectedItemPrice = string;
    }

    public final void setOnItemClick(Function2<? super Package, ? super Integer, Unit> function2) {
        onItemClick = function2;
    }

    public final class ViewHolder
    extends RecyclerView.ViewHolder {
        private ItemViewPaymentBinding binding;

        public ViewHolder(ItemViewPaymentBinding binding) {
            super(binding.rootView);
            Intrinsics.checkNotNullParameter(binding, "binding");
            View root = binding.rootView;
            this.binding = binding;
            // The adapter comes before the holder here, unlike in DevicesVPAdapter.
            root.setOnClickListener(v -> onItemViewClick(PlansAdapter.this, this, v));
        }

        // Marks the clicked plan as selected and reports it to the listener
        private static final void handleItemClick(PlansAdapter plansAdapter, ViewHolder viewHolder, View view) {
            // The selection is stored before the callback runs, so the callback sees the new value
            // from getLastSelectedItem, and the rebind that follows records the new price.
            // Example: clicking row 2 sets lastSelectedItem to 2, invokes the callback with
            // package 2 and position 2, then redraws so that row 2 shows selected_plan.
            Intrinsics.checkNotNullParameter(plansAdapter, "this$0");
            Intrinsics.checkNotNullParameter(viewHolder, "this$1");
            plansAdapter.setLastSelectedItem(viewHolder.getAdapterPosition());
            Function2<Package, Integer, Unit> function2 = plansAdapter.getOnItemClick();
            if (function2 != null) {
                function2.invoke(plansAdapter.planDataList.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
            }
            plansAdapter.notifyDataSetChanged();
        }

        public static void onItemViewClick(PlansAdapter plansAdapter, ViewHolder viewHolder, View view) {
            // Static entry point used by the row's click lambda; it only forwards to the private
            // handler.
            ViewHolder.handleItemClick(plansAdapter, viewHolder, view);
        }

        public final ItemViewPaymentBinding getBinding() {
            return binding;
        }

        public final void setBinding(ItemViewPaymentBinding itemViewPaymentBinding) {
            Intrinsics.checkNotNullParameter(itemViewPaymentBinding, "<set-?>");
            binding = itemViewPaymentBinding;
        }
    }
}
