// Stand-in for the data-binding runtime (androidx.databinding), not served: DataBindingComponent, the
// interface the data-binding build generates for the binding adapters that need an instance. This app has
// only static binding adapters, so it declares no getters; bindings take it as an optional argument.
package androidx.databinding;

public interface DataBindingComponent {
}
