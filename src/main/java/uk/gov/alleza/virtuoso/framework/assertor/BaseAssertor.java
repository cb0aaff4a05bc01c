/*
 * Lets a test check values without always stopping at the first failure. Every public method wraps
 * one JUnit or Hamcrest call in a lambda and hands it to the private check method, so tracing and
 * the level decision live in one place. Failures go to the tracer held by the shared
 * ExecutionContext, so a tracer must already be set there before any check runs;
 * ExecutionContextActions.onTestMethodSetup sets the tracer and then this assertor, in that order,
 * for each test.
 */
package uk.gov.alleza.virtuoso.framework.assertor;

import java.util.Arrays;

import org.hamcrest.Matcher;
import org.hamcrest.MatcherAssert;
import org.junit.Assert;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.action.FailureAction;

/**
 * The assertor: each check is made as org.junit.Assert makes it. A failed check is traced as a FailureAction;
 * at ASSERT it then fails the test, at WARN, LOG and DEBUG the test goes on.
 */
public class BaseAssertor implements Assertor {

    /**
     * Fixed at construction and compared only with ASSERT, so every other level lets a failed
     * check return normally.
     */
    private final AssertorLevel level;

    public BaseAssertor(AssertorLevel level) {
        this.level = level;
    }

    /**
     * The assertion runs only here, inside the lambda, so the checked values are evaluated at
     * check time.
     */
    private void check(Runnable assertion) {
        try {
            assertion.run();
        }
        catch (AssertionError e) {
            // Only AssertionError is caught: any other exception thrown by the assertion, such as
            // one from a matcher, passes through untraced. The failure is traced before the level
            // is tested, so the report lists it at every level.
            ExecutionContext.getInstance().getTracer().trace(new FailureAction(e.getMessage(), e));
            if (level == AssertorLevel.ASSERT) {
                // Rethrowing the same error keeps JUnit's own message, which the report then
                // shows, for example "count expected:<1> but was:<2>".
                throw e;
            }
        }
    }

    @Override
    public void assertThat(String message, LazyMatcher args) {
        // A false result from args.matches() fails with the given message; a true result passes
        // and traces nothing.
        check(() -> Assert.assertTrue(message, args.matches()));
    }

    @Override
    public void assertEquals(double expected, double actual) {
        // The overloads without a delta pass 0.0, which demands exact equality: 0.1 + 0.2 checked
        // against 0.3 fails, because the sum is 0.30000000000000004.
        check(() -> Assert.assertEquals(expected, actual, 0.0));
    }

    @Override
    public void assertEquals(String message, double expected, double actual) {
        check(() -> Assert.assertEquals(message, expected, actual, 0.0));
    }

    @Override
    public void assertEquals(double expected, double actual, double delta) {
        check(() -> Assert.assertEquals(expected, actual, delta));
    }

    @Override
    public void assertEquals(String message, double expected, double actual, double delta) {
        check(() -> Assert.assertEquals(message, expected, actual, delta));
    }

    @Override
    public void assertEquals(float expected, float actual) {
        check(() -> Assert.assertEquals(expected, actual, 0.0f));
    }

    @Override
    public void assertEquals(String message, float expected, float actual) {
        check(() -> Assert.assertEquals(message, expected, actual, 0.0f));
    }

    @Override
    public void assertEquals(long expected, long actual) {
        // Int arguments widen to long here, so assertEquals("count", 1L, 2L) fails with "count
        // expected:<1> but was:<2>".
        check(() -> Assert.assertEquals(expected, actual));
    }

    @Override
    public void assertEquals(String message, long expected, long actual) {
        check(() -> Assert.assertEquals(message, expected, actual));
    }

    @Override
    public void assertEquals(Object[] expecteds, Object[] actuals) {
        // Arrays are compared element by element, descending into nested arrays; two null arrays
        // count as equal.
        check(() -> Assert.assertArrayEquals(expecteds, actuals));
    }

    @Override
    public void assertEquals(String message, Object[] expecteds, Object[] actuals) {
        check(() -> Assert.assertArrayEquals(message, expecteds, actuals));
    }

    @Override
    public void assertEquals(Object expected, Object actual) {
        // Equality is decided by equals(), not by identity; two nulls are equal.
        check(() -> Assert.assertEquals(expected, actual));
    }

    @Override
    public void assertEquals(String message, Object expected, Object actual) {
        check(() -> Assert.assertEquals(message, expected, actual));
    }

