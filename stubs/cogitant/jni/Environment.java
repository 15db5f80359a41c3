/*
 * Stand-in for the Cogitant engine's Java binding (cogitant.jni.Environment), which no registry
 * serves: the environment of the native library, here the Java one of cogitant.base.
 */
package cogitant.jni;

public class Environment extends cogitant.base.Environment {

	public Environment() {
	}
}
