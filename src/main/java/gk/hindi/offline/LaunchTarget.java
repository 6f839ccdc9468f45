package gk.hindi.offline;

/**
 * The screen that opens once the Google sign-in has been registered with the chat server.
 */
public enum LaunchTarget {
    /**
     * Handed unchanged to ChatRegistrationHelper.register after sign-in.
     */
    Ranker,
    Chat
}