    @Override
    public void assertFalse(boolean condition) {
        check(() -> Assert.assertFalse(condition));
    }

    @Override
    public void assertFalse(String message, boolean condition) {
        check(() -> Assert.assertFalse(message, condition));
    }

    @Override
    public void assertNotEquals(double expected, double actual) {
        check(() -> Assert.assertNotEquals(expected, actual, 0.0));
    }

    @Override
    public void assertNotEquals(String message, double expected, double actual) {
        check(() -> Assert.assertNotEquals(message, expected, actual, 0.0));
    }

    @Override
    public void assertNotEquals(double expected, double actual, double delta) {
        check(() -> Assert.assertNotEquals(expected, actual, delta));
    }

    @Override
    public void assertNotEquals(String message, double expected, double actual, double delta) {
        check(() -> Assert.assertNotEquals(message, expected, actual, delta));
    }

    @Override
    public void assertNotEquals(float expected, float actual) {
        check(() -> Assert.assertNotEquals(expected, actual, 0.0f));
    }

    @Override
    public void assertNotEquals(String message, float expected, float actual) {
        check(() -> Assert.assertNotEquals(message, expected, actual, 0.0f));
    }

    @Override
    public void assertNotEquals(long expected, long actual) {
        check(() -> Assert.assertNotEquals(expected, actual));
    }

    @Override
    public void assertNotEquals(String message, long expected, long actual) {
        check(() -> Assert.assertNotEquals(message, expected, actual));
    }

    @Override
    public void assertNotEquals(Object[] expecteds, Object[] actuals) {
        // JUnit has no array form of assertNotEquals, so Arrays.deepEquals decides instead: {1,
        // {2}} against {1, {2}} is equal by content, so the check fails. The error it raises names
        // neither array.
        check(() -> Assert.assertFalse(Arrays.deepEquals(expecteds, actuals)));
    }

    @Override
    public void assertNotEquals(String message, Object[] expecteds, Object[] actuals) {
        check(() -> Assert.assertFalse(message, Arrays.deepEquals(expecteds, actuals)));
    }

    @Override
    public void assertNotEquals(Object expected, Object actual) {
        // Passes when exactly one side is null, and fails when both are null or when equals()
        // holds.
        check(() -> Assert.assertNotEquals(expected, actual));
    }

    @Override
    public void assertNotEquals(String message, Object expected, Object actual) {
        check(() -> Assert.assertNotEquals(message, expected, actual));
    }

    @Override
    public void assertNotNull(Object object) {
        check(() -> Assert.assertNotNull(object));
    }

    @Override
    public void assertNotNull(String message, Object object) {
        check(() -> Assert.assertNotNull(message, object));
    }

    @Override
    public void assertNotSame(Object unexpected, Object actual) {
        // Compares references with ==, so two distinct objects that are equal() still pass.
        check(() -> Assert.assertNotSame(unexpected, actual));
    }

    @Override
    public void assertNotSame(String message, Object unexpected, Object actual) {
        check(() -> Assert.assertNotSame(message, unexpected, actual));
    }

    @Override
    public void assertNull(Object object) {
        check(() -> Assert.assertNull(object));
    }

    @Override
    public void assertNull(String message, Object object) {
        check(() -> Assert.assertNull(message, object));
    }

    @Override
    public void assertSame(Object expected, Object actual) {
        check(() -> Assert.assertSame(expected, actual));
    }

    @Override
    public void assertSame(String message, Object expected, Object actual) {
        check(() -> Assert.assertSame(message, expected, actual));
    }

    @Override
    public <T> void assertThat(T actual, Matcher<T> matcher) {
        // The Hamcrest failure message describes what the matcher expected and what it got.
        check(() -> MatcherAssert.assertThat(actual, matcher));
    }

    @Override
    public <T> void assertThat(String message, T actual, Matcher<T> matcher) {
        check(() -> MatcherAssert.assertThat(message, actual, matcher));
    }

    @Override
    public void assertTrue(boolean condition) {
        check(() -> Assert.assertTrue(condition));
    }

    @Override
    public void assertTrue(String message, boolean condition) {
        check(() -> Assert.assertTrue(message, condition));
    }

    @Override
    public void fail() {
        // fail() always throws, so at ASSERT it ends the test, and at any other level it only
        // leaves a traced failure.
        check(() -> Assert.fail());
    }

    @Override
    public void fail(String message) {
        check(() -> Assert.fail(message));
    }
}
