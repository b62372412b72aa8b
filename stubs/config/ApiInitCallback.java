// Stand-in for the maker's server SDK's init callback (package config), not served: what the app hands to Api.initialize.
package config;

/**
 * Answers the server SDK's questions about the app. getMMKV returns the app's key-value store;
 * it is typed Object here because this stand-in keeps nothing in it.
 */
public interface ApiInitCallback {
    String getBlankString();

    Object getMMKV();

    boolean logEnabled();

    boolean policyAgreed();
}
