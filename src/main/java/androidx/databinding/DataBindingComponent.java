package androidx.databinding;

/**
 * Written where the data binding compiler would generate it: the app declares no binding adapters
 * of its own, so the component has no members.
 */
public interface DataBindingComponent {
}
