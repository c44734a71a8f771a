package com.selvedex.vpn.pro.ui.fragments.home.fragments.servers

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 100 px of bottom space under the last row, so it is not covered at the end of the list (the
 * same as ServersFragment.MemberItemDecoration, for lists outside the servers screen).
 */
class MemberItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildViewHolder(view)?.adapterPosition ?: -1
        if (position == parent.adapter!!.itemCount - 1) {
            outRect.bottom = 100
        }
    }
}
