package uk.gov.alleza.virtuoso.framework.connectivity;

import org.apache.commons.net.util.SubnetUtils;

import uk.gov.alleza.virtuoso.framework.util.Predicate;

/**
 * Utility class that checks if a given host address is contained in a subnet
 */
public class SubnetComparator implements Predicate<String> {

  /** The expected address to test against. */
  private String expected;
  
  /**
   * Create a new Subnet comparator.
   * @param expected Address to test against.
   * @throws IllegalArgumentException Throws exception in case the expected address is null.
   */
  public SubnetComparator(String expected) {
    if(expected == null) {
        throw new IllegalArgumentException("SubnetComparator#init: error: expected address cannot be null");
    }
    this.expected = expected;
  }

  /**
   * Tests if the subnet contains the host. 
   * @param actual The subnet to test the expected address in.
   * @return boolean
   * @throws IllegalArgumentException Throws exception when the actual subnet is null.
   */
  @Override
  public boolean test(String actual) {
    if(actual == null) {
      throw new IllegalArgumentException("SubnetComparator#init: error: actual subnet cannot be null");
    }
    
    SubnetUtils subnet = new SubnetUtils(actual);
    subnet.setInclusiveHostCount(true);
    // expected must be a dotted IPv4 address, or isInRange throws IllegalArgumentException.
    return subnet.getInfo().isInRange(expected);
  }
  
}
