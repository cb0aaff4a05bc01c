/*
 * Unchecked exception type, extending IllegalStateException, that carries only a message.
 */
package uk.gov.alleza.virtuoso.framework.exception;

public class KeyNotFoundException extends IllegalStateException
{
  public KeyNotFoundException(String message)
  {
    super(message);
  }
}
