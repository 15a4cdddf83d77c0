package app.grammar;

/**
 * A grammar label that records keep, such as a part of speech.
 */
public interface Labeled {
}
