package uk.gov.alleza.virtuoso.framework.assertor;

import org.hamcrest.Matcher;

/**
 * Assertion contract held by ExecutionContext. Each check has a form without a message and a form
 * with a leading message. Arguments run expected, then actual, as the parameter names state.
 */
public interface Assertor {
    /**
     * Assert using a LazyMatcher, whose condition is evaluated when the assertion runs.
     */
    void assertThat(String message, LazyMatcher args);

    /**
     * Asserts that two doubles are equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertEquals(double expected, double actual);
    @Deprecated
    void assertEquals(String message, double expected, double actual);

    /**
     * Asserts that two doubles are equal to within a positive delta.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertEquals(double expected, double actual, double delta);
    void assertEquals(String message, double expected, double actual, double delta);

    /**
     * Asserts that two floats are equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertEquals(float expected, float actual);
    void assertEquals(String message, float expected, float actual);

    /**
     * Asserts that two longs are equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertEquals(long expected, long actual);
    void assertEquals(String message, long expected, long actual);

    /**
     * Asserts that two object arrays are equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertEquals(Object[] expecteds, Object[] actuals);
    @Deprecated
    void assertEquals(String message, Object[] expecteds, Object[] actuals);

    /**
     * Asserts that two objects are equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertEquals(Object expected, Object actual);
    void assertEquals(String message, Object expected, Object actual);

    /**
     * Asserts that a condition is false.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertFalse(boolean condition);
    void assertFalse(String message, boolean condition);

    /**
     * Asserts that two objects are NOT equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNotEquals(double expected, double actual);
    @Deprecated
    void assertNotEquals(String message, double expected, double actual);

    /**
     * Asserts that two objects are NOT equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNotEquals(double expected, double actual, double delta);
    void assertNotEquals(String message, double expected, double actual, double delta);

    /**
     * Asserts that two objects are NOT equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNotEquals(float expected, float actual);
    void assertNotEquals(String message, float expected, float actual);

    /**
     * Asserts that two objects are NOT equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNotEquals(long expected, long actual);
    void assertNotEquals(String message, long expected, long actual);

    /**
     * Asserts that two objects are NOT equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNotEquals(Object[] expecteds, Object[] actuals);
    @Deprecated
    void assertNotEquals(String message, Object[] expecteds, Object[] actuals);

    /**
     * Asserts that two objects are NOT equal.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated   
    void assertNotEquals(Object expected, Object actual);
    void assertNotEquals(String message, Object expected, Object actual);

    /**
     * Asserts that an object isn't null.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNotNull(Object object);
    void assertNotNull(String message, Object object);

    /**
     * Asserts that two objects do not refer to the same object.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNotSame(Object unexpected, Object actual);
    void assertNotSame(String message, Object unexpected, Object actual);
    
    /**
     * Asserts that an object is null.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertNull(Object object);
    void assertNull(String message, Object object);
    
    /**
     * Asserts that two objects refer to the same object.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertSame(Object expected, Object actual);
    /**
     * Same compares references. Two equal but distinct objects fail here, while assertEquals on
     * them passes.
     */
    void assertSame(String message, Object expected, Object actual);

    /**
     * Asserts that the specified value satisfies the given Hamcrest Matcher condition
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    <T> void assertThat(T actual, Matcher<T> matcher);
    <T> void assertThat(String message, T actual, Matcher<T> matcher);

    /**
     * Asserts that a condition is true.
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void assertTrue(boolean condition);
    void assertTrue(String message, boolean condition);
    
    /**
     * Fails the test (no message accompanying).
     * @Deprecated - Never rely on the assert methods, use assertThat instead
     */
    @Deprecated
    void fail();
    void fail(String message);

}
