/*
 * Sends and receives JMS text messages on WebLogic queues found through JNDI. A broker holds the
 * JNDI context, getFactory looks up a connection factory through it, and getQueue opens a
 * connection, session and sender on a named queue and starts the connection. The queue's send and
 * receive calls use that session, and close releases the sender, any receiver, the session and the
 * connection. Both nested classes are inner classes that read their enclosing instance's fields,
 * so a queue can only be created through a factory, and a factory only through a broker.
 */
package uk.gov.alleza.virtuoso.framework.broker;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * WebLogic broker utilities.
 */
@Deprecated
public class WebLogicBroker {
  private static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
  /**
   * receive(long) takes milliseconds, so each receive call waits at most one second before giving
   * up and returning null.
   */
  private static final long RECEIVE_TIMEOUT = 1000;
  
  /**
   * Shared by every factory and queue created from this broker; both the factory lookup and the
   * queue lookup go through it.
   */
  private InitialContext initialContext = null;
  
  
  /**
   * Creates the JNDI initial context used to look up the WebLogic factories and queues.
   * @param providerURL The URL of the JNDI provider.
   * @param principal The security principal.
   * @param credentials The security credentials.
   * @throws NamingException 
   */
  public WebLogicBroker(String providerURL, String principal, String credentials) throws NamingException {
    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
    env.put(Context.PROVIDER_URL, providerURL);
    env.put(Context.SECURITY_PRINCIPAL, principal);
    env.put(Context.SECURITY_CREDENTIALS, credentials);
    
    // All four environment entries must be set before the context is built; a failure here
    // surfaces as NamingException from the constructor.
    initialContext = new InitialContext(env);
  }
  
  public WebLogicQueueFactory getFactory(String jmsFactory) throws NamingException {
    return new WebLogicQueueFactory(jmsFactory);
  }
  
  
  public class WebLogicQueueFactory {
    private QueueConnectionFactory queueConnectionFactory = null;
    
    public WebLogicQueueFactory(String jmsFactory) throws NamingException {
      // The cast throws ClassCastException if the JNDI name is bound to something other than a
      // QueueConnectionFactory.
      queueConnectionFactory = (QueueConnectionFactory)initialContext.lookup(jmsFactory);
    }
    
    public WebLogicQueue getQueue(String queueName) throws JMSException, NamingException {
      return new WebLogicQueue(queueName);
    }
    
    public class WebLogicQueue {
      private QueueConnection queueConnection = null;
      private QueueSession qSession = null;
      private QueueSender qSender = null;
      private QueueReceiver qReceiver = null;
      private Queue queue = null;
      
      public WebLogicQueue(String queueName) throws JMSException, NamingException {
        // The connection is created outside the try so that the catch block can close it if any
        // later step fails.
        queueConnection = queueConnectionFactory.createQueueConnection();
        try {
          // The session is non-transacted with auto-acknowledge, so each message is acknowledged
          // when receive returns it.
          qSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
          queue = (Queue) initialContext.lookup(queueName);
          qSender = qSession.createSender(queue);
          // The connection must be started before the receiver can be handed messages; sending
          // does not depend on this.
          queueConnection.start();        
        } catch (JMSException | NamingException e) {
          // Closing the connection also closes the session and sender created on it before the
          // original exception is rethrown.
          queueConnection.close();
          throw e;
        }
      }
      
      /**
       * Returns the text of the next message on the queue, or null if the queue has none.
       */
      public String receiveMessage() throws JMSException {
        // The receiver is created lazily on the first receive, so a queue used only for sending
        // never holds a consumer.
        if (qReceiver == null) {
          qReceiver = qSession.createReceiver(queue);
        }
        // The cast assumes a text message, so any other message type raises ClassCastException; a
        // null result means the timeout expired.
        TextMessage msg = (TextMessage) qReceiver.receive(RECEIVE_TIMEOUT);
        return (msg == null) ? null : msg.getText();
      }
      
      public void sendMessage(String message) throws JMSException {
        TextMessage msg = qSession.createTextMessage();
        msg.setText(message);
        qSender.send(msg);
      }
      
      public void close() throws JMSException {
        qSender.close();            
        // Null unless receiveMessage was called at least once.
        if (qReceiver != null) {
          qReceiver.close();
        }
        qSession.close();
        queueConnection.close();
      }
    }
  }
}
