package uk.gov.alleza.virtuoso.framework.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.test.JMSTest;

public class WebLogicBrokerTest extends JMSTest {

    @Test
    public void receivesTheMessagesSentInOrderThenNull() throws Exception {
        WebLogicBroker broker = new WebLogicBroker("t3://localhost:7001", "weblogic", "secret");
        WebLogicBroker.WebLogicQueueFactory.WebLogicQueue queue = broker.getFactory("ConnectionFactory").getQueue("dynamicQueues/orders");

        queue.sendMessage("first");
        queue.sendMessage("second");
        assertEquals("first", queue.receiveMessage());
        assertEquals("second", queue.receiveMessage());
        assertNull(queue.receiveMessage());
        queue.close();
    }
}
