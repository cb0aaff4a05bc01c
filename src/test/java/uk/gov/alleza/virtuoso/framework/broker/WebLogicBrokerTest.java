/*
 * Sends two messages through one queue object and receives them through a second object opened on
 * the same queue name. This checks that messages arrive in the order they were sent and that null
 * comes back once the queue is drained. It needs a WebLogic server listening at the given t3
 * address.
 */
package uk.gov.alleza.virtuoso.framework.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.test.JMSTest;

public class WebLogicBrokerTest extends JMSTest {

    @Test
    public void anotherQueueObjectReceivesTheMessagesSentInOrderThenNull() throws Exception {
        WebLogicBroker broker = new WebLogicBroker("t3://localhost:7001", "weblogic", "secret");
        WebLogicBroker.WebLogicQueueFactory factory = broker.getFactory("ConnectionFactory");
        WebLogicBroker.WebLogicQueueFactory.WebLogicQueue out = factory.getQueue("dynamicQueues/orders");
        WebLogicBroker.WebLogicQueueFactory.WebLogicQueue in = factory.getQueue("dynamicQueues/orders");

        out.sendMessage("first");
        out.sendMessage("second");
        assertEquals("first", in.receiveMessage());
        assertEquals("second", in.receiveMessage());
        // Both messages have been consumed, so the next receive must give null.
        assertNull(in.receiveMessage());
        out.close();
        in.close();
    }
}
