// Stand-in for AndroidX data binding's ViewDataBinding, base of the generated binding classes.
package androidx.databinding;

public abstract class ViewDataBinding {
}
