/*
 * Backs a RecyclerView of device rows. initData replaces the adapter's own list and redraws it.
 * onBindViewHolder fills each row's detail text, a date cut from its time, and the delete button's
 * visibility. Each holder's delete button reports back through the onDeleteClicked callback,
 * passing that row's device id and recording the tapped position in selectedPosition.
 */
package com.selvedex.vpn.pro.ui.fragments.devices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.model.DeviceItem;
import com.selvedex.vpn.pro.databinding.ItemViewDevicesBinding;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    /**
     * Set by the owner; when it is null, a delete tap still updates selectedPosition but reports
     * nothing.
     */
    private Function1<? super String, Unit> onDeleteClicked;
    /**
     * Holds -1 until a delete button is tapped or the setter changes it.
     */
    private int selectedPosition = -1;
    private List<DeviceItem> deviceDataList = new ArrayList();

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private ItemViewDevicesBinding binding;

        public ViewHolder(ItemViewDevicesBinding binding) {
            super(binding.rootLayout);
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            // The listener is bound once per holder, and the row is looked up from the holder's
            // position at tap time, so a recycled holder acts on the row it currently shows.
            this.binding.deleteButton.setOnClickListener(view -> onDeleteButtonClicked(DevicesAdapter.this, this, view));
        }

        private static final void handleDeleteClick(DevicesAdapter devicesAdapter, ViewHolder viewHolder, View view) {
            Intrinsics.checkNotNullParameter(devicesAdapter, "this$0");
            Intrinsics.checkNotNullParameter(viewHolder, "this$1");
            Function1<String, Unit> onDeleteClicked = devicesAdapter.getOnDeleteClicked();
            if (onDeleteClicked != null) {
                String deviceId = devicesAdapter.deviceDataList.get(viewHolder.getPosition()).getDeviceId();
                // A null device id is sent as an empty string, so the callback always receives a
                // non-null value.
                if (deviceId == null) {
                    deviceId = "";
                }
                onDeleteClicked.invoke(deviceId);
            }
            // Runs whether or not a callback is set.
            devicesAdapter.selectedPosition = viewHolder.getAdapterPosition();
        }

        // Called by the delete button's click listener.
        public static void onDeleteButtonClicked(DevicesAdapter devicesAdapter, ViewHolder viewHolder, View view) {
            handleDeleteClick(devicesAdapter, viewHolder, view);
        }

        public final ItemViewDevicesBinding getBinding() {
            return this.binding;
        }

        public final void setBinding(ItemViewDevicesBinding binding) {
            Intrinsics.checkNotNullParameter(binding, "<set-?>");
            this.binding = binding;
        }
    }

    @Override
    public int getItemCount() {
        return this.deviceDataList.size();
    }

    public final Function1<String, Unit> getOnDeleteClicked() {
        return (Function1<String, Unit>) this.onDeleteClicked;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void initData(List<DeviceItem> passedData) {
        Intrinsics.checkNotNullParameter(passedData, "passedData");
        // The caller's items are copied into the adapter's own list, so later changes to
        // passedData don't reach the adapter; an empty list empties the view.
        this.deviceDataList.clear();
        this.deviceDataList.addAll(passedData);
        // Every row is rebound because no finer-grained change is reported.
        notifyDataSetChanged();
    }

    public final void setOnDeleteClicked(Function1<? super String, Unit> onDeleteClicked) {
        this.onDeleteClicked = onDeleteClicked;
    }

    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.getBinding().deviceDetailText.setText(this.deviceDataList.get(position).getDeviceDetail());
        ItemViewDevicesBinding binding = holder.getBinding();
        String time = this.deviceDataList.get(position).getTime();
        String date;
        // Keeps the text before the first space: a time "D T" shows as "D", a time without spaces
        // shows whole, and a null time shows empty. split with limit 0 always returns at least one
        // element, so get(0) cannot fail.
        if (time == null || (date = StringsKt.split(time, new String[]{" "}, false, 0).get(0)) == null) {
            date = "";
        }
        binding.timeText.setText(date);
        // The current device cannot be deleted, so its delete button is hidden.
        if (this.deviceDataList.get(position).getCurrent() == 1) {
            binding.deleteButton.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because holders are reused across rows and would
            // otherwise keep a hidden button.
            binding.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemViewDevicesBinding itemBinding = ItemViewDevicesBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(...)");
        return new ViewHolder(itemBinding);
    }
}
