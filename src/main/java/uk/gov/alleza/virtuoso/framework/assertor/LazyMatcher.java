package uk.gov.alleza.virtuoso.framework.assertor;

/**
 * Hamcrest Matchers (although lazy in itself, e.g. is(equalTo(5))) are generally defined and described at the same time
 * as defining the condition to test. To be able to differentiate between running a test and reporting the outcome, LazyMatchers
 * provides a way to define the test without defining the expectations (matchers) at the same time.
 */
public abstract class LazyMatcher {
    public abstract boolean matches();

    /**
     * The boolean is fixed when forCondition is called. matches() only returns it, so the
     * expression passed in is evaluated before the assertion runs.
     */
    public static LazyMatcher forCondition(final boolean condition) {
        return new LazyMatcher() {
            @Override
            public boolean matches() {
                return condition;
            }
        };
    }
}
