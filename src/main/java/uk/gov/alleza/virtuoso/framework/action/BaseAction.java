package uk.gov.alleza.virtuoso.framework.action;

/**
 * The base class for all XXXAction classes. Its main purpose is to provide a
 * location for the toString() method of the XXXAction classes to access
 * keywords from.
 *
 * This class must not be directly instantiated.
 */
public abstract class BaseAction {

    protected static final String SEPARATOR = ": ";
    protected static final String UNKNOWN_DESCRIPTION = "unknown";

    protected String description = null;

    public BaseAction(String description) {
        this.description = description;
    }

    /* BEGIN Object Overrides */
    @Override
    public String toString() {
        // Only an empty description becomes "unknown". A null description is returned as null,
        // which is why subclasses test for null themselves.
        return "".equals(description) ? UNKNOWN_DESCRIPTION : description;
    }
    /* END Object Overrides */
}
