package com.talratia.taz.receivers;

import com.talratia.taz.support.LineParser;
import com.talratia.taz.support.ReceiverInfo;

import java.util.ArrayList;

/**
 * parses receivers registered for SMS_RECEIVED from command output. this
 * implementation is based on some hardcoded format of the output.
 */

public final class DynamicReceiverParser extends LineParser {

  /**
   * Initial capacity only; the list grows as receivers are added.
   */
  private final int capacity=10;
  private ArrayList<ReceiverInfo> receivers;

  public DynamicReceiverParser() {
    super();
    this.receivers = new ArrayList<ReceiverInfo>(capacity);
    // A line containing this text starts a match.
    super.marker = "Action: \"android.provider.Telephony.SMS_RECEIVED\"";
  }

  public final ArrayList<ReceiverInfo> getReceivers() {
    return this.receivers;
  }

  @Override
  public final boolean parseLine(int index, String line) {
    Boolean keepParsing = true;
    // Index 1 is the line after the marker. Its second field is the priority. The package name is
    // the fourth field of the line read four lines earlier.
    if (index == 1) {
      ReceiverInfo receiver = new ReceiverInfo();
      String oldestLine = this.getOldestLine();
      int priority = parseIntField(line);
      String  packageName = LineParser.splitField(oldestLine, 4);
      receiver.setPriority(priority);
      receiver.setPackageName(packageName);
      this.receivers.add(receiver);
      // Ending the match after one line means each marker line yields exactly one receiver.
      keepParsing = false;
    }
    return keepParsing;
  }


	
}
