/*
 * Holds the game's four identifiers in a process-wide singleton and pushes each change to
 * registered observers. Each setter compares the new value with Objects.equals, so setting the
 * current value again, null included, notifies no one. Observers are handed the singleton itself
 * and read every current value through the GameIdentifiers getters.
 */
package com.callalin.platform.games;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The game's identifiers, set by the game; a setter that changes one tells the observers. */
public class Games implements GameIdentifiers {
    /**
     * Copy-on-write lets notifyObservers iterate while other threads add observers, with no
     * ConcurrentModificationException; iteration follows insertion order.
     */
    private final Set<GameIdentifiersObserver> observers = new CopyOnWriteArraySet<>();
    /**
     * volatile, so a getter on any thread sees the latest value set.
     */
    private volatile String nxcmdServerId;
    private volatile String characterId;
    private volatile String worldId;
    private volatile String channelId;

    public static Games getInstance() {
        return Holder.INSTANCE;
    }

    /** An observer added again is kept once. */
    public void addGameIdentifiersChangeObserver(@NonNull GameIdentifiersObserver observer) {
        observers.add(observer);
    }

    @Override
    public String getNXCMDServerID() {
        return nxcmdServerId;
    }

    @Override
    public String getCharacterID() {
        return characterId;
    }

    @Override
    public String getWorldID() {
        return worldId;
    }

    @Override
    public String getChannelID() {
        return channelId;
    }

    public void setNXCMDServerID(@Nullable String id) {
        if (!Objects.equals(nxcmdServerId, id)) {
            nxcmdServerId = id;
            notifyObservers();
        }
    }

    public void setCharacterID(@Nullable String id) {
        if (!Objects.equals(characterId, id)) {
            characterId = id;
            notifyObservers();
        }
    }

    public void setWorldID(@Nullable String id) {
        if (!Objects.equals(worldId, id)) {
            worldId = id;
            notifyObservers();
        }
    }

    public void setChannelID(@Nullable String id) {
        if (!Objects.equals(channelId, id)) {
            channelId = id;
            notifyObservers();
        }
    }

    private void notifyObservers() {
        // Each observer runs synchronously on the setter's thread, one after another.
        for (GameIdentifiersObserver observer : observers) observer.onChange(this);
    }

    private static final class Holder {
        /**
         * The instance is built on the first getInstance call, and class initialization runs this
         * only once.
         */
        private static final Games INSTANCE = new Games();
    }
}
