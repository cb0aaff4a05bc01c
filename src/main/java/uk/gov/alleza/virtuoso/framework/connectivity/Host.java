package uk.gov.alleza.virtuoso.framework.connectivity;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.action.ConnectivityAction;
import uk.gov.alleza.virtuoso.framework.config.ConfigData;
import uk.gov.alleza.virtuoso.framework.element.HostElement;
import uk.gov.alleza.virtuoso.framework.element.InetAddressElement;
import uk.gov.alleza.virtuoso.framework.element.RoutingTableElement;
import uk.gov.alleza.virtuoso.framework.element.SocketElement;
import uk.gov.alleza.virtuoso.framework.util.ProcessResults;
import uk.gov.alleza.virtuoso.framework.util.RemoteUtils;

/**
 * Connectivity checks run against, or remotely on, a given host.
 */
public class Host {
  
  private static final String HOST = "host";
  private static final String SERVICE = "service";
  private static final String INET_ADDRESS_PREFIX = "inet addr:";
  
  private String hostName = null;
  private HostElement hostElement = null;
  /**
   * One number, two units: isReachable reads it as milliseconds, nc -w as seconds. A value of 5
   * means 5 ms for the first and 5 s for the second.
   */
  private int timeout;
  
  
  /**
   * @param hostName The name of the host.
   * @param timeout The timeout used by the connectivity checks.
   */
  public Host(String hostName, int timeout) {
    this.hostName = hostName;
    this.hostElement = new HostElement(HOST, hostName);
    this.timeout = timeout;
  }
  
  /**
   * Uses the timeout configured under Connectivity/Timeout.
   * @param hostName The name of the host.
   */
  public Host(String hostName) {
    // Throws NumberFormatException if Connectivity/Timeout is missing or not an integer.
    this(hostName, ExecutionContext.getInstance().getConfigData().getIntProperty("Connectivity", "Timeout"));
  }
  
  /**
   * Returns true if the host can be reached within the timeout.
   * @return boolean
   */
  public boolean isReachable() {
    ExecutionContext.getInstance().getTracer().trace(ConnectivityAction.IS_REACHABLE, hostElement);
    boolean result = false;
    
    try {
      // An unknown host or an I/O error is printed and reported as not reachable.
      result = InetAddress.getByName(hostName).isReachable(timeout);
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return result;
  }
  
  /**
   * Returns true if a remote command can be run successfully on the host.
   * @return boolean
   */
  public boolean acceptsRemoteExecutions() {
    ExecutionContext.getInstance().getTracer().trace(ConnectivityAction.ACCEPTS_REMOTE_EXECUTIONS, hostElement);
    // "ls" serves only as a probe; any non-zero exit counts as not accepting remote executions.
    return (RemoteUtils.remoteExec(hostName, "ls").getExitValue() == 0);
  }
  
  /**
   * Returns true if the given service can be reached from the host.
   * @param host The host of the service.
   * @param port The port of the service.
   * @return boolean
   */
  public boolean canReachService(String host, int port) {
    ExecutionContext.getInstance().getTracer().trace(ConnectivityAction.CAN_REACH_SERVICE, hostElement, new SocketElement(SERVICE, host, port));
    // nc runs on this host, so this tests reachability from it, not from the test machine.
    return (RemoteUtils.remoteExec(hostName, "nc", "-w", Integer.toString(timeout), host, Integer.toString(port)).getExitValue() == 0);
  }
  
  /**
   * Returns the address of the given network interface on the host, or null if it cannot be found.
   * @param interfaz The network interface.
   * @return String
   */
  public String inetAddr(String interfaz) {
    final ConfigData configData = ExecutionContext.getInstance().getConfigData();
    ProcessResults output = RemoteUtils.remoteExec(hostName, configData.getProperty("Connectivity", "ifconfig"), interfaz);
    String result = null;
    
    int returnCode = output.getExitValue();
    
    if(returnCode == 0) {
      String[] infoLines = output.getStdout().split("\n");
      
      for(String infoLine : infoLines) {
        if(infoLine.trim().startsWith(INET_ADDRESS_PREFIX)) {
          int begin = infoLine.indexOf(INET_ADDRESS_PREFIX.charAt(INET_ADDRESS_PREFIX.length() - 1)) + 1;
          result = infoLine.substring(begin, infoLine.indexOf(' ', begin));
          break;
        }
      }
    }
    
    // Traced even on failure, with a null address and the exit code.
    ExecutionContext.getInstance().getTracer().trace(
               ConnectivityAction.INET_ADDRESS, 
               hostElement, 
               new InetAddressElement(interfaz, result, returnCode));
    
    return result;
  }
  
  /**
   * Returns the routing table of the host.
   * @return List <RoutingTableEntry>
   */
  public List<RoutingTableEntry> routingTable() {
    ConfigData configData = ExecutionContext.getInstance().getConfigData();
    ProcessResults output = RemoteUtils.remoteExec(hostName, configData.getProperty("Connectivity", "route"), "-n");  
    List<RoutingTableEntry> result = new LinkedList<RoutingTableEntry>();
    
    int returnCode = output.getExitValue();
    
    if(returnCode == 0) {
      String[] rows = output.getStdout().split("\n");
      
      for(int i = 2; i < rows.length; i++) {  // NOTE: i starts at 2 to skip the header lines in route output
        // Each row must split into exactly 8 columns, or IllegalArgumentException propagates out
        // of this method.
        result.add(RoutingTableEntry.fromRouteOuptutLine(rows[i]));
      }
    }
    
    // On a non-zero exit the trace carries an empty list.
    ExecutionContext.getInstance().getTracer().trace(
        ConnectivityAction.ROUTING_TABLE, 
        hostElement, 
        new RoutingTableElement(result, returnCode));
    
    return result;
  }
}
