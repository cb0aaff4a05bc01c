package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

/**
 * Stand-in for WebLogic's JNDI initial context factory, for the tests: WebLogic can't be had here.
 * It hands on to ActiveMQ's, which starts a broker in memory and answers "ConnectionFactory" and
 * "dynamicQueues/<name>", whatever provider URL the caller names.
 */
public class WLInitialContextFactory extends ActiveMQInitialContextFactory {

    private static final String IN_MEMORY_BROKER = "vm://localhost?broker.persistent=false";

    @Override
    public Context getInitialContext(Hashtable environment) throws NamingException {
        Hashtable<Object, Object> inMemory = new Hashtable<Object, Object>(environment);
        inMemory.put(Context.PROVIDER_URL, IN_MEMORY_BROKER);
        return super.getInitialContext(inMemory);
    }
}
