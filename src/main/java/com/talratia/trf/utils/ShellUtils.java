package com.talratia.trf.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Utility methods used in performing shell activities.
 */
public final class ShellUtils {


   

    /**
     * Reads in 500-byte chunks until read returns -1, then closes the stream.
     */
    public static ByteArrayOutputStream readStream(InputStream is) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[500];

        int length = is.read(buffer);
        while (length > 0) {
            baos.write(buffer, 0, length);
            length = is.read(buffer);
        }
        is.close();

        return baos;
    }

    public static boolean runCommand(String cmd) throws IOException
    {
        boolean stderrEmpty = false;
        try{
            //Run command
            Process process = Runtime.getRuntime().exec(cmd);
            // read() blocks until the command writes a byte to stderr or closes it. True is
            // returned only when stderr ends without any output. Meanwhile stdout is drained on its
            // own thread, so that a command writing much of it does not block on a full pipe.
            final ProcessStreams streams = new ProcessStreams(process);
            new Thread() {
                public void run() {
                    try {
                        readStream(streams.inputStream);
                    } catch (IOException e) {
                        // the output is not used
                    }
                }
            }.start();
            //check error and warning messages
            int err = streams.errorStream.read();
            stderrEmpty= (err == -1);
            streams.errorStream.close();
            process.getOutputStream().close();
        } catch (IOException e){
            throw new IOException(e.getMessage()+",failed to execute shell command " + cmd);
        }

        return stderrEmpty;
    }

    public static boolean isProcessRunning(String command) throws IOException
    {
    	boolean running = false;
    	Process process = null;
        try{
        	//Run command and check whether it has already finished
            process =  Runtime.getRuntime().exec(command);
            // exitValue throws IllegalThreadStateException while the process is alive. The command
            // is first given half a second, so that a short command has finished by then.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process.exitValue();
        } catch (IllegalThreadStateException e){
        	running=true;
        } catch (IOException e){
            throw new IOException(e.getMessage()+",failed to execute shell command " + command);
        } finally {
            if (process != null) {
                process.getInputStream().close();
                process.getErrorStream().close();
                process.getOutputStream().close();
            }
        }
        return running;
    }
    
    public static final class ProcessStreams{
        public ProcessStreams(Process process){
            this.inputStream = process.getInputStream();
            this.errorStream = process.getErrorStream();
        }

        public InputStream inputStream;
        public InputStream errorStream;
    }
 



}
