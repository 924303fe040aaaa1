package dev.selradex.mcaquests.data;

/**
 * Thrown when a data file fails validation.
 */
public class QuestValidationException extends RuntimeException {
    /**
     * This is unchecked so it can be thrown from inside a lambda, such as the strict-mode parse
     * callback.
     */
    public QuestValidationException(String message) {
        super(message);
    }
}
