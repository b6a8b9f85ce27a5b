/*
 * Callback receiving the view's load progress after it changes.
 */
package jalvazo.com.jupyter;

@FunctionalInterface
public interface JupyterProgressChanged {

    public abstract void onProgressChanged(double progress);

}
