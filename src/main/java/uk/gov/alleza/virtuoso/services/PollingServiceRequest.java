package uk.gov.alleza.virtuoso.services;

/**
 * RequestBuilder for polling client (implements retry logic)
 */
public class PollingServiceRequest extends ServiceRequest {
	
	protected static final int POLLING_PERIOD_IN_SECONDS = 5;
	
	// Max timeout for polling requests
	int timeout;

	public PollingServiceRequest(int timeout) {
		super();
		this.timeout = timeout;
	}
	
	/* (non-Javadoc)
	 * Implements the polling logic: it essentially performs many requests to the WS request builder
	 * until a response different from null is obtained.
	 * @see uk.gov.alleza.virtuoso.services.ServiceRequest#getXmlString(java.lang.String)
	 */
	@Override
	public String getXmlString(String endpointUrl) {
		String result = null;
		// With instant requests and timeout 12, attempts happen at about 0, 5 and 10 s. The loop
		// can overrun by one request plus one sleep.
		long timeoutTimestamp = System.currentTimeMillis() + timeout * 1000;
		while (timeoutTimestamp >= System.currentTimeMillis() && !Thread.currentThread().isInterrupted()) {
			result = super.getXmlString(endpointUrl);
			if (result != null)
				return result;
			else
				sleep(POLLING_PERIOD_IN_SECONDS);
		}
		return result;
	}

	/**
	 * Simulate client think time
	 * @param seconds think time in seconds
	 */
	private void sleep(int seconds) {
		try {
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag so the polling loop stops instead of retrying.
			Thread.currentThread().interrupt();
		}
	}
}
