package com.bravoro.blank.system.util;

import java.io.IOException;

/**
 * Runs a command line on this device, such as "adb connect 10.0.0.5".
 */
public final class ShellCommand {
    /**
     * Waits for the command to end. A non-zero exit code is reported as an IOException. The
     * setting "blanksystem.shell.dir" names a folder that the program is taken from instead of the
     * search path.
     */
    public static void runCommand(String command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(words(command)).redirectErrorStream(true).start();
        try {
            // The output is drained so that a chatty command cannot block on a full pipe.
            byte[] buffer = new byte[4096];
            while (process.getInputStream().read(buffer) != -1) {
            }
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IOException("'" + command + "' exited with " + exitCode);
            }
        } finally {
            process.destroy();
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        }
    }

    /**
     * The command's words, its program taken from the folder that "blanksystem.shell.dir" names
     * when that is set.
     */
    public static String[] words(String command) {
        String[] words = command.split(" ");
        String dir = System.getProperty("blanksystem.shell.dir");
        if (dir != null) {
            words[0] = dir + "/" + words[0];
        }
        return words;
    }
}
