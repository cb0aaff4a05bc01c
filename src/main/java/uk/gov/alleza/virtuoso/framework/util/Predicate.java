/*
 * A generic single-method check that returns true or false for one value of type T.
 */
package uk.gov.alleza.virtuoso.framework.util;

public interface Predicate<T> {
    public boolean test(T t);
}
