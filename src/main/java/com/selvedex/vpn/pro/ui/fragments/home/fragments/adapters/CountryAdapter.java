/*
 * Backs a RecyclerView of servers, one row per NodeItemData, showing the country name and a flag
 * loaded through Coil. For VIP users it also shows a check mark on each row whose country id
 * matches the node stored under SELECTED_NODE. A tap either calls selectNode or invokes
 * showUpdatePopup. selectNode moves the stored selection, keeps the previous one under
 * LAST_SELECTED_NODE, notifies onItemClicked and rebinds every row. Each flag request's Disposable
 * is kept in the ImageView tag and disposed before rebinding and on recycling, so a late load
 * cannot land in a reused view.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.model.NodeItemData;
import com.obrovan.utils.CommonExtensionsKt;
import com.obrovan.utils.GlobalImageLoader;
import com.selvedex.vpn.pro.R;
import com.selvedex.vpn.pro.databinding.ItemViewServerItemBinding;

import java.util.ArrayList;
import java.util.List;

import coil.ImageLoader;
import coil.request.Disposable;
import coil.request.ImageRequest;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    /**
     * Optional callback set by the owner; when it is null, selectNode still stores the choice but
     * reports nothing.
     */
    private Function1<? super NodeItemData, Unit> onItemClicked;
    /**
     * Reset to -1 by every selectNode; binding never reads it, because the check mark comes from
     * the stored SELECTED_NODE instead.
     */
    private int selectedPosition = -1;
    private List<NodeItemData> serverDataList = new ArrayList();
    /**
     * When this is null, a non-VIP tap on any country other than id 0 does nothing.
     */
    private Function0<Unit> showUpdatePopup;

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private ItemViewServerItemBinding binding;

        public ViewHolder(ItemViewServerItemBinding binding) {
            super(binding.rootView);
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
            // The position is resolved at tap time through the holder, so one listener per holder
            // serves whatever row it is currently bound to.
            this.binding.rootView.setOnClickListener(v -> onItemViewClicked(CountryAdapter.this, this, v));
        }

        private static final void handleItemClick(CountryAdapter countryAdapter, ViewHolder viewHolder, View view) {
            Intrinsics.checkNotNullParameter(countryAdapter, "this$0");
            Intrinsics.checkNotNullParameter(viewHolder, "this$1");
            // A tap between a data change and the next layout has no position; it is ignored.
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // VIP users may pick any row; others reach selectNode only for country id 0 and
            // otherwise get the update popup.
            if (CommonExtensionsKt.getBaseApplication().isVip()) {
                int adapterPosition = viewHolder.getAdapterPosition();
                countryAdapter.selectNode(adapterPosition);
            } else if (countryAdapter.serverDataList.get(viewHolder.getAdapterPosition()).getCountryId() == 0) {
                // Non-VIP users may only pick the node with country id 0
                int adapterPosition = viewHolder.getAdapterPosition();
                countryAdapter.selectNode(adapterPosition);
            } else {
                // With no popup callback set, the tap has no effect.
                Function0<Unit> showUpdatePopup = countryAdapter.getShowUpdatePopup();
                if (showUpdatePopup != null) {
                    showUpdatePopup.invoke();
                }
            }
        }

        // Called by the item view's click listener.
        public static void onItemViewClicked(CountryAdapter countryAdapter, ViewHolder viewHolder, View view) {
            handleItemClick(countryAdapter, viewHolder, view);
        }

        public final ItemViewServerItemBinding getBinding() {
            return this.binding;
        }

        public final void setBinding(ItemViewServerItemBinding binding) {
            Intrinsics.checkNotNullParameter(binding, "<set-?>");
            this.binding = binding;
        }
    }

    public final void selectNode(int i) {
        // Read before the overwrite below, so the previous selection moves to LAST_SELECTED_NODE;
        // swapping these two writes would store the new node in both keys.
        NodeItemData nodeItemData = CommonExtensionsKt.getBaseApplication().getSettingsStorage()
                .decodeParcelable("SELECTED_NODE", NodeItemData.class);
        CommonExtensionsKt.getBaseApplication().getSettingsStorage().encode("LAST_SELECTED_NODE", nodeItemData);
        // i must be a valid index into serverDataList; the click handler passes the adapter
        // position only after checking it against NO_POSITION.
        CommonExtensionsKt.getBaseApplication().getSettingsStorage().encode("SELECTED_NODE", this.serverDataList.get(i));
        Function1<? super NodeItemData, Unit> function1 = this.onItemClicked;
        if (function1 != null) {
            function1.invoke(this.serverDataList.get(i));
        }
        this.selectedPosition = -1;
        // A full rebind lets onBindViewHolder redraw every check mark from the new SELECTED_NODE.
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.serverDataList.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow rows rather than nodes.
        return i;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position, never across different rows.
        return i;
    }

    public final Function1<NodeItemData, Unit> getOnItemClicked() {
        return (Function1<NodeItemData, Unit>) this.onItemClicked;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final Function0<Unit> getShowUpdatePopup() {
        return this.showUpdatePopup;
    }

    public final void initData(List<NodeItemData> passedData) {
        Intrinsics.checkNotNullParameter(passedData, "passedData");
        this.serverDataList.clear();
        // Items are copied into the adapter's own list; later changes to passedData don't reach
        // it.
        this.serverDataList.addAll(passedData);
        notifyDataSetChanged();
    }

    private final void loadUrl(ImageView imageView, String url) {
        ImageLoader instance = GlobalImageLoader.INSTANCE.getInstance(imageView.getContext());
        // Blank or empty URLs skip Coil entirely and show the default flag directly.
        if (StringsKt.isBlank(url)) {
            imageView.setImageResource(R.drawable.country_default);
        } else {
            Integer placeholder = R.drawable.country_default;
            ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext());
            builder.data(url);
            builder.target(imageView);
            builder.placeholder(placeholder);
            // The default flag is shown while loading and also when the load fails.
            builder.error(placeholder);
            builder.listener(new FlagLoadListener());
            // The returned Disposable is stored as the view's tag so onBindViewHolder and
            // onViewRecycled can cancel this request later.
            imageView.setTag(instance.enqueue(builder.build()));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder holder, int i) {
        boolean isSelected;
        Intrinsics.checkNotNullParameter(holder, "holder");
        this.serverDataList.size();
        ItemViewServerItemBinding binding = holder.getBinding();
        binding.textView.setText(this.serverDataList.get(i).getCountryName());
        ImageView imageView = binding.firstImage;
        Intrinsics.checkNotNullExpressionValue(imageView, "flagImage");
        Object tag = imageView.getTag();
        // Cancels the request from this view's previous binding so an older flag cannot finish
        // loading over the new one.
        if (tag != null && (tag instanceof Disposable)) {
            ((Disposable) tag).dispose();
        }
        loadUrl(imageView, this.serverDataList.get(i).getCountryIcon());
        // Read from storage on every bind. The check compares country ids, so every row that
        // shares the stored node's country id is marked.
        NodeItemData selectedNode = CommonExtensionsKt.getBaseApplication().getSettingsStorage()
                .decodeParcelable("SELECTED_NODE", NodeItemData.class);
        // Cleared first so a row that lost the selection drops its mark; non-VIP users never get
        // one.
        binding.secondImage.setImageDrawable(null);
        if (CommonExtensionsKt.getBaseApplication().isVip()) {
            if (selectedNode == null || selectedNode.getCountryId() != this.serverDataList.get(i).getCountryId()) {
                isSelected = false;
            } else {
                isSelected = true;
            }
            if (isSelected) {
                binding.secondImage.setImageDrawable(binding.secondImage.getContext().getDrawable(R.drawable.selected_check));
            }
        }
        if (this.serverDataList.get(i).getCountryId() == 0) {
            TextView textView = binding.textView;
            // Country id 0 replaces the name set above with the smart_connect string.
            textView.setText(textView.getContext().getString(R.string.smart_connect));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemViewServerItemBinding inflate = ItemViewServerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new ViewHolder(inflate);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onViewRecycled(ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        super.onViewRecycled(holder);
        // Any failure during cleanup is logged and swallowed, so recycling never throws.
        try {
            ImageView imageView = holder.getBinding().firstImage;
            Object tag = imageView.getTag();
            if (tag != null && (tag instanceof Disposable)) {
                ((Disposable) tag).dispose();
            }
            // Both images are emptied so a reused holder never shows a stale flag or check mark.
            holder.getBinding().firstImage.setImageDrawable(null);
            holder.getBinding().secondImage.setImageDrawable(null);
        } catch (Exception e) {
            Log.e("CountryAdapter", "Error recycling view: " + e.getMessage());
        }
    }

    public final void setOnItemClicked(Function1<? super NodeItemData, Unit> onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public final void setShowUpdatePopup(Function0<Unit> showUpdatePopup) {
        this.showUpdatePopup = showUpdatePopup;
    }
}
