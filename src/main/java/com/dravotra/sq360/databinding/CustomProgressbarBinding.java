/*
 * Binds the custom_progressbar overlay: a RelativeLayout root, an image, a text and three pairs of
 * gray and white point images. The layout has no variables and no observed fields.
 * ActivityHomeBinding holds it as progressLayout and, in its own invalidateAll, hasPendingBindings
 * and executeBindings, calls the matching method here. A single dirty bit, 0x1, records that a
 * pass is owed, and a pass only clears it.
 */
package com.dravotra.sq360.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravotra.sq360.R;

public class CustomProgressbarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are no includes. The root is slot 0 and the eight views found by id fill slots 1
        // to 8, making 9 slots passed to mapBindings.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressbar_img, 1);
        sViewsWithIds.put(R.id.progressbar_text, 2);
        sViewsWithIds.put(R.id.gray_point1, 3);
        sViewsWithIds.put(R.id.white_point1, 4);
        sViewsWithIds.put(R.id.gray_point2, 5);
        sViewsWithIds.put(R.id.white_point2, 6);
        sViewsWithIds.put(R.id.gray_point3, 7);
        sViewsWithIds.put(R.id.white_point3, 8);
    }

    // views
    public final ImageView grayPoint1;
    public final ImageView grayPoint2;
    public final ImageView grayPoint3;
    public final RelativeLayout progressbar;
    public final ImageView progressbarImg;
    public final TextView progressbarText;
    public final ImageView whitePoint1;
    public final ImageView whitePoint2;
    public final ImageView whitePoint3;

    public CustomProgressbarBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, which is why onFieldChange never has a case to handle and always
        // returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.grayPoint1 = (ImageView) bindings[3];
        this.grayPoint2 = (ImageView) bindings[5];
        this.grayPoint3 = (ImageView) bindings[7];
        this.progressbar = (RelativeLayout) bindings[0];
        // Only the root was located by tag, so only its tag is cleared. The other views are found
        // by id and keep their tags.
        this.progressbar.setTag(null);
        this.progressbarImg = (ImageView) bindings[1];
        this.progressbarText = (TextView) bindings[2];
        this.whitePoint1 = (ImageView) bindings[4];
        this.whitePoint2 = (ImageView) bindings[6];
        this.whitePoint3 = (ImageView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class uses. hasPendingBindings stays true until
                // executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No variables are declared, so every call returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears the flags under the lock and updates no views, because no view in this layout
        // depends on bound data.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Overloads with a parent ViewGroup go through DataBindingUtil. Those without one inflate a
     * detached view and then call bind.
     */
    public static CustomProgressbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CustomProgressbarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CustomProgressbarBinding)DataBindingUtil.<CustomProgressbarBinding>inflate(inflater, R.layout.custom_progressbar, root, attachToRoot, bindingComponent);
    }
    public static CustomProgressbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CustomProgressbarBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.custom_progressbar, null, false), bindingComponent);
    }
    public static CustomProgressbarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CustomProgressbarBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view's tag must be exactly this marker. Any other tag, including null, causes a
        // RuntimeException that reports the tag found.
        if (!"layout/custom_progressbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomProgressbarBinding(bindingComponent, view);
    }
}
