package android.databinding;

import android.view.View;

import com.dravotra.sq360.BR;
import com.dravotra.sq360.R;
import com.dravotra.sq360.databinding.ActivityHomeBinding;
import com.dravotra.sq360.databinding.CustomProgressbarBinding;
import com.dravotra.sq360.databinding.ItemHomeTopGridBinding;
import com.dravotra.sq360.databinding.ItemHomeTopNumberBinding;

/**
 * Maps the app's bound layouts to their binding classes. DataBindingUtil creates one and asks it
 * for bindings by layout id or by a root view's "layout/<name>_0" tag.
 */
public class DataBinderMapper {

    /**
     * 14 or more makes ViewDataBinding keep each binding under R.id.dataBinding, leaving the plain
     * view tag free.
     */
    public static final int TARGET_MIN_SDK = 15;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_home:
                return ActivityHomeBinding.bind(view, bindingComponent);
            case R.layout.custom_progressbar:
                return CustomProgressbarBinding.bind(view, bindingComponent);
            case R.layout.item_home_top_grid:
                return ItemHomeTopGridBinding.bind(view, bindingComponent);
            case R.layout.item_home_top_number:
                return ItemHomeTopNumberBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * No bound layout has a merge root, so there is never a binding over several views.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_home_0":
                return R.layout.activity_home;
            case "layout/custom_progressbar_0":
                return R.layout.custom_progressbar;
            case "layout/item_home_top_grid_0":
                return R.layout.item_home_top_grid;
            case "layout/item_home_top_number_0":
                return R.layout.item_home_top_number;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        return id == BR._all ? "_all" : null;
    }
}
