package com.talratia.taz.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands and exposes the streams of the started process.
 */

public final class ShellCommand {

    ShellCommand(){

    }

	/**
	 * Runtime.exec(String) splits the command on whitespace and runs no shell, so pipes and
	 * redirection are not interpreted. The process is not waited for. The caller reads its
	 * streams.
	 */
	public static ProcessStreams exec2(String cmd) throws IOException{
		
        try {
		     Process process = Runtime.getRuntime().exec(cmd);
		     return new ProcessStreams(process);
 	     } catch (IOException e1) {
  		     throw new IOException(e1.getMessage() + ",failed to execute shell command " + cmd);
		 }

	}

	  /**
	   * Reads in 500-byte chunks until end of stream, then closes the stream.
	   */
	  private static ByteArrayOutputStream readAll(InputStream input) throws IOException{
		  ByteArrayOutputStream byteStream=new ByteArrayOutputStream(); 
		  byte  buffer[] = new byte[500];
		  int n=input.read(buffer);
		  while (n > 0){
			  byteStream.write(buffer, 0, n);
			  n=input.read(buffer);
		  }
		  input.close();
		  return byteStream;
	  }
	
	/**
	 * runs the command and checks its error stream.
	 * @param cmd
	 * @return true when the error stream is empty.
	 * @throws IOException
	 */
	private static boolean execNoErrors(String cmd) throws IOException{
		
	    try {
		     Process process = Runtime.getRuntime().exec(cmd);
		     ProcessStreams streams= new ProcessStreams(process);
		     // Reads one byte of the error stream. This blocks until the process writes an error
		     // or closes the stream.
		     return (streams.errors.read()==-1);	 
	      } catch (IOException e1) {
			  throw new IOException(e1.getMessage() + ",failed to execute shell command " + cmd);
		 }
	}
	
	/**
	 * @return true when the started process has not exited yet.
	 */
	private static boolean execIsAlive(String cmd) throws IOException{
		
		boolean pidIsAlive = false;

	    try {
		    // exitValue throws IllegalThreadStateException while the process runs. It is checked
		    // right after start, so this reflects that moment only.
		    Runtime.getRuntime().exec(cmd).exitValue();
 		
		} catch (IllegalThreadStateException e2){
			// if we get here, it means it should still be running
			pidIsAlive=true;
		} catch (IOException e1) {
  		    throw new IOException(e1.getMessage() + ",failed to execute shell command " + cmd);
		}

		return pidIsAlive;
	}
	
	/**
	 * Exposes the reading streams of a process.
	 */
	public final static class ProcessStreams{

		/**
		 * the standard output of the process
		 */
		public InputStream input;

		/**
		 * the standard error of the process
		 */
		public InputStream errors;

		
		public ProcessStreams(Process process){
		
			// note the input and errors are from the process perspective. Therefore, they
			// relate to the process output and error respectively.
			this.input=process.getInputStream();
			this.errors=process.getErrorStream();
		}

	}
	
	
}
