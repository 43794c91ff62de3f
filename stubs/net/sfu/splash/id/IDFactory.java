package net.sfu.splash.id;

import java.util.UUID;

/**
 * Stand-in for a third party's id factory, served by no registry: each new id is "pg-" followed by
 * 32 random hex digits.
 */
public class IDFactory {

    public static ID newPeerGroupID() {
        return new ID("pg-" + UUID.randomUUID().toString().replace("-", ""));
    }
}
