/*
 * The activity lifecycle points the code distinguishes: resumed, paused and stopped.
 */
package constant;

public enum LifecycleState {
    Resume,
    Pause,
    Stop
}
