package uk.gov.alleza.virtuoso.framework.util;

/**
 * The exit value and standard output of a finished process.
 */
public class ProcessResults {

    private final int exitValue;
    private final String stdout;

    public ProcessResults(int exitValue, String stdout) {
        this.exitValue = exitValue;
        this.stdout = stdout;
    }

    public int getExitValue() {
        return exitValue;
    }

    public String getStdout() {
        return stdout;
    }
}
