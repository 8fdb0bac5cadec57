/*
 * Gathers receivers for the SMS_RECEIVED broadcast from two sources: a package manager query
 * through ReceiverQuery, and a shell command whose standard output DynamicReceiverParser reads
 * line by line. collectReceivers appends the parsed list to the queried list and returns the
 * result as an array. On any exception it records STATUS_ERROR and the exception message in the
 * counter and label fields inherited from ScannerBase. parseDynamicReceivers runs the same
 * command-and-parse path without the query.
 */
package com.talratia.taz.receivers;

import android.content.Context;

import com.talratia.sensing.Logger;
import com.talratia.sensing.ScannerBase;
import com.talratia.taz.support.ReceiverInfo;
import com.talratia.taz.support.ReceiverQuery;
import com.talratia.taz.support.ShellCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Collects the receivers registered for SMS_RECEIVED, both from the package
 * manager and from the output of a shell command.
 */
public final class ReceiverScanner extends ScannerBase {

  private Context context;

  /**
   * Keeps the context that getLabel passes to the package manager query.
   */
  private ReceiverScanner(Context context) {
    this.context = context;
  }

  /**
   * Wraps the command's standard output in a BufferedReader. The process input stream is its
   * output, and the platform default charset is used.
   */
  private static BufferedReader openShellReader(String execString) throws IOException {
    ShellCommand.ProcessStreams ps = ShellCommand.exec2(execString);
    InputStreamReader isr = new InputStreamReader(ps.input);
    return new BufferedReader(isr);
  }

  /**
   * The returned list is later extended in place with the parsed receivers, so it must be a fresh
   * mutable list.
   */
  private ArrayList<ReceiverInfo> getLabel() {
    return ReceiverQuery.queryReceivers(this.context,
        "android.provider.Telephony.SMS_RECEIVED");
  }

  /**
   * get a list of receivers
   * 
   * @param testDumpFile
   *          if not null, used as the command instead of testSMSCommand.
   * @param testSMSCommand
   *          the command whose output lists the dynamic receivers.
   */
  private ReceiverInfo[] collectReceivers(String testDumpFile,
      String testSMSCommand) {
    ReceiverInfo[] result = null;
    try {
      ArrayList<ReceiverInfo> manifestReceivers = getLabel();
      ArrayList<ReceiverInfo> dynamicReceivers = null;
      // testDumpFile wins whenever it is non-null, even when it is empty. An empty testDumpFile
      // therefore skips the command check instead of falling back to testSMSCommand.
      String useSMSCommand = (testDumpFile != null) ? testDumpFile : testSMSCommand;
      if (useSMSCommand != null && useSMSCommand.length() > 0) {
        ShellCommand.ProcessStreams ps = ShellCommand.exec2(useSMSCommand);
        InputStreamReader isr = new InputStreamReader(ps.input);
        BufferedReader br = new BufferedReader(isr);
        DynamicReceiverParser parser = new DynamicReceiverParser();
        // parseReader reads to end of stream, so this call blocks until the command closes its
        // output.
        parser.parseReader(br);
        dynamicReceivers = parser.getReceivers();
      } else {
        Logger.info("dynamic-receivers will not be checked");
      }
      // dynamicReceivers stays null when no command ran, and the manifest list is then returned alone.
      if (dynamicReceivers != null) {
        manifestReceivers.addAll(dynamicReceivers);
      }
      // For example, 2 queried receivers plus 1 parsed receiver give a 3-element array. With 0
      // receivers, result stays null, the same value an error returns.
      int size = manifestReceivers.size();
      if (size > 0) {
        result = new ReceiverInfo[size];
        manifestReceivers.toArray(result);
      }
    } catch (Exception e) {
      // Any failure in either source ends the scan with a null result. The message is kept in
      // label for the caller.
      Logger.error("Exception " + e.getClass().toString() + ":"
          + e.getMessage());
      super.counter = STATUS_ERROR;
      super.label = e.getMessage();
    }
    return result;
  }

  /**
   * Follows the same path as collectReceivers, but an IOException from running or reading the
   * command propagates to the caller instead of being caught.
   */
  private static ArrayList<ReceiverInfo> parseDynamicReceivers(String testDumpFile,
      String testSMSCommand) throws IOException {
    ArrayList<ReceiverInfo> result = null;
    String cmd=(testDumpFile != null) ? testDumpFile : testSMSCommand;
    if (cmd != null && cmd.length() > 0) {
      ShellCommand.ProcessStreams ps = ShellCommand.exec2(cmd);
      InputStreamReader isr = new InputStreamReader(ps.input);
      BufferedReader br = new BufferedReader(isr);
      DynamicReceiverParser parser = new DynamicReceiverParser();
      parser.parseReader(br);
      result = parser.getReceivers();
    } else {
      Logger.info("dynamic-receivers will not be checked");
    }
    return result;
  }


}
