package android.databinding;

import android.view.View;

import com.mivorio.dev385961.app736336.R;
import com.mivorio.dev385961.app736336.databinding.ItemBinding;

/**
 * What the data binding compiler generates for the runtime: it maps the app's one binding layout,
 * R.layout.item, to its binding class. ViewDataBinding and DataBindingUtil call it.
 */
class DataBinderMapper {

    /** The app's minSdkVersion; ViewDataBinding reads it. */
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.item) {
            return ItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** No layout of the app binds several root views. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /** The layout whose root carries the given tag, 0 for none. */
    int getLayoutId(String tag) {
        if ("layout/item_0".equals(tag)) {
            return R.layout.item;
        }
        return 0;
    }

    /** Binding variable 49 is item.xml's holder. */
    String convertBrIdToString(int id) {
        if (id == 49) {
            return "holder";
        }
        return null;
    }
}
