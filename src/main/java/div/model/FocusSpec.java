package div.model;

/**
 * A div model part that the interfaces return; nothing reads its members yet.
 */
public interface FocusSpec {
}
