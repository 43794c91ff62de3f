package net.sfu.splash.id;

/**
 * Stand-in for a third party's id class, served by no registry: holds one unique value.
 */
public class ID {

    Object value;

    ID(Object value) {
        this.value = value;
    }

    public Object getUniqueValue() {
        return value;
    }
}
