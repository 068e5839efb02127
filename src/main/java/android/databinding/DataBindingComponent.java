package android.databinding;

/**
 * The component the data binding compiler generates to hand binding adapters to bindings. The
 * app's layouts use no adapter that needs an instance, so it declares nothing.
 */
public interface DataBindingComponent {
}
