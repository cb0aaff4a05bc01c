/*
 * Base for JMS tests: its setup and teardown hooks are empty, and its constructors pass key and
 * value to BaseTest.
 */
package uk.gov.alleza.virtuoso.framework.test;

import org.junit.After;
import org.junit.Before;

public class JMSTest extends BaseTest {
    public JMSTest() {
        super(null, null);
    }


    public JMSTest(String key, String value) {
        super(key, value);
    }


    @Before
    public void jmsTestSetup() {
    }


    @After
    public void jmsTestTearDown() {
    }
}
