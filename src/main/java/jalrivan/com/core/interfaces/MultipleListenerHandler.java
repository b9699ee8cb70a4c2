package jalrivan.com.core.interfaces;

import java.util.Collection;

/**
 * Keeps listeners grouped by the listener type they were registered under.
 */
public interface MultipleListenerHandler<L> {
    <T extends L> void addListener(Class<T> key, T listener);

    <T extends L> Collection<T> getListeners(Class<T> key);

    <T extends L> void removeListener(Class<T> key, T listener);
}
