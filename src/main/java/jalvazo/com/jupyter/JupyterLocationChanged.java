/*
 * Callback receiving the view's new location after it changes.
 */
package jalvazo.com.jupyter;

@FunctionalInterface
public interface JupyterLocationChanged {

    public abstract void onLocationChanged(String location);

}
