package constant;

public enum LifecycleState {
    Create,
    Start,
    Resume,
    Pause,
    Stop,
    Destroy
}
