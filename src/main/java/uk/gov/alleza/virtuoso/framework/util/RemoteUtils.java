package uk.gov.alleza.virtuoso.framework.util;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RemoteUtils {

    private RemoteUtils() {
    }

    /**
     * Runs a command on a host over ssh.
     * @param host The host to run the command on.
     * @param command The command and its arguments.
     * @return the exit value and the output of the command, or -1 if ssh could not be run
     */
    public static ProcessResults remoteExec(String host, String... command) {
        List<String> arguments = new ArrayList<String>(Arrays.asList("ssh", host));
        arguments.addAll(Arrays.asList(command));

        try {
            Process process = new ProcessBuilder(arguments).redirectError(Redirect.INHERIT).start();
            process.getOutputStream().close();
            String stdout = new String(process.getInputStream().readAllBytes());
            return new ProcessResults(process.waitFor(), stdout);
        }
        catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return new ProcessResults(-1, "");
        }
    }
}
