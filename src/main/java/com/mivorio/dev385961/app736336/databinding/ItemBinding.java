/*
 * Connects the item layout's views to Java fields and to the holder variable. The constructor lets
 * mapBindings walk the inflated tree once, placing the tagged root at index 0 and each view with
 * an id at the index sViewsWithIds gives it. It then copies that array into final fields, tags the
 * root and marks itself dirty. setVariable stores the holder, executeBindings only clears the
 * dirty flags, and inflate and bind are the two ways to get an instance.
 */
package com.mivorio.dev385961.app736336.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev385961.app736336.BindingViewHolder;
import com.mivorio.dev385961.app736336.R;

/**
 * The binding of res/layout/item.xml, as the data binding compiler writes it: one field per view
 * with an id. The layout declares one variable, the holder (id 49); no view is bound to an
 * expression, so there is nothing to execute.
 */
public class ItemBinding extends ViewDataBinding {

    /**
     * The one variable id setVariable accepts; any other id is refused by returning false.
     */
    private static final int HOLDER = 49;

    private static final SparseIntArray sViewsWithIds;
    static {
        // The root is found by its tag "layout/item_0" and takes index 0.
        sViewsWithIds = new SparseIntArray();
        // Each index is the slot of the bindings array that the constructor reads for that view;
        // with the root at 0, the array needs 5 slots.
        sViewsWithIds.put(R.id.iconView, 1);
        sViewsWithIds.put(R.id.headerView, 2);
        sViewsWithIds.put(R.id.footerView, 3);
        sViewsWithIds.put(R.id.closeButton, 4);
    }

    public final LinearLayout actionView;
    public final ImageView iconView;
    public final TextView headerView;
    public final TextView footerView;
    public final View closeButton;

    private BindingViewHolder mHolder;
    /**
     * -1 sets every bit, so hasPendingBindings is true from construction until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1;

    public ItemBinding(DataBindingComponent bindingComponent, View root) {
        // 0: no observable objects are watched, which is why onFieldChange never asks for a
        // rebind.
        super(bindingComponent, root, 0);
        // null: the layout contributes no included bindings.
        Object[] bindings = mapBindings(bindingComponent, root, 5, null, sViewsWithIds);
        this.actionView = (LinearLayout) bindings[0];
        this.iconView = (ImageView) bindings[1];
        this.headerView = (TextView) bindings[2];
        this.footerView = (TextView) bindings[3];
        this.closeButton = (View) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value keeps hasPendingBindings true until executeBindings resets the
            // flags.
            mDirtyFlags = 2;
        }
        // Asks ViewDataBinding to run the pending bindings on a later frame rather than
        // immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == HOLDER) {
            // A value of any other type throws ClassCastException. The flags are left alone, since
            // no bound view reads the holder.
            mHolder = (BindingViewHolder) variable;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so no field change ever marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Guarded by the same lock that invalidateAll and hasPendingBindings use.
            mDirtyFlags = 0;
        }
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Goes through DataBindingUtil so that the inflated root gets this binding attached;
        // attachToRoot follows LayoutInflater's rule for root.
        return DataBindingUtil.inflate(inflater, R.layout.item, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static ItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from item.xml carries this tag; any other view fails at once, with
        // its actual tag in the message.
        if (!"layout/item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemBinding(bindingComponent, view);
    }
}
