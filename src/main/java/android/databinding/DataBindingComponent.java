package android.databinding;

/**
 * The app's binding component, which a data-binding build generates and the served
 * com.android.databinding:library does not hold. The app's layouts use no instance binding
 * adapters, so it has no members.
 */
public interface DataBindingComponent {
}
