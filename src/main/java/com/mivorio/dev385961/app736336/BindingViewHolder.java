/*
 * Holds a data-binding layout for a RecyclerView row. The binding's root view becomes the item
 * view, and the holder registers itself as a variable on the binding so the layout can reach it.
 * Through RequestHolder it also keeps the image request last attached to it, which can be read
 * back or replaced.
 */
package com.mivorio.dev385961.app736336;

import android.databinding.ViewDataBinding;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {

    public Set<ViewObserver> observers = new ArraySet<>();
    public final ViewDataBinding binding;

    /**
     * Null until setRequest is first called; getRequest returns whatever was stored last,
     * including null.
     */
    private Request request;

    public BindingViewHolder(final ViewDataBinding viewDataBinding) {
        super(viewDataBinding.getRoot());
        binding = viewDataBinding;
        // expose this holder to the layout under binding variable id 49
        viewDataBinding.setVariable(49, this);
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(final Request request) {
        this.request = request;
    }
}
