package app.remoteconfig;

/**
 * One remote config value, read back as a string.
 */
public interface ConfigValue {

    String asString();

    int getSource();
}
