// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the base row holder of its lists.
package com.cyberlink.beautycircle.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
