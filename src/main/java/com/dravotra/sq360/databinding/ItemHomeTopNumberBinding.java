/*
 * Binds item_home_top_number and exposes its title and value TextViews, which HomeActivity uses
 * for the sales and income figures. bind checks the root's layout tag before construction; the
 * constructor then fills the fields from mapBindings using the id table, marks itself dirty and
 * requests a rebind. With no variables in the layout, setVariable never sets anything and
 * executeBindings does nothing beyond clearing the flags.
 */
package com.dravotra.sq360.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotra.sq360.R;

/**
 * Binding for item_home_top_number, one figure at the top of home: a title and its value, both
 * found by id.
 */
public class ItemHomeTopNumberBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id gets the slot in the mapBindings array where its view lands; slot 0 is reserved
        // for the root.
        sViewsWithIds.put(R.id.number_title, 1);
        sViewsWithIds.put(R.id.number_value, 2);
    }

    // views
    private final LinearLayout mboundView0;
    public final TextView numberTitle;
    public final TextView numberValue;

    public ItemHomeTopNumberBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 3 slots are the root at 0 and the two id views at 1-2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing the root's layout tag lets setRootTag keep the binding under R.id.dataBinding
        // instead, so the plain tag no longer names the layout.
        this.mboundView0.setTag(null);
        this.numberTitle = (TextView) bindings[1];
        this.numberValue = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because nothing in the layout can change on its own.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Starts true, as the flags begin at all ones, and stays true until executeBindings
            // clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // The only id is BR._all, so every call returns false and nothing is stored.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and zeroing the flags under the lock keeps hasPendingBindings in step with a
            // rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ItemHomeTopNumberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHomeTopNumberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemHomeTopNumberBinding)DataBindingUtil.<ItemHomeTopNumberBinding>inflate(inflater, R.layout.item_home_top_number, root, attachToRoot, bindingComponent);
    }
    public static ItemHomeTopNumberBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHomeTopNumberBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_home_top_number, null, false), bindingComponent);
    }
    public static ItemHomeTopNumberBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHomeTopNumberBinding bind(View view, DataBindingComponent bindingComponent) {
        // After one bind the root's tag is null, so binding the same view twice throws here, as
        // does a view inflated from a different layout.
        if (!"layout/item_home_top_number_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemHomeTopNumberBinding(bindingComponent, view);
    }
}
