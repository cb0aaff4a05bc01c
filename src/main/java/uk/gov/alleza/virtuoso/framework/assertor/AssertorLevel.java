package uk.gov.alleza.virtuoso.framework.assertor;

/**
 * Defines the various in-built levels of our assertor.
 */

public enum AssertorLevel 
{
    /**
     * Declaration order fixes ordinal(): ASSERT is 0 and DEBUG is 3. Reordering changes any value
     * derived from it.
     */
    ASSERT, WARN, LOG, DEBUG;
}
